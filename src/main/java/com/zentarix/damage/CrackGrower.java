package com.zentarix.damage;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * Grows a {@link CrackGraph} from an {@link ImpactSpec} using radial,
 * concentric and depth (median / Hertzian) patterns.
 *
 * The algorithm is intentionally simple and deterministic per seed:
 * <ol>
 *   <li>If existing tips lie near the impact, part of the energy revives
 *       them; the rest seeds a fresh fracture.</li>
 *   <li>Seed a handful of tips radially around the impact point (energy
 *       split across them), plus a couple of concentric tips around the
 *       impact ring and a few depth tips diving into the material.</li>
 *   <li>Advance tips one step at a time; each direction is the tip's
 *       previous direction perturbed by a small angle, with bias towards
 *       the block edges (edge attraction) and towards existing cracks
 *       (crack attraction).</li>
 *   <li>A tip stops when it runs out of energy or steps, leaves the block,
 *       or comes close to an existing node; while growing it may randomly
 *       split off a branch.</li>
 * </ol>
 */
public final class CrackGrower {

    /** Tunable knobs. */
    public static final class Params {
        public float stepLen = 0.015f;
        public float energyPerStep = 0.15f;
        public float widthPerEnergy = 0.0003f;
        public int maxStepsPerTip = 96;
        public int maxTotalNodes = 2048;
        public float jitterRadians = 0.18f;
        public float branchProb = 0.06f;
        public float branchAngleMin = 0.35f;
        public float branchAngleMax = 0.7f;
        public float terminateOnHitDist = 0.012f;
        public float edgeAttractWeight = 0.25f;
        public float crackAttractWeight = 0.4f;
        public float hertzianAngleDeg = 22f;
        public float existingTipRadius = 0.25f;
        /**
         * Fraction of the impact energy used to regrow nearby existing tip nodes
         * when there are any; the remainder seeds a fresh fracture.
         */
        public float regrowEnergyFraction = 0.6f;
    }

    private static final class Tip {
        Vec3f pos;
        Vec3f dir;
        CrackGraph.EdgeMode mode;
        float energy;
        int parentNodeId;
        int stepsRemaining;

        Tip(Vec3f pos, Vec3f dir, CrackGraph.EdgeMode mode, float energy, int parentNodeId, int steps) {
            this.pos = pos;
            this.dir = dir;
            this.mode = mode;
            this.energy = energy;
            this.parentNodeId = parentNodeId;
            this.stepsRemaining = steps;
        }
    }

    private final Params params;

    public CrackGrower() { this(new Params()); }
    public CrackGrower(Params params) { this.params = params; }

    /** Mutates the graph in place by adding nodes/edges for this impact. */
    public void apply(CrackGraph graph, ImpactSpec impact) {
        // Seeding from the impact makes each impact replay identically for the same graph state
        // and params.
        Random rng = new Random(impact.seed());
        Vec3f tangentU = pickTangent(impact.normal());
        Vec3f tangentV = impact.normal().cross(tangentU).normalize();

        List<Integer> nearbyTips = findNearbyTips(graph, impact.point(), params.existingTipRadius);
        boolean hasNearby = !nearbyTips.isEmpty();

        // With no nearby tips all energy seeds a fresh fracture; with some, e.g. energy 5 and
        // fraction 0.6, 3 revives old tips and 2 seeds new ones.
        float regrowEnergy = hasNearby ? impact.energy() * params.regrowEnergyFraction : 0f;
        float seedEnergy = impact.energy() - regrowEnergy;

        // The origin node is added even when seedEnergy is zero, so every apply adds at least one
        // node.
        int originId = graph.addNode(impact.point(), impact.normal(), CrackGraph.NodeKind.ORIGIN, 0f);

        Deque<Tip> active = new ArrayDeque<>();
        if (seedEnergy > 0f) {
            ImpactSpec seedImpact = scaledImpact(impact, seedEnergy);
            seedTips(graph, active, originId, seedImpact, tangentU, tangentV, rng);
        }
        if (regrowEnergy > 0f) {
            reviveTips(graph, active, nearbyTips, regrowEnergy, rng);
        }

        // The node cap is checked only between steps, so one step can add a node past it, and any
        // tips still queued are dropped unfinished.
        while (!active.isEmpty() && graph.nodeCount() < params.maxTotalNodes) {
            // Tips are pushed and popped at the front, so the newest tip (often a fresh branch)
            // grows first, depth-first.
            Tip tip = active.pop();
            stepTip(graph, tip, impact, rng, active);
        }
    }

    private static ImpactSpec scaledImpact(ImpactSpec src, float energy) {
        return new ImpactSpec(src.point(), src.normal(), energy, src.sharpness(),
                src.thickness(), src.seed());
    }

