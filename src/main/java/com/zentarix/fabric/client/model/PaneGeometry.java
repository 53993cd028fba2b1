package com.zentarix.fabric.client.model;

import com.zentarix.damage.CrackFaceProjector;
import com.zentarix.damage.Vec3f;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Connection-state geometry for iron bars / glass panes.
 *
 * <p>A pane is modelled as:</p>
 * <ul>
 *   <li>A central post: 2×2px (size 0.125 in block space), centred at <code>(0.5, 0.5)</code>,
 *       Y ∈ <code>[0, 1]</code>.</li>
 *   <li>An arm for each connected cardinal direction, 2px wide (size 0.125), running from the
 *       post outward to the edge of the block.</li>
 * </ul>
 *
 * <p>Cube-space crack segments are projected onto the front and back faces of these slabs.</p>
 */
final class PaneGeometry {

    private PaneGeometry() {}

    /** Half-width of the centre post in block-space units (1/16). */
    static final float POST_HALF = 0.0625f; // post spans ±0.0625 from centre
    /**
     * Post bounds are 0.4375..0.5625, a 2px square at the block centre; arms begin and end at
     * these same values so they meet the post without gaps.
     */
    static final float POST_LO = 0.5f - POST_HALF; // 0.4375
    static final float POST_HI = 0.5f + POST_HALF; // 0.5625

    /** Whether a {@code BlockState} is an iron-bars-shaped block (covers pane & iron_bars). */
    static boolean isPane(BlockState state) {
        return state.getBlock() instanceof IronBarsBlock;
    }

    /**
     * Each flag is false when the state lacks that property, so a block without connections yields
     * the post alone.
     */
    record Connections(boolean north, boolean east, boolean south, boolean west) {
        boolean anyNS() { return north || south; }
        boolean anyEW() { return east || west; }
    }

    /** Pull the four connection flags directly off the blockstate. */
    static Connections connectionsOf(BlockState state) {
        return new Connections(
            getOrFalse(state, CrossCollisionBlock.NORTH),
            getOrFalse(state, CrossCollisionBlock.EAST),
            getOrFalse(state, CrossCollisionBlock.SOUTH),
            getOrFalse(state, CrossCollisionBlock.WEST));
    }

    private static boolean getOrFalse(BlockState state, BooleanProperty prop) {
        // hasProperty is checked first because getValue throws on a property the state does not
        // have.
        return state.hasProperty(prop) && state.getValue(prop);
    }

    /**
     * One axis-aligned slab in block-local coordinates. <code>xLo..xHi</code> and
     * <code>zLo..zHi</code> span the slab; its face normal is implicit
     * (whichever axis is the thin one).
     */
    record Slab(float xLo, float xHi, float zLo, float zHi) {
        /**
         * A tie counts as X; only the post is square, so the post is always treated as thin along
         * Z and projected onto its z faces.
         */
        boolean isAxisX() { return (xHi - xLo) >= (zHi - zLo); }
        float centerX() { return 0.5f * (xLo + xHi); }
        float centerZ() { return 0.5f * (zLo + zHi); }
    }

    /**
     * Compute the slabs for a given pane state: the post plus up to four arms. Arms whose
     * direction is not connected are skipped. The post's cross-section is a square of half-width
     * {@code POST_HALF} centred on the block; each arm has the post's width and extends along one axis.
     */
    static List<Slab> slabsOf(Connections c) {
        // Capacity 3 is only a hint; with all four arms connected the list grows to five slabs.
        var out = new ArrayList<Slab>(3);
        // Post — covers the 2×2 unit at the block centre.
        out.add(new Slab(POST_LO, POST_HI, POST_LO, POST_HI));

        // Arms touch the post's edge but do not overlap it, so a midpoint inside the post measures
        // distance zero only to the post.
        if (c.west()) out.add(new Slab(0f, POST_LO, POST_LO, POST_HI));
        if (c.east()) out.add(new Slab(POST_HI, 1f, POST_LO, POST_HI));
        if (c.north()) out.add(new Slab(POST_LO, POST_HI, 0f, POST_LO));
        if (c.south()) out.add(new Slab(POST_LO, POST_HI, POST_HI, 1f));
        return out;
    }

    /** One faceted segment in block-local pane coordinates. */
    record FacedSegment(
        Vec3f from,
        Vec3f to,
        float openingWidth,
        float energy,
        /** Outward plane-normal direction in block-local pane coordinates (axis-aligned). */
        float nx, float nz
    ) {}

    /** Connects the front and back copies of one segment across a slab's thickness. */
    record ConnectorSegment(
        /** Segment start on the front face. */
        Vec3f fromFront,
        /** Segment start on the back face. */
        Vec3f fromBack,
        /** Segment end on the front face. */
        Vec3f toFront,
        /** Segment end on the back face. */
        Vec3f toBack,
        float openingWidth,
        float energy
    ) {}

