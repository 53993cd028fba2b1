/*
 * Holds one damage occurrence: its tick, kind, hit point and normal, energy, sharpness and seed,
 * where each kind maps to a fixed integer code.
 */
package com.zentarix.damage;

/**
 * Lightweight damage event recorded in a {@link DamageEventLog}.
 */
public record DamageEvent(
        long tick,
        DamageEvent.Type type,
        Vec3f point,
        Vec3f normal,
        float energy,
        float sharpness,
        long seed) {

    public enum Type {
        IMPACT(0), SCRATCH(1), CHIP(2), THERMAL(3), SHATTER(4);

        public final int code;

        Type(int code) {
            this.code = code;
        }

        /**
         * Scans all kinds linearly, so codes 0 to 4 map back (3 gives THERMAL); any other code
         * throws instead of returning null.
         */
        public static Type fromCode(int c) {
            for (Type t : values()) {
                if (t.code == c) return t;
            }
            throw new IllegalArgumentException("Unknown DamageEvent.Type code " + c);
        }
    }
}