    /**
     * Terminators count as revivable too, so a new hit near a crack that reached the boundary can
     * extend it again.
     */
    private List<Integer> findNearbyTips(CrackGraph graph, Vec3f origin, float radius) {
        float r2 = radius * radius;
        List<Integer> out = new ArrayList<>();
        List<CrackGraph.Node> nodes = graph.nodes();
        for (int i = 0; i < nodes.size(); i++) {
            CrackGraph.Node n = nodes.get(i);
            if ((n.kind == CrackGraph.NodeKind.TIP
                    || n.kind == CrackGraph.NodeKind.TERMINATOR)
                    && n.pos.distSq(origin) <= r2) {
                out.add(i);
            }
        }
        return out;
    }

    private void reviveTips(CrackGraph graph, Deque<Tip> out, List<Integer> tipIds, float totalEnergy, Random rng) {
        if (tipIds.isEmpty()) return;
        // Revive energy is split evenly, e.g. 3 over 4 tips gives 0.75 each.
        float per = totalEnergy / tipIds.size();
        for (int id : tipIds) {
            CrackGraph.Node n = graph.nodes().get(id);
            n.kind = CrackGraph.NodeKind.TIP;
            Vec3f dir = perturb(n.dir, params.jitterRadians, rng);
            // Revived tips always grow as RADIAL, whatever mode the original edge had.
            out.push(new Tip(n.pos, dir, CrackGraph.EdgeMode.RADIAL, n.energy + per, id, params.maxStepsPerTip));
            n.energy += per;
        }
    }

    private void seedTips(CrackGraph graph, Deque<Tip> out, int originId,
                          ImpactSpec impact, Vec3f u, Vec3f v, Random rng) {
        // Budgets shift from depth to radial as sharpness rises; at sharpness 1 they are 0.75,
        // 0.15 and 0.15 of the energy.
        float radialBudget = impact.energy() * (0.55f + 0.20f * impact.sharpness());
        float concentricBudget = impact.energy() * 0.15f;
        float depthBudget = impact.energy() * (0.30f - 0.15f * impact.sharpness());

        // E.g. energy 5 gives 3 + 2 + 0..2 tips, clamped to 3..10.
        int nRadial = clamp(3 + (int)(impact.energy() * 0.4f) + rng.nextInt(3), 3, 10);
        float radialE = radialBudget / nRadial;
        for (int i = 0; i < nRadial; i++) {
            // One tip per equal sector with a random offset inside it, so directions spread round
            // the circle without clustering.
            float a = (i + rng.nextFloat()) * (float)(2 * Math.PI / nRadial);
            Vec3f dir = u.scale((float)Math.cos(a)).add(v.scale((float)Math.sin(a))).normalize();
            out.push(new Tip(impact.point(), dir, CrackGraph.EdgeMode.RADIAL, radialE, originId,
                    params.maxStepsPerTip));
        }

        // Concentric tips: seeds on a small ring around the impact, growing tangentially.
        int nConc = 2 + rng.nextInt(3);
        // nConc is always 2..4, so the max guard never bites.
        float concE = concentricBudget / Math.max(1, nConc);
        float concR = params.stepLen * (2f + 2f * rng.nextFloat());
        for (int i = 0; i < nConc; i++) {
            float a = (i + rng.nextFloat()) * (float)(2 * Math.PI / nConc);
            Vec3f p = clampToBlock(impact.point()
                    .add(u.scale(concR * (float)Math.cos(a)))
                    .add(v.scale(concR * (float)Math.sin(a))), impact.thickness());
            Vec3f tangent = u.scale(-(float)Math.sin(a)).add(v.scale((float)Math.cos(a))).normalize();
            // Concentric tips start from a ring node joined to the origin, so their growth is
            // connected to the impact in the graph.
            int seedId = graph.addNode(p, tangent, CrackGraph.NodeKind.BRANCH, 0f);
            graph.addEdge(originId, seedId, CrackGraph.EdgeMode.RADIAL,
                    params.widthPerEnergy * concE, 0.2f);
            out.push(new Tip(p, tangent, CrackGraph.EdgeMode.CONCENTRIC, concE, seedId,
                    params.maxStepsPerTip));
        }

        // Depth tree: median (sharp impacts) or Hertzian cone.
        if (depthBudget > 0.05f) {
            // Sharpness 0 gives 1 depth tip, 0.5 gives 2, 1 gives 4.
            int nDepth = 1 + (int)(impact.sharpness() * 3);
            float depthE = depthBudget / nDepth;
            double hertzAng = Math.toRadians(params.hertzianAngleDeg);
            for (int i = 0; i < nDepth; i++) {
                Vec3f diveDir;
                if (impact.sharpness() > 0.5f) {
                    // Straight down along the inward normal
                    diveDir = impact.normal().scale(-1f);
                } else {
                    float a = (float)(rng.nextFloat() * Math.PI * 2);
                    Vec3f outward = u.scale((float)Math.cos(a)).add(v.scale((float)Math.sin(a)));
                    // Tilts the dive hertzianAngleDeg away from the inward normal towards a random
                    // in-plane direction, forming a cone.
                    diveDir = impact.normal().scale(-(float)Math.cos(hertzAng))
                            .add(outward.scale((float)Math.sin(hertzAng)))
                            .normalize();
                }
                CrackGraph.EdgeMode mode = impact.sharpness() > 0.5f
                        ? CrackGraph.EdgeMode.MEDIAN
                        : CrackGraph.EdgeMode.HERTZIAN;
                out.push(new Tip(impact.point(), diveDir, mode, depthE, originId,
                        params.maxStepsPerTip));
            }
        }
    }

