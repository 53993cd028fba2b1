package com.zentarix.damage;

/**
 * One propagated impact — the seed the grower branches from.
 *
 * <p>{@code point}/{@code normal}/{@code energy}/{@code sharpness} describe
 * the impact; {@code thickness} is the glass thickness passed to the grower;
 * {@code seed} is the per-event deterministic seed, so replaying the same
 * event reproduces the same pattern.
 */
public record ImpactSpec(Vec3f point, Vec3f normal, float energy, float sharpness,
                         float thickness, long seed) {}
