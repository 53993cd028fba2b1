// Stand-in for Minecraft's SoundEvents: the glass sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent GLASS_BREAK = new SoundEvent(Identifier.parse("block.glass.break"));
    public static final SoundEvent GLASS_HIT = new SoundEvent(Identifier.parse("block.glass.hit"));
    public static final SoundEvent GLASS_STEP = new SoundEvent(Identifier.parse("block.glass.step"));
}
