package com.zentarix.damage;

import java.util.List;

/**
 * A flattened, GPU-uploadable BVH over {@link DamagePrimitive}s.
 *
 * "Flattened" means the tree is stored as an index-addressed, depth-first-order
 * array of fixed-size nodes. Each node is 32 bytes so a shader can index
 * {@code nodes[i * 8 + ...]} directly and a single buffer upload carries the
 * whole tree with no pointer chasing.
 *
 * Node layout (8 floats / 32 bytes):
 * <pre>
 *   [0] aabb.minX  [1] aabb.minY  [2] aabb.minZ  [3] leftOrFirst
 *   [4] aabb.maxX  [5] aabb.maxY  [6] aabb.maxZ  [7] rightOrCount
 * </pre>
 * The int slots are stored as raw float bits. For an internal node,
 * {@code leftOrFirst} is the left child's node index and {@code rightOrCount}
 * is the right child's node index (children are stored at consecutive indices:
 * right == left + subtreeSize(left)). A node is a leaf when
 * {@code rightOrCount <= 0}; then {@code leftOrFirst} is the first index into
 * {@link #primIndices()} and {@code -rightOrCount} is how many of that node's
 * primitives to refine against. Node 0 is the root.
 */
public final class FlatBvh {

    /** Floats per node. */
    public static final int NODE_FLOATS = 8;
    /** Bytes per node in the GPU buffer (NODE_FLOATS * 4). */
    public static final int NODE_BYTES  = NODE_FLOATS * Float.BYTES;

    private final float[] nodeData;      // length >= nodeCount * NODE_FLOATS
    private final int    nodeCount;
    private final int[]   primIndices;   // permuted primitive indices referenced by leaves

    private FlatBvh(float[] nodeData, int nodeCount, int[] primIndices) {
        this.nodeData    = nodeData;
        this.nodeCount   = nodeCount;
        this.primIndices = primIndices;
    }

    public int   nodeCount()   { return nodeCount; }

    /** Raw node floats; the first {@code nodeCount * NODE_FLOATS} are in use. */
    public float[] rawNodeData() { return nodeData; }

    /** Permuted primitive indices referenced by leaf nodes (index into the source list). */
    public int[]   primIndices() { return primIndices; }

    /** Build a {@link FlatBvh} over {@code prims} with up to 4 primitives per leaf. */
    public static FlatBvh build(List<DamagePrimitive> prims) {
        return build(prims, 4);
    }

    /** {@link #build(List)} with an explicit leaf size (primitives per leaf). */
    public static FlatBvh build(List<DamagePrimitive> prims, int leafThreshold) {
        int n = prims.size();
        if (n == 0) {
            // An empty list produces zero nodes, so callers must check nodeCount() before reading
            // node 0.
            return new FlatBvh(new float[0], 0, new int[0]);
        }

        Aabb[] bounds   = new Aabb[n];
        float[] cx = new float[n], cy = new float[n], cz = new float[n];
        int[]   perm = new int[n];
        for (int i = 0; i < n; i++) {
            bounds[i] = prims.get(i).bounds();
            Vec3f c = bounds[i].center();
            cx[i] = c.x(); cy[i] = c.y(); cz[i] = c.z();
            perm[i] = i;
        }

        // A binary tree over n leaves has at most 2n-1 nodes.
        int maxNodes = Math.max(1, 2 * n - 1);
        // The buffer is sized for the worst case. The actual count is nextNode, which can be
        // smaller when leaves hold several primitives.
        float[] data = new float[maxNodes * NODE_FLOATS];

        // The cx/cy/cz arrays are indexed by primitive (centroid per primitive),
        // so partitioning permutes `perm` only — centroids stay index-stable.
        BuildCtx ctx = new BuildCtx(bounds, cx, cy, cz, perm, data, leafThreshold);
        ctx.buildNode(0, n); // writes the tree into `data`, returns root index (0)

        // perm has been reordered by partitioning, so leaf ranges index into perm, not into prims
        // directly.
        return new FlatBvh(data, ctx.nextNode, perm);
    }

    /** Mutable context for the recursive depth-first build. */
    private static final class BuildCtx {
        final Aabb[] bounds;
        final float[] cx, cy, cz;
        final int[]   perm;
        final float[] data;
        final int     leafThreshold;
        int nextNode = 0;

        BuildCtx(Aabb[] bounds, float[] cx, float[] cy, float[] cz,
                 int[] perm, float[] data, int leafThreshold) {
            this.bounds = bounds; this.cx = cx; this.cy = cy; this.cz = cz;
            this.perm = perm; this.data = data; this.leafThreshold = leafThreshold;
        }

