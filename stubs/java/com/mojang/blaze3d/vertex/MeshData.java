// Stand-in for Blaze3D's MeshData: built vertex bytes, their draw state and (after sortQuads) the index bytes.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.joml.Vector3f;

public class MeshData implements AutoCloseable {
    private static final int[] QUAD_CORNERS = {0, 1, 2, 2, 3, 0};
    private final ByteBufferBuilder owner;
    private final ByteBuffer vertices;
    private final DrawState drawState;
    private ByteBuffer indices;
    private ByteBufferBuilder indexOwner;
    private boolean closed;

    MeshData(ByteBufferBuilder owner, ByteBuffer vertices, DrawState drawState) {
        this.owner = owner;
        this.vertices = vertices;
        this.drawState = drawState;
    }

    public DrawState drawState() { return drawState; }
    public ByteBuffer vertexBuffer() { return view(vertices); }
    /** Null until sortQuads has built the indices. */
    public ByteBuffer indexBuffer() { return indices == null ? null : view(indices); }

    /** Builds the QUADS index buffer (6 indices per quad) with quads in the sorting's order of their centroids. */
    public void sortQuads(ByteBufferBuilder memory, VertexSorting sorting) {
        // Unlike Blaze3D's sortQuads, which returns a sort state for later re-sorting, this one
        // returns nothing and only replaces the index bytes.
        view(vertices);
        if (drawState.mode() != VertexFormat.Mode.QUADS) throw new IllegalStateException("only QUADS are sorted");
        int size = drawState.format().getVertexSize();
        Vector3f[] centroids = new Vector3f[drawState.vertexCount() / 4];
        for (int q = 0; q < centroids.length; q++) {
            centroids[q] = new Vector3f();
            for (int at = q * 4 * size; at < (q + 1) * 4 * size; at += size)
                centroids[q].add(vertices.getFloat(at), vertices.getFloat(at + 4), vertices.getFloat(at + 8));
            centroids[q].mul(0.25f);
        }
        VertexFormat.IndexType type = drawState.indexType();
        int start = memory.reserve(centroids.length * 6 * type.bytes), at = start;
        for (int q : sorting.sort(centroids)) {
            for (int corner : QUAD_CORNERS) {
                if (type == VertexFormat.IndexType.SHORT) memory.memory().putShort(at, (short) (q * 4 + corner));
                else memory.memory().putInt(at, q * 4 + corner);
                at += type.bytes;
            }
        }
        ByteBuffer sorted = memory.take(start);
        if (indices != null) indexOwner.release();
        indices = sorted;
        indexOwner = memory;
    }

    @Override public void close() {
        if (closed) return;
        closed = true;
        owner.release();
        if (indices != null) indexOwner.release();
    }

    private ByteBuffer view(ByteBuffer b) {
        if (closed) throw new IllegalStateException("MeshData is closed");
        return b.duplicate().order(ByteOrder.nativeOrder());
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode,
                            VertexFormat.IndexType indexType) {}
}
