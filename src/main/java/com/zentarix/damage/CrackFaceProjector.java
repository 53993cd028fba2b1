package com.zentarix.damage;

import java.util.ArrayList;
import java.util.List;

/**
 * Flattens a {@link CrackGraph} into a list of line segments, one per edge.
 * Each segment keeps the edge's opening width and the larger energy of its
 * two end nodes.
 */
public final class CrackFaceProjector {
    /** A single crack segment between two node positions. */
    public record Segment(Vec3f from, Vec3f to, float openingWidth, float energy) {}

    private CrackFaceProjector() {}

    /**
     * Edge endpoints index straight into the node list, so an edge naming a node id that was never
     * added throws here rather than being skipped.
     */
    public static List<Segment> project(CrackGraph graph) {
        List<CrackGraph.Node> nodes = graph.nodes();
        List<CrackGraph.Edge> edges = graph.edges();
        List<Segment> out = new ArrayList<>(edges.size());
        for (CrackGraph.Edge e : edges) {
            CrackGraph.Node a = nodes.get(e.from);
            CrackGraph.Node b = nodes.get(e.to);
            // Takes the stronger end, so a segment from a zero-energy origin or terminator still
            // carries the energy of the tip it joins.
            float energy = Math.max(a.energy, b.energy);
            out.add(new Segment(a.pos, b.pos, e.openingWidth, energy));
        }
        return out;
    }
}
