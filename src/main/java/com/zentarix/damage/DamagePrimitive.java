package com.zentarix.damage;

/**
 * One self-contained piece of damage geometry: its kind (crack / chip /
 * scratch) and its extent.
 *
 * Geometry fields are deliberately generic so a single struct serves all three
 * {@link Type}s: `a`/`b` are the two defining vectors (crack segment endpoints,
 * chip surface point and apex, or scratch midpoint and unit direction),
 * `param0` is the kind-specific magnitude (crack opening width, chip base
 * radius, scratch length), and `param1` is the second kind-specific parameter
 * (crack roughness, chip cone half-angle, scratch depth). See
 * {@link PrimitiveBuilder} for how these are derived.
 */
public final class DamagePrimitive {

    /**
     * The codes are explicit values rather than ordinals, so reordering the constants does not
     * change a primitive's code.
     */
    public enum Type {
        /** A crack edge pulled straight off the {@link CrackGraph}. */
        CRACK_SEGMENT(0),
        /** A conical chip gouge between the surface point and its apex. */
        CHIP_CONE(1),
        /** A linear scratch abraded into the surface. */
        SCRATCH(2);

        public final int code;
        Type(int code) { this.code = code; }
    }

    public final Type    type;
    /** Defining vectors — meaning depends on {@link #type}. */
    public final Vec3f   a;
    public final Vec3f   b;
    /** Kind-specific magnitude (see class doc). */
    public final float   param0;
    /** Second kind-specific parameter (see class doc). */
    public final float   param1;
    /** Per-primitive flag bits (crack mode ordinal or caller flags). */
    public final int     modeBits;

    public DamagePrimitive(Type type, Vec3f a, Vec3f b, float param0, float param1, int modeBits) {
        this.type = type;
        this.a = a;
        this.b = b;
        this.param0 = param0;
        this.param1 = param1;
        this.modeBits = modeBits;
    }

    /**
     * AABB of this primitive, for BVH build: a padded segment for cracks and
     * scratches, a padded endpoint box for chips.
     */
    public Aabb bounds() {
        return switch (type) {
            // The segment pad has a floor of 1e-4, so a crack with zero or negative opening width
            // still gets a box of nonzero thickness.
            case CRACK_SEGMENT -> Aabb.segment(a, b, Math.max(param0, 1e-4f));
            case CHIP_CONE -> {
                // Loose cone envelope: cover both endpoints, pad by the base radius
                // so any texel the cone could touch is inside the box.
                Aabb box = Aabb.point(a);
                box.expand(b);
                box.pad(param0);
                yield box;
            }
            // For a scratch, b is the unit direction, so the segment runs half the length either
            // side of the midpoint a, padded by the depth. For example, a = (0,0,0), b = (1,0,0)
            // and length 0.04 gives a box from x = -0.02 to x = 0.02, padded by param1.
            case SCRATCH -> Aabb.segment(a.sub(b.scale(param0 * 0.5f)), a.add(b.scale(param0 * 0.5f)), param1);
        };
    }
}
