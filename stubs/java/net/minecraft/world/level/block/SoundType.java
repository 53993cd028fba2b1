// Stand-in for Minecraft's SoundType: a block's sound set, named only.
package net.minecraft.world.level.block;

public record SoundType(String name) {
    public static final SoundType GLASS = new SoundType("glass");
}
