// Stand-in for Minecraft's Material: a texture in an atlas, and its baked form.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier atlasLocation, Identifier texture) {
    public record Baked(Material material) {}
}
