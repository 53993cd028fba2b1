// Stand-in for Minecraft's model Baker: bakes materials for models.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.Material;

public interface Baker {
    Material.Baked material(Material material);
}