    private void stepTip(CrackGraph graph, Tip tip, ImpactSpec impact, Random rng, Deque<Tip> active) {
        // Guards tips that arrive already spent, such as revived tips with zero energy.
        if (tip.energy <= 0f || tip.stepsRemaining <= 0) return;
        // Every path below grows an edge out of the tip's node, so that node stops being a tip.
        CrackGraph.Node from = graph.nodes().get(tip.parentNodeId);
        if (from.kind == CrackGraph.NodeKind.TIP) from.kind = CrackGraph.NodeKind.BRANCH;

        // Direction: prior direction + jitter + edge/crack attraction.
        Vec3f dir = perturb(tip.dir, params.jitterRadians, rng);
        dir = applyAttractors(graph, tip.pos, dir, impact);
        dir = dir.normalize();

        Vec3f next = tip.pos.add(dir.scale(params.stepLen));

        // Leaving the block ends the tip.
        if (outOfBlock(next, impact.thickness(), tip.mode)) {
            // Snap to boundary and stop.
            int termId = graph.addNode(clampToBlock(next, impact.thickness()), dir,
                    CrackGraph.NodeKind.TERMINATOR, 0f);
            graph.addEdge(tip.parentNodeId, termId, tip.mode, params.widthPerEnergy * tip.energy,
                    roughnessFor(tip));
            return;
        }

        // Collide with existing crack? If we come within terminate radius of a node, stop.
        int hitId = nearestNodeWithin(graph, next, 0f, params.terminateOnHitDist, tip.parentNodeId);
        if (hitId >= 0) {
            graph.addEdge(tip.parentNodeId, hitId, tip.mode, params.widthPerEnergy * tip.energy,
                    roughnessFor(tip));
            return;
        }

        // The stored energy is the value before this step's cost, which is what revival later
        // builds on.
        int newId = graph.addNode(next, dir, CrackGraph.NodeKind.TIP, tip.energy);
        graph.addEdge(tip.parentNodeId, newId, tip.mode, params.widthPerEnergy * tip.energy,
                roughnessFor(tip));

        tip.parentNodeId = newId;
        tip.pos = next;
        tip.dir = dir;
        tip.energy -= params.energyPerStep;
        tip.stepsRemaining--;

        // Possible branching
        if (tip.energy > params.energyPerStep * 4f
                && rng.nextFloat() < params.branchProb
                && graph.nodeCount() < params.maxTotalNodes - 8) {
            float branchAngle = params.branchAngleMin
                    + rng.nextFloat() * (params.branchAngleMax - params.branchAngleMin);
            if (rng.nextBoolean()) branchAngle = -branchAngle;
            Vec3f bDir = rotateAroundNormal(dir, impact.normal(), branchAngle);
            // The branch takes 40% of the remaining energy and inherits the parent's step count.
            float bEnergy = tip.energy * 0.4f;
            tip.energy -= bEnergy;
            active.push(new Tip(next, bDir, tip.mode, bEnergy, newId, tip.stepsRemaining));
        }

        // Re-pushing after any branch makes the parent pop before its branch.
        if (tip.energy > 0f && tip.stepsRemaining > 0) {
            active.push(tip);
        }
    }

    /** Combined edge- and crack-attraction bias. Deterministic given graph state. */
    private Vec3f applyAttractors(CrackGraph graph, Vec3f pos, Vec3f dir, ImpactSpec impact) {
        Vec3f bias = Vec3f.ZERO;

        // Edge attraction: bias toward the nearer block sides, kept in the face plane.
        Vec3f edgeBias = edgeGradient(pos, impact.normal());
        bias = bias.add(edgeBias.scale(params.edgeAttractWeight));

        // Crack attraction: bias toward nearest existing node within a gentle radius, looking past
        // the nodes within twice the hit radius (the node the tip stands on and its neighbours).
        int near = nearestNodeWithin(graph, pos, params.terminateOnHitDist * 2f, 0.2f, -1);
        if (near >= 0) {
            Vec3f to = graph.nodes().get(near).pos.sub(pos);
            float d = to.length();
            // Nodes within twice the hit radius are ignored, so the pull never acts on the node
            // the tip is standing on.
            if (d > params.terminateOnHitDist * 2f) {
                // Scale is weight divided by distance, floored at 0.05, so the pull is capped at 8
                // times the weight.
                bias = bias.add(to.scale(params.crackAttractWeight / Math.max(d, 0.05f)));
            }
        }

        return dir.add(bias).normalize();
    }

