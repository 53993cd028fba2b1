/*
 * Checks that ReplayEngine turns a DamageEventLog into a crack graph plus chip and scratch
 * primitives, and that replaying the same log gives identical output. It also checks that
 * CrackGrower keeps grown nodes inside the block, honours a node cap, revives nearby tips on a
 * second hit and lets existing cracks pull growth, and that FlatBvh bounds every primitive exactly
 * once. Each test builds its own graphs, grower and logs, so no state carries between tests. The
 * walk helper reads the BVH's raw float array, so it depends on that array's eight-floats-per-node
 * layout.
 */
package com.zentarix.damage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class CrackReplayTest {
    static final Vec3f UP = new Vec3f(0, 1, 0);

    /**
     * Every test event hits the top face (y = 1) with an up normal and a fixed sharpness of 0.3,
     * so only the tick, type, x/z position, energy and seed vary.
     */
    static DamageEvent ev(long tick, DamageEvent.Type type, float x, float z, float energy, long seed) {
        return new DamageEvent(tick, type, new Vec3f(x, 1f, z), UP, energy, 0.3f, seed);
    }

    /**
     * The bounds are inclusive, so nodes lying exactly on a face of the block still pass.
     */
    static boolean inUnitCube(Vec3f p) {
        return p.x() >= 0 && p.x() <= 1 && p.y() >= 0 && p.y() <= 1 && p.z() >= 0 && p.z() <= 1;
    }

    @Test
    void replaysLogIntoCrackGraphChipAndScratchThenProjectsSegments() {
        DamageEventLog log = new DamageEventLog();
        log.append(ev(1, DamageEvent.Type.IMPACT, 0.5f, 0.5f, 5f, 11));
        log.append(ev(2, DamageEvent.Type.CHIP, 0.3f, 0.3f, 2f, 12));
        log.append(ev(3, DamageEvent.Type.SCRATCH, 0.7f, 0.2f, 2f, 13));
        ReplayEngine.Result r = new ReplayEngine().replay(log);

        assertTrue(r.graph.edgeCount() > 0);
        // The impact feeds the graph, while the chip and the scratch come out as extra primitives
        // in log order: the chip first, then the scratch.
        assertEquals(2, r.extraPrimitives.size());
        DamagePrimitive chip = r.extraPrimitives.get(0), scratch = r.extraPrimitives.get(1);
        assertEquals(DamagePrimitive.Type.CHIP_CONE, chip.type);
        assertEquals(new Vec3f(0.3f, 1f, 0.3f), chip.a);
        assertEquals(0.97f, chip.b.y(), 1e-6f);           // apex 0.03 inside along -normal
        assertEquals(0.023f, chip.param0, 1e-6f);
        assertEquals(DamagePrimitive.Type.SCRATCH, scratch.type);
        assertEquals(0.06f, scratch.param0, 1e-6f);
        assertEquals(1f, scratch.b.length(), 1e-5f);      // unit tangent ...
        assertEquals(0f, scratch.b.dot(UP), 1e-5f);       // ... in the face plane
        // 5.5 is the impact's 5 plus a quarter of the chip's 2; the scratch adds nothing to crack
        // energy.
        assertEquals(5.5f, r.summary.crackEnergy, 1e-5f);
        assertEquals(1, r.summary.chipCount);

        List<CrackFaceProjector.Segment> segs = CrackFaceProjector.project(r.graph);
        assertEquals(r.graph.edgeCount(), segs.size());
        // The projector yields one segment per edge, in edge order, with the edge's opening width
        // and the larger of its two endpoint energies.
        for (int i = 0; i < segs.size(); i++) {
            CrackGraph.Edge e = r.graph.edges().get(i);
            CrackGraph.Node a = r.graph.nodes().get(e.from), b = r.graph.nodes().get(e.to);
            assertEquals(new CrackFaceProjector.Segment(a.pos, b.pos, e.openingWidth,
                    Math.max(a.energy, b.energy)), segs.get(i));
        }

        // Same log -> same graph; the replay leaves the log's own baseline untouched.
        ReplayEngine.Result again = new ReplayEngine().replay(log);
        assertEquals(segs, CrackFaceProjector.project(again.graph));
        assertEquals(r.summary.crackEnergy, again.summary.crackEnergy);
        assertEquals(0f, log.baseline().crackEnergy);
    }

    @Test
    void nothingAfterShatterAddsGeometry() {
        DamageEventLog only = new DamageEventLog(), cut = new DamageEventLog();
        only.append(ev(1, DamageEvent.Type.IMPACT, 0.5f, 0.5f, 4f, 7));
        cut.append(ev(1, DamageEvent.Type.IMPACT, 0.5f, 0.5f, 4f, 7));
        cut.append(ev(2, DamageEvent.Type.SHATTER, 0.5f, 0.5f, 0f, 8));
        cut.append(ev(3, DamageEvent.Type.IMPACT, 0.2f, 0.2f, 4f, 9));
        cut.append(ev(4, DamageEvent.Type.SCRATCH, 0.2f, 0.8f, 1f, 10));
        ReplayEngine engine = new ReplayEngine();
        ReplayEngine.Result r = engine.replay(cut);
        assertTrue(r.summary.shattered);
        assertTrue(r.extraPrimitives.isEmpty());
        // Only the first impact's 4 counts: the shatter was logged with energy 0, and the impact
        // at tick 3 comes after it.
        assertEquals(4f, r.summary.crackEnergy, 1e-6f);
        assertEquals(CrackFaceProjector.project(engine.replay(only).graph), CrackFaceProjector.project(r.graph));
    }

    @Test
    void grownNodesStayInsideTheBlockForEveryFaceAndPosition() {
        // The cases include hits near the top face's edges and corner, and hits on the +X and -Z
        // faces, where the growth direction most easily leaves the cube.
        Vec3f[][] impacts = {   // point, normal
            {new Vec3f(0.5f, 1f, 0.5f), UP}, {new Vec3f(0.01f, 1f, 0.5f), UP},
            {new Vec3f(0.99f, 1f, 0.99f), UP}, {new Vec3f(1f, 0.5f, 0.02f), new Vec3f(1, 0, 0)},
            {new Vec3f(0.5f, 0.98f, 0f), new Vec3f(0, 0, -1)},
        };
        for (Vec3f[] imp : impacts) {
            for (long seed = 1; seed <= 6; seed++) {
                for (float sharp : new float[] {0.2f, 0.9f}) {
                    CrackGraph g = new CrackGraph();
                    new CrackGrower().apply(g, new ImpactSpec(imp[0], imp[1], 6f, sharp, 1f, seed));
                    // A sharpness above 0.5 must produce at least one MEDIAN edge; otherwise the
                    // graph must contain a HERTZIAN edge.
                    CrackGraph.EdgeMode depth = sharp > 0.5f ? CrackGraph.EdgeMode.MEDIAN : CrackGraph.EdgeMode.HERTZIAN;
                    assertTrue(g.edges().stream().anyMatch(e -> e.mode == depth), "depth mode " + depth);
                    for (CrackGraph.Edge e : g.edges()) {
                        Vec3f a = g.nodes().get(e.from).pos, b = g.nodes().get(e.to).pos;
                        assertTrue(inUnitCube(a) && inUnitCube(b), imp[0] + " seed " + seed + ": " + a + " " + b);
                    }
                }
            }
        }
        // Even at energy 50, the maxTotalNodes cap of 40 must bound the graph.
        CrackGrower.Params capped = new CrackGrower.Params();
        capped.maxTotalNodes = 40;
        CrackGraph g = new CrackGraph();
        new CrackGrower(capped).apply(g, new ImpactSpec(new Vec3f(0.5f, 1f, 0.5f), UP, 50f, 0.5f, 1f, 3));
        assertTrue(g.nodeCount() <= 40, "nodes " + g.nodeCount());
    }

    @Test
    void secondImpactRevivesNearbyTipsWithItsShareOfEnergy() {
        CrackGraph g = new CrackGraph();
        CrackGrower grower = new CrackGrower();
        grower.apply(g, new ImpactSpec(new Vec3f(0.5f, 1f, 0.5f), UP, 6f, 0.3f, 1f, 1));
        Vec3f hit = new Vec3f(0.6f, 1f, 0.5f);
        // The second hit is 0.1 from the first. Only TIP or TERMINATOR nodes within 0.25 of it are
        // candidates for revival.
        List<CrackGraph.Node> near = g.nodes().stream()
                .filter(n -> (n.kind == CrackGraph.NodeKind.TIP || n.kind == CrackGraph.NodeKind.TERMINATOR)
                        && n.pos.distSq(hit) <= 0.25f * 0.25f).toList();
        assertFalse(near.isEmpty());
        float[] before = new float[near.size()];
        for (int i = 0; i < before.length; i++) before[i] = near.get(i).energy;
        int nodes = g.nodeCount();

        grower.apply(g, new ImpactSpec(hit, UP, 5f, 0.3f, 1f, 2));
        // 60 percent of the new energy is split evenly among the revived nodes; for example, three
        // nearby nodes each gain 5 * 0.6 / 3 = 1.0.
        float share = 5f * 0.6f / near.size();
        for (int i = 0; i < before.length; i++) {
            assertEquals(CrackGraph.NodeKind.BRANCH, near.get(i).kind);   // revived, then grown from
            assertEquals(before[i] + share, near.get(i).energy, 1e-4f);
        }
        // Growth from the revived nodes must add more than one node.
        assertTrue(g.nodeCount() > nodes + 1);
    }

    @Test
    void onlyLeafNodesStayTipsAndNearbyCracksPullGrowth() {
        ImpactSpec hit = new ImpactSpec(new Vec3f(0.5f, 1f, 0.5f), UP, 6f, 0.3f, 1f, 1);
        CrackGraph g = new CrackGraph();
        new CrackGrower().apply(g, hit);
        // No edge may start at a TIP, so tips are always leaves of the graph.
        for (CrackGraph.Edge e : g.edges()) assertNotEquals(CrackGraph.NodeKind.TIP, g.nodes().get(e.from).kind);

        CrackGrower.Params noPull = new CrackGrower.Params();
        noPull.crackAttractWeight = 0f;
        CrackGraph h = new CrackGraph();
        new CrackGrower(noPull).apply(h, hit);
        // Turning attraction off must move at least one node, which shows that nearby cracks steer
        // the growth.
        assertNotEquals(g.nodes().stream().map(n -> n.pos).toList(), h.nodes().stream().map(n -> n.pos).toList());
    }

    @Test
    void bvhBoxesBoundEveryCrackChipAndScratchAndLeavesCoverEachOnce() {
        CrackGraph g = new CrackGraph();
        new CrackGrower().apply(g, new ImpactSpec(new Vec3f(0.4f, 1f, 0.6f), UP, 8f, 0.6f, 1f, 5));
        // The list is copied into a mutable one so that a chip and a scratch far from the cracks
        // can be appended before the build.
        List<DamagePrimitive> prims = new java.util.ArrayList<>(PrimitiveBuilder.fromGraph(g));
        prims.add(PrimitiveBuilder.chip(new Vec3f(0.9f, 1f, 0.1f), new Vec3f(0, -3, 0), 0.05f, 0.02f, 0.55f, 0));
        prims.add(PrimitiveBuilder.scratch(new Vec3f(0.1f, 1f, 0.9f), new Vec3f(0, 0, -2), 0.3f, 0.001f, 0));
        FlatBvh bvh = FlatBvh.build(prims);
        int[] seen = new int[prims.size()];
        walk(bvh, prims, 0, seen);
        // Every primitive must be reached through exactly one leaf.
        for (int s : seen) assertEquals(1, s);
        // A binary tree over n primitives has at most 2n - 1 nodes.
        assertTrue(bvh.nodeCount() > 1 && bvh.nodeCount() <= 2 * prims.size() - 1);

        // Edge cases: nothing -> no nodes; coincident centroids -> one oversized leaf.
        assertEquals(0, FlatBvh.build(List.of()).nodeCount());
        // Six primitives with the same centroid cannot be split, so they all stay in one leaf,
        // whose count is stored as -6 in the node's last slot.
        DamagePrimitive same = PrimitiveBuilder.chip(new Vec3f(0.5f, 1f, 0.5f), UP.scale(-1), 0.1f, 0.1f, 0.5f, 0);
        FlatBvh one = FlatBvh.build(List.of(same, same, same, same, same, same));
        assertEquals(1, one.nodeCount());
        assertEquals(-6, Float.floatToRawIntBits(one.rawNodeData()[7]));
    }

    /** Checks every leaf box (and the root box) holds its primitives' defining points. */
    private static void walk(FlatBvh bvh, List<DamagePrimitive> prims, int node, int[] seen) {
        float[] d = bvh.rawNodeData();
        // Each node is eight floats: the min corner at 0-2, the max corner at 4-6, and int bits at
        // 3 and 7. A positive value at 7 marks an interior node whose right child is at that index
        // and whose left child always directly follows it; otherwise the node is a leaf holding
        // -value primitives, starting at index leftFirst in primIndices.
        int leftFirst = Float.floatToRawIntBits(d[node * 8 + 3]), rightOrCount = Float.floatToRawIntBits(d[node * 8 + 7]);
        if (rightOrCount > 0) {
            assertEquals(node + 1, leftFirst);
            walk(bvh, prims, leftFirst, seen);
            walk(bvh, prims, rightOrCount, seen);
            return;
        }
        // For the data walked here, leaves hold at most four primitives.
        assertTrue(-rightOrCount <= 4);
        for (int i = leftFirst; i < leftFirst - rightOrCount; i++) {
            DamagePrimitive p = prims.get(bvh.primIndices()[i]);
            seen[bvh.primIndices()[i]]++;
            Vec3f half = p.b.scale(p.param0 * 0.5f);   // a scratch runs half its length either side of a
            // Chip cones and crack segments are bounded by their two points a and b.
            Vec3f[] ends = p.type == DamagePrimitive.Type.SCRATCH ? new Vec3f[] {p.a.sub(half), p.a.add(half)} : new Vec3f[] {p.a, p.b};
            // Each endpoint must lie inside both the root box and the leaf's own box.
            for (int n : new int[] {0, node}) {
                for (Vec3f q : ends) {
                    assertTrue(q.x() >= d[n * 8] && q.y() >= d[n * 8 + 1] && q.z() >= d[n * 8 + 2]
                            && q.x() <= d[n * 8 + 4] && q.y() <= d[n * 8 + 5] && q.z() <= d[n * 8 + 6],
                            "node " + n + " misses " + q);
                }
            }
        }
    }
}
