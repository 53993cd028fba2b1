package com.zentarix.net;

import com.zentarix.damage.DamageEvent;

/** A single damage event at one block position. */
public record DamageEventPacket(BlockPos pos, DamageEvent event) {}
