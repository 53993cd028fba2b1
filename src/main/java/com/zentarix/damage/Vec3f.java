package com.zentarix.damage;

/**
 * Immutable 3-float vector in block-local (unit-cube) space.
 */
public record Vec3f(float x, float y, float z) {

    public static final Vec3f ZERO = new Vec3f(0f, 0f, 0f);

    public Vec3f add(Vec3f o) { return new Vec3f(x + o.x, y + o.y, z + o.z); }

    public Vec3f sub(Vec3f o) { return new Vec3f(x - o.x, y - o.y, z - o.z); }

    public Vec3f scale(float s) { return new Vec3f(x * s, y * s, z * s); }

    public float dot(Vec3f o) { return x * o.x + y * o.y + z * o.z; }

    public Vec3f cross(Vec3f o) {
        // Right-handed: (1,0,0) x (0,1,0) = (0,0,1).
        return new Vec3f(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public float lengthSq() { return x * x + y * y + z * z; }

    public float length() { return (float) Math.sqrt(lengthSq()); }

    /**
     * Squared, with no sqrt; compare it against a squared radius, such as 0.25f * 0.25f.
     */
    public float distSq(Vec3f o) { return sub(o).lengthSq(); }

    /**
     * Unit vector in the same direction. Sums of directions can cancel, so a zero-length vector
     * gives {@link #ZERO} instead of NaN components.
     */
    public Vec3f normalize() {
        float len = length();
        // The cutoff is on the length: (1e-13, 0, 0) comes back as ZERO.
        return len < 1e-12f ? ZERO : scale(1f / len);
    }
}