    /** Result of projecting one cube crack onto the pane: face segments + connector segments. */
    record ProjectedSegments(List<FacedSegment> segments, List<ConnectorSegment> connectors) {}

    /**
     * Project a list of cube-space crack segments onto the pane's slab-face planes. Two parallel
     * planes per slab — one at each of the slab's thin-axis faces. Each segment also gets a
     * connector joining its front and back copies.
     */
    static ProjectedSegments projectOntoPane(
        List<CrackFaceProjector.Segment> cubeSegments, Connections c
    ) {
        List<Slab> slabs = slabsOf(c);
        List<FacedSegment> faced = new ArrayList<>(cubeSegments.size() * 2);
        List<ConnectorSegment> connectors = new ArrayList<>(cubeSegments.size());
        for (CrackFaceProjector.Segment seg : cubeSegments) {
            // Every segment goes to exactly one slab; a crack crossing post and arm is flattened
            // wholly onto whichever slab holds its midpoint.
            Slab slab = pickSlab(slabs, seg);
            // Both ends are clamped into the chosen slab, so a long segment can collapse to a
            // short one or to a single point at the slab edge.
            Vec3f a = remapIntoSlab(seg.from(), slab);
            Vec3f b = remapIntoSlab(seg.to(), slab);

            // The thin axis is chosen per slab: X-long slabs are projected onto z faces with
            // normals ±Z, the others onto x faces with normals ±X.
            if (slab.isAxisX()) {
                // Slab is thin along Z; project both planes (z = zHi front, z = zLo back).
                Vec3f aFront = new Vec3f(a.x(), a.y(), slab.zHi());
                Vec3f bFront = new Vec3f(b.x(), b.y(), slab.zHi());
                Vec3f aBack = new Vec3f(a.x(), a.y(), slab.zLo());
                Vec3f bBack = new Vec3f(b.x(), b.y(), slab.zLo());
                // Front and back faces each get a copy, so the face list holds twice as many
                // entries as the input and the connector list as many.
                faced.add(new FacedSegment(aFront, bFront, seg.openingWidth(), seg.energy(), 0f, 1f));
                faced.add(new FacedSegment(aBack, bBack, seg.openingWidth(), seg.energy(), 0f, -1f));
                connectors.add(new ConnectorSegment(aFront, aBack, bFront, bBack, seg.openingWidth(), seg.energy()));
            } else {
                Vec3f aFront = new Vec3f(slab.xHi(), a.y(), a.z());
                Vec3f bFront = new Vec3f(slab.xHi(), b.y(), b.z());
                Vec3f aBack = new Vec3f(slab.xLo(), a.y(), a.z());
                Vec3f bBack = new Vec3f(slab.xLo(), b.y(), b.z());
                faced.add(new FacedSegment(aFront, bFront, seg.openingWidth(), seg.energy(), 1f, 0f));
                faced.add(new FacedSegment(aBack, bBack, seg.openingWidth(), seg.energy(), -1f, 0f));
                connectors.add(new ConnectorSegment(aFront, aBack, bFront, bBack, seg.openingWidth(), seg.energy()));
            }
        }
        return new ProjectedSegments(faced, connectors);
    }

    /**
     * Pick the slab closest (in XZ) to the segment's midpoint — that's the arm
     * (or the post) the segment is most likely to belong to. Ties keep the earlier slab.
     */
    private static Slab pickSlab(List<Slab> slabs, CrackFaceProjector.Segment seg) {
        float mx = 0.5f * (seg.from().x() + seg.to().x());
        float mz = 0.5f * (seg.from().z() + seg.to().z());
        // Slot 0 is always the post, so the post wins every tie with an arm.
        Slab best = slabs.get(0);
        float bestD = squaredDistToSlab(mx, mz, best);
        for (int i = 1; i < slabs.size(); i++) {
            Slab s = slabs.get(i);
            float d = squaredDistToSlab(mx, mz, s);
            if (d < bestD) { bestD = d; best = s; }
        }
        return best;
    }

    private static float squaredDistToSlab(float x, float z, Slab s) {
        // Distance from a point to an axis-aligned rectangle: zero on an axis where the point lies
        // within the range, else the gap to the nearer edge. Squared to avoid a square root; only
        // comparisons use it.
        float dx = x < s.xLo() ? s.xLo() - x : x > s.xHi() ? x - s.xHi() : 0f;
        float dz = z < s.zLo() ? s.zLo() - z : z > s.zHi() ? z - s.zHi() : 0f;
        return dx * dx + dz * dz;
    }

    /** Clamp the cube-space point into the slab's XZ bounds and y into [0, 1]. */
    private static Vec3f remapIntoSlab(Vec3f p, Slab s) {
        float x = clamp(p.x(), s.xLo(), s.xHi());
        float z = clamp(p.z(), s.zLo(), s.zHi());
        // Y is clamped to the full block height because every slab spans the whole block
        // vertically.
        return new Vec3f(x, clamp(p.y(), 0f, 1f), z);
    }

    private static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }
}
