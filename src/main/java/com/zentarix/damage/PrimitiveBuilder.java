package com.zentarix.damage;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridges the growth/event side of the engine to {@link DamagePrimitive}s.
 *
 * <ul>
 *   <li>{@link #fromGraph} turns a {@link CrackGraph} into one
 *       {@link DamagePrimitive.Type#CRACK_SEGMENT} per edge.</li>
 *   <li>{@link #chip} and {@link #scratch} build the non-crack primitives.
 * </ul>
 *
 * Coordinates are whatever space the caller passes in — the factories are
 * pure, they don't transform.
 */
public final class PrimitiveBuilder {

    /** One {@link DamagePrimitive} per {@link CrackGraph} edge — the crack
     *  ribbon geometry, pulled straight off the graph (no extra sampling). */
    public static List<DamagePrimitive> fromGraph(CrackGraph g) {
        List<DamagePrimitive> out = new ArrayList<>(g.edgeCount());
        for (CrackGraph.Edge e : g.edges()) {
            Vec3f a = g.nodes().get(e.from).pos;
            Vec3f b = g.nodes().get(e.to).pos;
            // The crack mode is stored as its ordinal, so reordering the mode enum changes the
            // stored bits.
            out.add(new DamagePrimitive(DamagePrimitive.Type.CRACK_SEGMENT,
                    a, b, e.openingWidth, e.roughness, e.mode.ordinal()));
        }
        return out;
    }

    /**
     * A chip gouge: a cone from {@code surfacePoint} to an apex {@code depth}
     * along {@code insideDir}, with base radius {@code radius} and spread
     * {@code halfAngle}.
     *
     * <p>{@code flags} are carried as the primitive's mode bits rather than
     * being interpreted here.
     */
    public static DamagePrimitive chip(Vec3f surfacePoint, Vec3f insideDir, float depth,
                                       float radius, float halfAngle, int flags) {
        // Normalizing first makes depth the true distance to the apex regardless of the length of
        // insideDir.
        Vec3f apex = surfacePoint.add(insideDir.normalize().scale(depth));
        return new DamagePrimitive(DamagePrimitive.Type.CHIP_CONE,
                surfacePoint, apex, radius, halfAngle, flags);
    }

    /**
     * A scratch streak: a linear primitive along {@code tangent} from
     * {@code midpoint}, {@code length} long and {@code depth} deep.
     */
    public static DamagePrimitive scratch(Vec3f midpoint, Vec3f tangent, float length,
                                          float depth, int flags) {
        // The tangent is stored normalized because DamagePrimitive.bounds uses b scaled by length
        // as the scratch's extent.
        return new DamagePrimitive(DamagePrimitive.Type.SCRATCH,
                midpoint, tangent.normalize(), length, depth, flags);
    }
}
