package com.zentarix.damage;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Procedural shard pattern generator.
 *
 * Pipeline:
 *   1. Determine target shard count from impact energy + material flag.
 *   2. Scatter seed points biased toward the crack graph.
 *   3. For each seed, create a shard record: position, velocity (radial +
 *      normal + gravity bias), spin, size, materialId.
 *   4. Pack everything into a {@link ShatterPattern}.
 *
 * Notes:
 *   - Shards are seed points scattered around the impact; they do not tile
 *     a plane. This is a visual effect, not CSG.
 *   - TEMPERED glass fires more shards.
 *   - LAMINATED produces fewer, larger pieces and travels less far.
 */
public final class ShatterGenerator {

    public enum Kind { ANNEALED, TEMPERED, LAMINATED }

    public static final class Params {
        public int minShards = 16;
        public int maxShards = 128;
        /** Shards added per unit of impact energy. */
        public float shardsPerEnergy = 1.5f;
        /** Fraction of shards anchored along crack nodes. */
        public float crackBiasWeight = 0.7f;
        /** Outward velocity derived from radial distance to impact. */
        public float impactRadialSpeed = 4.0f;
        /** Speed along the impact normal. */
        public float impactNormalSpeed = 1.5f;
        /** Extra downward speed added to every shard. */
        public float gravityBiasSpeed = 0.0f;
        /** Per-shard spin rate cap (rad/s). */
        public float spinRateMax = 12.0f;
        /** Seed-point jitter in block-local units. */
        public float seedJitter = 0.04f;
        /** Minimum seed spacing (in unit-cube coords). */
        public float minSeedSeparation = 0.05f;
        /** Reduce spatter for laminated panels. */
        public float laminatedSpeedScale = 0.15f;
    }

    private final Params params;

    public ShatterGenerator() { this(new Params()); }
    public ShatterGenerator(Params p) { this.params = p; }

    /**
     * Build a pattern from a crack graph and impact.
     *
     * @param graph         crack propagation output (positions in unit cube)
     * @param impactPoint   unit-cube impact position
     * @param impactVelocity incoming projectile velocity (any units)
     * @param impactEnergy  impact energy
     * @param kind          material class (changes count + behavior)
     * @param materialId    opaque material id passed through to renderer
     * @param seed          deterministic seed
     */
    public ShatterPattern generate(CrackGraph graph, Vec3f impactPoint, Vec3f impactVelocity,
                                   float impactEnergy, Kind kind, byte materialId, long seed) {
        Random rng = new Random(seed);
        int shardCount = chooseShardCount(impactEnergy, kind, rng);
        List<Vec3f> seeds = placeSeeds(graph, impactPoint, shardCount, kind, rng);
        List<Shard> shards = new ArrayList<>(seeds.size());

        // Impact direction: normalized impact velocity, straight down if negligible.
        Vec3f impactDir = impactVelocity.lengthSq() > 1e-8f
                ? impactVelocity.normalize()
                : new Vec3f(0, -1, 0);

        for (int i = 0; i < seeds.size(); i++) {
            Vec3f s = seeds.get(i);
            float neighborDist = nearestNeighborDist(seeds, i);
            Shard shard = buildShard(s, impactPoint, impactDir, impactVelocity,
                    neighborDist, kind, materialId, rng);
            shards.add(shard);
        }
        return new ShatterPattern(shards, impactPoint, impactVelocity, seed);
    }

    private int chooseShardCount(float energy, Kind kind, Random rng) {
        int base = (int) (params.minShards + energy * params.shardsPerEnergy);
        // The multiplier is applied before the jitter and the clamp. Energy 10 gives a base of 31,
        // and TEMPERED turns that into 49.
        if (kind == Kind.TEMPERED) base = (int) (base * 1.6f);
        else if (kind == Kind.LAMINATED) base = (int) (base * 0.8f);
        // Slight random jitter.
        int jitter = rng.nextInt(8) - 3;
        return clamp(base + jitter, params.minShards, params.maxShards);
    }

    private List<Vec3f> placeSeeds(CrackGraph graph, Vec3f impactPoint, int target,
                                   Kind kind, Random rng) {
        List<Vec3f> out = new ArrayList<>(target);
        float sepSq = params.minSeedSeparation * params.minSeedSeparation;

        // Anchor the impact point.
        out.add(clampInBlock(impactPoint));

        // Crack-biased placement.
        int crackBudget = (int) (target * params.crackBiasWeight);
        // Halving the crack budget leaves more of the target to the uniform sampling below, which
        // spreads tempered shards more evenly.
        if (kind == Kind.TEMPERED) crackBudget = (int) (crackBudget * 0.5f);
        if (!graph.nodes().isEmpty()) {
            List<CrackGraph.Node> nodes = graph.nodes();
            // The attempt caps bound both loops when the spacing rejects candidates. The result
            // can then hold fewer than target seeds.
            int attempts = crackBudget * 4;
            // Every seed after the anchor counts toward the crack budget, so the crack phase stops
            // once the list reaches crackBudget + 1.
            while (attempts-- > 0 && countCrackBiased(out) < crackBudget) {
                CrackGraph.Node n = nodes.get(rng.nextInt(nodes.size()));
                Vec3f cand = perturb(n.pos, params.seedJitter, rng);
                cand = clampInBlock(cand);
                if (acceptSeed(out, cand, sepSq)) out.add(cand);
            }
        }

        // Poisson-style rejection sampling for the remainder.
        int attempts = target * 8;
        while (attempts-- > 0 && out.size() < target) {
            // Uniform candidates are already inside the unit cube, so they need no clamping.
            Vec3f cand = new Vec3f(rng.nextFloat(), rng.nextFloat(), rng.nextFloat());
            if (acceptSeed(out, cand, sepSq)) out.add(cand);
        }
        return out;
    }

