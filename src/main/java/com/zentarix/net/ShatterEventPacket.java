package com.zentarix.net;

import com.zentarix.damage.Vec3f;

/**
 * Final-state packet for a block that fully shatters: impact data plus the seed used for
 * shard generation.
 */
public record ShatterEventPacket(
    BlockPos pos,
    Vec3f impactPoint,
    Vec3f impactVelocity,
    float impactEnergy,
    /** Numeric material code. */
    byte materialId,
    /** Numeric shatter-kind code. */
    byte kindOrdinal,
    /** Random seed carried to the receiver. */
    long seed
) {}
