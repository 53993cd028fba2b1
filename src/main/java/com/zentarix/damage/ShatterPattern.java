package com.zentarix.damage;

import java.util.List;

/** Output of a shard generation pass. */
public record ShatterPattern(List<Shard> shards, Vec3f impactPoint, Vec3f impactVelocity, long seed) {}