    private static Vec3f edgeGradient(Vec3f pos, Vec3f faceNormal) {
        // Points toward the nearer side on each axis; weight grows near the X/Z edges.
        float gx = (pos.x() < 0.5f) ? -1f : 1f;
        float gz = (pos.z() < 0.5f) ? -1f : 1f;
        float gy = (pos.y() < 0.5f) ? -1f : 1f;
        Vec3f g = new Vec3f(gx, gy, gz);
        // Project out the face normal so attraction stays in-plane.
        float proj = g.dot(faceNormal);
        g = g.sub(faceNormal.scale(proj));
        // Weight rises linearly to 1 at an X or Z face and is 0 from distance 0.5 inwards; Y
        // position plays no part.
        float weight = 1f - 2f * Math.min(Math.min(pos.x(), 1f - pos.x()),
                Math.min(pos.z(), 1f - pos.z()));
        weight = Math.max(0f, weight);
        return g.normalize().scale(weight);
    }

    private static int nearestNodeWithin(CrackGraph graph, Vec3f pos, float minDist, float maxDist, int excludeId) {
        // Strict less-than keeps the first node found at a tied distance; nodes closer than minDist
        // are skipped.
        float minSq = minDist * minDist;
        float bestSq = maxDist * maxDist;
        int best = -1;
        List<CrackGraph.Node> ns = graph.nodes();
        for (int i = 0, n = ns.size(); i < n; i++) {
            if (i == excludeId) continue;
            float d2 = ns.get(i).pos.distSq(pos);
            if (d2 < bestSq && d2 >= minSq) { bestSq = d2; best = i; }
        }
        return best;
    }

    private static boolean outOfBlock(Vec3f p, float thickness, CrackGraph.EdgeMode mode) {
        if (p.x() < 0f || p.x() > 1f) return true;
        if (p.z() < 0f || p.z() > 1f) return true;
        // Y may extend up to the thickness when it exceeds one block.
        if (p.y() < 0f) return true;
        // Y is bounded by the thickness when it exceeds 1, otherwise by 1; mode is unused.
        if (p.y() > Math.max(thickness, 1f)) return true;
        return false;
    }

    private static Vec3f clampToBlock(Vec3f p, float thickness) {
        float yMax = Math.max(thickness, 1f);
        return new Vec3f(
                clamp(p.x(), 0f, 1f),
                clamp(p.y(), 0f, yMax),
                clamp(p.z(), 0f, 1f));
    }

    private static Vec3f perturb(Vec3f dir, float maxAngle, Random rng) {
        // Small-angle perturbation: add a bounded random vector and renormalize.
        float ax = (rng.nextFloat() - 0.5f) * 2f * maxAngle;
        float ay = (rng.nextFloat() - 0.5f) * 2f * maxAngle;
        float az = (rng.nextFloat() - 0.5f) * 2f * maxAngle;
        Vec3f jitter = new Vec3f(ax, ay, az);
        return dir.add(jitter).normalize();
    }

    private static Vec3f rotateAroundNormal(Vec3f dir, Vec3f axis, float angle) {
        float c = (float)Math.cos(angle);
        float s = (float)Math.sin(angle);
        // Rodrigues rotation around the normalized axis.
        Vec3f k = axis.normalize();
        return dir.scale(c)
                .add(k.cross(dir).scale(s))
                .add(k.scale(k.dot(dir) * (1f - c)));
    }

    private static Vec3f pickTangent(Vec3f n) {
        // Falls back to the Y axis when n is near X, so the cross product does not collapse to
        // zero.
        Vec3f a = Math.abs(n.x()) < 0.9f ? new Vec3f(1, 0, 0) : new Vec3f(0, 1, 0);
        return n.cross(a).normalize();
    }

    private static int clamp(int v, int lo, int hi) { return v < lo ? lo : (v > hi ? hi : v); }
    private static float clamp(float v, float lo, float hi) { return v < lo ? lo : (v > hi ? hi : v); }

    private static float roughnessFor(Tip tip) {
        // Rougher fractures as the tip runs low on energy.
        return clamp(1f - (tip.energy / 4f), 0.1f, 0.9f);
    }
}