    private static int countCrackBiased(List<Vec3f> out) {
        // Approximation: count everything after the impact anchor.
        return Math.max(0, out.size() - 1);
    }

    private static boolean acceptSeed(List<Vec3f> existing, Vec3f cand, float sepSq) {
        for (Vec3f e : existing) if (e.distSq(cand) < sepSq) return false;
        return true;
    }

    private Shard buildShard(Vec3f seedPos, Vec3f impactPoint, Vec3f impactDir,
                             Vec3f impactVel, float neighborDist, Kind kind,
                             byte materialId, Random rng) {
        // Radial direction from impact to seed.
        Vec3f radial = seedPos.sub(impactPoint);
        float rDist = radial.length();
        // A seed at the impact point has no radial direction, so it is pushed along the impact
        // direction instead.
        Vec3f radialDir = rDist > 1e-6f ? radial.scale(1f / rDist) : impactDir;
        // Speed falls off linearly with distance from the impact, down to a floor of 15%. A seed
        // 0.5 away gets 4.0 × 0.5 = 2.0 blocks/s.
        float falloff = (float) Math.max(0.15, 1.0 - rDist);
        float radialSpeed = params.impactRadialSpeed * falloff;
        float normalSpeed = params.impactNormalSpeed;
        if (kind == Kind.LAMINATED) {
            radialSpeed *= params.laminatedSpeedScale;
            normalSpeed *= params.laminatedSpeedScale;
        }
        Vec3f vel = radialDir.scale(radialSpeed)
                .add(impactDir.scale(normalSpeed))
                .add(new Vec3f(0, -params.gravityBiasSpeed, 0));

        Vec3f spinAxis = randomUnitVec(rng);
        // The spin is signed, between -spinRateMax and +spinRateMax, and scaled by the same
        // falloff.
        float spinRate = (rng.nextFloat() * 2f - 1f) * params.spinRateMax * falloff;

        // UV suggestion: project seed onto the plane perpendicular to the dominant impact axis.
        float u, v;
        // Ties go to Y first, then X, which keeps the UV choice deterministic when components are
        // equal.
        if (Math.abs(impactDir.y()) >= Math.abs(impactDir.x())
                && Math.abs(impactDir.y()) >= Math.abs(impactDir.z())) {
            u = seedPos.x(); v = seedPos.z();
        } else if (Math.abs(impactDir.x()) >= Math.abs(impactDir.z())) {
            u = seedPos.z(); v = seedPos.y();
        } else {
            u = seedPos.x(); v = seedPos.y();
        }

        return new Shard(
                seedPos,
                vel,
                spinAxis,
                spinRate,
                Math.max(0.02f, neighborDist),
                u,
                v,
                materialId);
    }

    private static float nearestNeighborDist(List<Vec3f> seeds, int self) {
        float best = Float.POSITIVE_INFINITY;
        Vec3f s = seeds.get(self);
        for (int i = 0; i < seeds.size(); i++) {
            if (i == self) continue;
            float d2 = seeds.get(i).distSq(s);
            if (d2 < best) best = d2;
        }
        return best == Float.POSITIVE_INFINITY ? 0.1f : (float) Math.sqrt(best);
    }

    private static Vec3f randomUnitVec(Random rng) {
        // Marsaglia-style sample on the unit sphere.
        float x, y, s;
        do {
            x = rng.nextFloat() * 2f - 1f;
            y = rng.nextFloat() * 2f - 1f;
            s = x * x + y * y;
        } while (s >= 1f || s == 0f);
        float fac = (float) (2.0 * Math.sqrt(1.0 - s));
        return new Vec3f(x * fac, y * fac, 1f - 2f * s);
    }

    private static Vec3f perturb(Vec3f p, float r, Random rng) {
        return new Vec3f(
                p.x() + (rng.nextFloat() * 2f - 1f) * r,
                p.y() + (rng.nextFloat() * 2f - 1f) * r,
                p.z() + (rng.nextFloat() * 2f - 1f) * r);
    }

    private static Vec3f clampInBlock(Vec3f p) {
        return new Vec3f(
                Math.min(1f, Math.max(0f, p.x())),
                Math.min(1f, Math.max(0f, p.y())),
                Math.min(1f, Math.max(0f, p.z())));
    }

    private static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
