package com.zentarix.damage;

import java.util.ArrayList;
import java.util.List;

/**
 * 3D damage graph built from nodes (points in unit-cube space) and edges
 * (fractures between nodes).
 */
public final class CrackGraph {
    public enum NodeKind {
        ORIGIN,        // source of a radial / concentric / hertzian tree
        BRANCH,
        TIP,           // still growing; has remaining energy
        TERMINATOR     // reached the block boundary
    }

    public enum EdgeMode {
        RADIAL,        // propagates from impact point towards edges
        CONCENTRIC,    // circular rings around impact
        HERTZIAN,      // slanted bands around the stress cone
        MEDIAN,        // straight-down splits under sharp impacts
        LATERAL
    }

    public static final class Node {
        public final int id;
        public Vec3f pos;
        public Vec3f dir;       // growth direction (unit-ish) in unit-cube space
        public NodeKind kind;
        public float energy;

        Node(int id, Vec3f pos, Vec3f dir, NodeKind kind, float energy) {
            this.id = id;
            this.pos = pos;
            this.dir = dir;
            this.kind = kind;
            this.energy = energy;
        }
    }

    public static final class Edge {
        public final int from;
        public final int to;
        public final EdgeMode mode;
        public final float openingWidth;   // 0 = invisible micro-fracture
        public final float roughness;      // 0..1

        Edge(int from, int to, EdgeMode mode, float openingWidth, float roughness) {
            this.from = from;
            this.to = to;
            this.mode = mode;
            this.openingWidth = openingWidth;
            this.roughness = roughness;
        }
    }

    private final List<Node> nodes = new ArrayList<>();
    private final List<Edge> edges = new ArrayList<>();

    /**
     * Ids are dense list positions starting at 0, so a node's id always equals its index in
     * nodes().
     */
    public int addNode(Vec3f pos, Vec3f dir, NodeKind kind, float energy) {
        int id = nodes.size();
        nodes.add(new Node(id, pos, dir, kind, energy));
        return id;
    }

    /**
     * No check is made that from and to name existing nodes; they are only resolved when the edge
     * is read.
     */
    public void addEdge(int from, int to, EdgeMode mode, float opening, float roughness) {
        edges.add(new Edge(from, to, mode, opening, roughness));
    }

    /**
     * Returns the backing lists directly, so callers see later additions and can mutate nodes in
     * place.
     */
    public List<Node> nodes() { return nodes; }
    public List<Edge> edges() { return edges; }

    public int nodeCount() { return nodes.size(); }
    public int edgeCount() { return edges.size(); }

    /** Total crack length (unit-cube space). */
    public float totalCrackLength() {
        float sum = 0f;
        for (Edge e : edges) {
            // Sums straight-line distance per edge; a segment shared by two edges is counted
            // twice, and zero edges give 0.
            sum += nodes.get(e.from).pos.sub(nodes.get(e.to).pos).length();
        }
        return sum;
    }
}
