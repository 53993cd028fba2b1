// Stand-in for Minecraft's Player: main-hand item and attribute values.
package net.minecraft.world.entity.player;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Map<Attribute, Double> attributes = new HashMap<>();
    /**
     * The hand is a field here; Minecraft reads the main hand from the player's inventory selected
     * slot.
     */
    private ItemStack mainHand = new ItemStack(new Item(new Item.Properties()
            .setId(ResourceKey.create(Registries.ITEM, Identifier.parse("air")))));

    protected Player(Level level) { super(level); }

    public ItemStack getMainHandItem() { return mainHand; }

    public void setMainHandItem(ItemStack stack) { this.mainHand = stack; }

    public double getAttributeValue(Attribute attribute) {
        return attributes.getOrDefault(attribute, attribute.defaultValue());
    }

    public void setAttributeValue(Attribute attribute, double value) { attributes.put(attribute, value); }
}
