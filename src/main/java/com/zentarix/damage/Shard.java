package com.zentarix.damage;

/** Spawn data for one shard. */
public record Shard(
    Vec3f seed,
    Vec3f velocity,
    Vec3f spinAxis,
    float spinRate,
    float size,
    float inheritUvX,
    float inheritUvY,
    byte materialId
) {}
