// Stand-in for Minecraft's BlockBehaviour: only its Properties builder.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public abstract class BlockBehaviour {

    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime, explosionResistance;
        boolean occludes = true, air;
        SoundType sound;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        /**
         * Only clears a flag nothing here reads, while in Minecraft it affects light and face
         * culling.
         */
        public Properties noOcclusion() { occludes = false; return this; }

        public Properties sound(SoundType sound) { this.sound = sound; return this; }

        /** Stand-in only: marks the air block. */
        public Properties air() { air = true; return this; }

        public float destroyTime() { return destroyTime; }

        public boolean isAir() { return air; }
    }
}
