package com.zentarix.damage;

/**
 * Mutable axis-aligned box. A fresh box is empty (min at +infinity, max at -infinity), so the
 * first expand sets it.
 */
public final class Aabb {
    public float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY, minZ = Float.POSITIVE_INFINITY;
    public float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY, maxZ = Float.NEGATIVE_INFINITY;

    /** Box holding the single point p. */
    public static Aabb point(Vec3f p) {
        return new Aabb().expand(p);
    }

    /** Box around the segment a..b, grown by pad on every side. */
    public static Aabb segment(Vec3f a, Vec3f b, float pad) {
        // Padding comes after both ends are in, so it widens the whole segment: a = (0,0,0), b =
        // (1,0,0), pad 0.1 gives min (-0.1,-0.1,-0.1), max (1.1,0.1,0.1).
        return point(a).expand(b).pad(pad);
    }

    public Aabb expand(Vec3f p) {
        minX = Math.min(minX, p.x()); minY = Math.min(minY, p.y()); minZ = Math.min(minZ, p.z());
        maxX = Math.max(maxX, p.x()); maxY = Math.max(maxY, p.y()); maxZ = Math.max(maxZ, p.z());
        return this;
    }

    /**
     * An empty o leaves this box unchanged, since its infinities never win a min or max.
     */
    public Aabb expand(Aabb o) {
        minX = Math.min(minX, o.minX); minY = Math.min(minY, o.minY); minZ = Math.min(minZ, o.minZ);
        maxX = Math.max(maxX, o.maxX); maxY = Math.max(maxY, o.maxY); maxZ = Math.max(maxZ, o.maxZ);
        return this;
    }

    public Aabb pad(float p) {
        minX -= p; minY -= p; minZ -= p;
        maxX += p; maxY += p; maxZ += p;
        return this;
    }

    public Vec3f center() {
        // On a box that was never expanded each sum is +inf + -inf, so every component is NaN.
        return new Vec3f(0.5f * (minX + maxX), 0.5f * (minY + maxY), 0.5f * (minZ + maxZ));
    }
}