        /** Build the subtree over perm[start, end); allocate its node now so
         *  parents are written before children (depth-first, children adjacent). */
        int buildNode(int start, int end) {
            // The index is taken before recursing, so a parent always precedes its children and
            // the left child is idx + 1.
            int idx = nextNode++;
            int count = end - start;

            Aabb box = new Aabb();
            for (int i = start; i < end; i++) box.expand(bounds[perm[i]]);

            int base = idx * NODE_FLOATS;
            data[base]     = box.minX;
            data[base + 1] = box.minY;
            data[base + 2] = box.minZ;
            data[base + 4] = box.maxX;
            data[base + 5] = box.maxY;
            data[base + 6] = box.maxZ;

            // With leafThreshold 4, a range of 4 or fewer primitives becomes a leaf. A range of 5
            // splits into children of 2 and 3.
            if (count <= leafThreshold) {
                // Leaf: leftOrFirst = first prim index, rightOrCount = -(count).
                data[base + 3] = Float.intBitsToFloat(start);
                data[base + 7] = Float.intBitsToFloat(-count);
                return idx;
            }

            // Split on the longest centroid-bounds axis at the count median.
            // Partition the index range in place so [start,mid) / [mid,end)
            // become the two child prim ranges.
            float minCx=Float.POSITIVE_INFINITY, maxCx=Float.NEGATIVE_INFINITY;
            float minCy=Float.POSITIVE_INFINITY, maxCy=Float.NEGATIVE_INFINITY;
            float minCz=Float.POSITIVE_INFINITY, maxCz=Float.NEGATIVE_INFINITY;
            for (int i = start; i < end; i++) {
                int p = perm[i];
                if (cx[p] < minCx) minCx = cx[p]; if (cx[p] > maxCx) maxCx = cx[p];
                if (cy[p] < minCy) minCy = cy[p]; if (cy[p] > maxCy) maxCy = cy[p];
                if (cz[p] < minCz) minCz = cz[p]; if (cz[p] > maxCz) maxCz = cz[p];
            }
            float ex = maxCx - minCx, ey = maxCy - minCy, ez = maxCz - minCz;
            int axis = (ex >= ey && ex >= ez) ? 0 : (ey >= ez) ? 1 : 2;
            float ext = axis == 0 ? ex : axis == 1 ? ey : ez;

            // When every centroid is at the same position, splitting cannot separate them, so the
            // range is kept as one oversized leaf.
            if (ext <= 1e-7f) {
                // Degenerate spread (all centroids coincide) — make this a leaf
                // even though it exceeds the threshold, to avoid unbounded depth.
                data[base + 3] = Float.intBitsToFloat(start);
                data[base + 7] = Float.intBitsToFloat(-count);
                return idx;
            }

            // The split is at the count median, so the children differ in size by at most one and
            // the tree depth stays logarithmic in n.
            int mid = start + count / 2;
            partitionByAxis(perm, start, end, mid, axis);

            int leftIdx  = buildNode(start, mid);   // left child (adjacent)
            int rightIdx = buildNode(mid, end);      // right child (after left's subtree)

            data[base + 3] = Float.intBitsToFloat(leftIdx);
            data[base + 7] = Float.intBitsToFloat(rightIdx);
            return idx;
        }

        /** Iterative quickselect-style partition: after this call, perm[lo,k)
         *  holds the smallest centroids on `axis` and [k,hi) the rest. */
        private void partitionByAxis(int[] arr, int lo, int hi, int k, int axis) {
            // The loop narrows the range around k until it holds one element. Only k's position
            // must end up correct; each side stays unsorted.
            while (lo < hi - 1) {
                int pivot = arr[lo + (hi - lo) / 2];
                float pv = axisVal(pivot, axis);
                int i = lo, j = hi - 1;
                while (i <= j) {
                    while (axisVal(arr[i], axis) < pv) i++;
                    while (axisVal(arr[j], axis) > pv) j--;
                    if (i <= j) {
                        int t = arr[i]; arr[i] = arr[j]; arr[j] = t;
                        i++; j--;
                    }
                }
                // Continue only in the part that still straddles k.
                if (k <= j) {
                    hi = j + 1;
                    continue;
                }
                // When k falls between j and i, the elements there all equal the pivot value, so
                // the partition around k is already complete.
                if (k < i) {
                    return;
                }
                lo = i;
            }
        }

        private float axisVal(int p, int axis) {
            return axis == 0 ? cx[p] : axis == 1 ? cy[p] : cz[p];
        }
    }
}
