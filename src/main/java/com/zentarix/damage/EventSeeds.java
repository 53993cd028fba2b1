package com.zentarix.damage;

/**
 * Deterministic per-event seeds. Hashes (world seed, block position, event
 * tick) through a splitmix64 mixer so every event gets its own well-separated
 * stream.
 *
 * Same (worldSeed, blockPos, tick) always yields the same seed, so replaying
 * an event log reproduces the same damage. Pure 64-bit integer math — no
 * platform or float dependence.
 */
public final class EventSeeds {
    private EventSeeds() {}

    /**
     * Seed for one damage event at a block, mixing the world seed with the
     * block position and event tick.
     */
    public static long forEvent(long worldSeed, int x, int y, int z, long tick) {
        long h = worldSeed;
        // Each coordinate is multiplied by its own odd constant before mixing, so swapped
        // coordinates such as (1,2,3) and (3,2,1) hash differently. The mixing order is part of
        // the seed value, so any change here changes every replayed pattern.
        h = mix(h ^ (x * 0x9E3779B97F4A7C15L));
        h = mix(h ^ (y * 0xBF58476D1CE4E5B9L));
        h = mix(h ^ (z * 0x94D049BB133111EBL));
        // The tick is multiplied directly as a long with no cast needed, and overflow wraps as
        // intended under Java's 64-bit arithmetic.
        h = mix(h ^ (tick   * -3335678366873096957L));
        return h;
    }

    /**
     * Seed for a shatter at a block: {@link #forEvent} with a salted world
     * seed, so shatter seeds stay separate from ordinary event seeds.
     */
    public static long forShatter(long worldSeed, int x, int y, int z, long tick) {
        // XOR-ing the world seed with a fixed constant makes the shatter seed differ from the
        // ordinary event seed for the same block and tick.
        return forEvent(worldSeed ^ 0xA5A5A5A5A5A5A5A5L, x, y, z, tick);
    }

    /** splitmix64 finalizer. */
    public static long mix(long z) {
        // Unsigned shifts (>>>) are needed here; a signed shift would smear the sign bit into the
        // high bits.
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
