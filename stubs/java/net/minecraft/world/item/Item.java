// Stand-in for Minecraft's Item: named by its id.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
    private final ResourceKey<Item> id;

    public Item(Properties properties) { this.id = properties.id; }

    @Override
    public String toString() { return String.valueOf(id.location()); }

    public static class Properties {
        ResourceKey<Item> id;
        boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) { this.id = id; return this; }

        /**
         * Only sets a flag nothing here reads, unlike Minecraft, where it changes the item's
         * description id.
         */
        public Properties useBlockDescriptionPrefix() { blockDescriptionPrefix = true; return this; }
    }
}
