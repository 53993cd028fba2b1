package com.zentarix.damage;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays a {@link DamageEventLog} into a {@link CrackGraph} + any
 * non-crack (chip/scratch) {@link DamagePrimitive}s.
 *
 * <p>{@link #replay} depends only on the log and the {@link CrackGrower}
 * instance; event seeds come from the log itself.
 *
 * <p>Chip/scratch primitives are derived here from the raw event stream with
 * cheap world-space math via {@link PrimitiveBuilder}.
 */
public final class ReplayEngine {

    /** Replay outcome: the crack graph plus any non-crack primitives the log's
     *  chip/scratch events describe. */
    public static final class Result {
        public final CrackGraph graph;
        public final List<DamagePrimitive> extraPrimitives;
        public final DamageSummary summary;

        Result(CrackGraph g, List<DamagePrimitive> extras, DamageSummary s) {
            this.graph = g;
            this.extraPrimitives = extras;
            this.summary = s;
        }
    }

    private final CrackGrower grower;

    public ReplayEngine() { this(new CrackGrower()); }

    public ReplayEngine(CrackGrower grower) { this.grower = grower; }

    /** Replay {@code log} over a fresh {@link CrackGraph}, starting the
     *  summary from the log's baseline rather than zero. */
    public Result replay(DamageEventLog log) {
        return replay(log, 1f);
    }

    /** {@link #replay(DamageEventLog)} with an explicit glass thickness
     *  (passed to {@link CrackGrower} via {@link ImpactSpec}). */
    public Result replay(DamageEventLog log, float thickness) {
        CrackGraph graph = new CrackGraph();
        List<DamagePrimitive> extras = new ArrayList<>();
        // baseline() returns a copy, so absorbing into it leaves the log untouched and every
        // replay of the same log starts from the same values.
        DamageSummary summary = log.baseline();

        for (DamageEvent e : log.eventsSnapshot()) {
            // applyEvent never touches the summary, so the two calls are independent.
            applyEvent(graph, extras, e, thickness);
            summary.absorb(e);
            // The check comes after applyEvent, so the geometry of the event that caused the
            // shatter is still applied before the loop stops.
            if (summary.shattered) {
                // nothing after a SHATTER adds geometry.
                break;
            }
        }
        return new Result(graph, extras, summary);
    }

    private void applyEvent(CrackGraph graph, List<DamagePrimitive> extras, DamageEvent e, float thickness) {
        switch (e.type()) {
            case IMPACT, THERMAL -> grower.apply(graph,
                    new ImpactSpec(e.point(), e.normal(), e.energy(), e.sharpness(), thickness, e.seed()));
            case CHIP -> {
                // a gouge: a chip cone inset from the event point along -normal,
                // plus a small co-located crack branch.
                Vec3f insideDir = e.normal().scale(-1f);
                // Size grows linearly with energy. At energy 2, depth = 0.03 and radius = 0.023.
                float depth = 0.02f + e.energy() * 0.005f;
                float radius = 0.015f + e.energy() * 0.004f;
                // A fixed 0.55 half-angle is used for every chip. Flag bit 1 marks events with
                // sharpness above 0.5.
                extras.add(PrimitiveBuilder.chip(e.point(), insideDir, depth, radius, 0.55f,
                        e.sharpness() > 0.5f ? 1 : 0));
                // re-use the grower for the associated crack, with reduced energy
                // so it doesn't dominate the graph.
                grower.apply(graph,
                        new ImpactSpec(e.point(), e.normal(), e.energy() * 0.4f,
                                e.sharpness(), thickness, e.seed()));
            }
            case SCRATCH -> {
                // a linear abrasion primitive along a deterministic tangent
                // direction derived from the event seed.
                Vec3f tangent = deterministicTangent(e.normal(), e.seed());
                // At energy 2, length = 0.06 and depth = 0.0009.
                float length = 0.04f + e.energy() * 0.01f;
                float depth = 0.0005f + e.energy() * 0.0002f;
                extras.add(PrimitiveBuilder.scratch(e.point(), tangent, length, depth, 0));
            }
            default -> {
                // SHATTER adds no geometry here; replay() stops on the summary flag.
            }
        }
    }

    /** Stable, seed-derived tangent perpendicular to {@code normal} — pure
     *  per-event, no RNG state touched. */
    private static Vec3f deterministicTangent(Vec3f normal, long seed) {
        // use the X axis unless the normal lies close to it (then Y),
        // build an orthonormal pair around the normal, then rotate by an
        // angle derived from mixing the seed.
        Vec3f helper = Math.abs(normal.x()) < 0.9f ? new Vec3f(1f, 0f, 0f) : new Vec3f(0f, 1f, 0f);
        Vec3f u = normal.cross(helper).normalize();
        Vec3f v = normal.cross(u).normalize();
        // rotation angle in [0, 2π) from the mixed seed's low 24 bits
        long h = seed;
        h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33; h *= 0xc4ceb9fe1a85ec53L; h ^= h >>> 33;
        // The low 24 bits are divided by 2^24, giving a fraction in [0,1) that is then scaled to
        // radians. The result never reaches 2π.
        float ang = (float) (((h & 0xffffffL) / (float) 0x1000000) * Math.PI * 2.0);
        return u.scale((float) Math.cos(ang)).add(v.scale((float) Math.sin(ang))).normalize();
    }
}
