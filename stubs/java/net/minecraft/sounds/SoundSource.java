// Stand-in for Minecraft's SoundSource: the sound category.
package net.minecraft.sounds;

/**
 * Only BLOCKS; Minecraft has more categories.
 */
public enum SoundSource { BLOCKS }
