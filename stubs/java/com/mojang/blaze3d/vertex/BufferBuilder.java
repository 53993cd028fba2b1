// Stand-in for Blaze3D's BufferBuilder: writes vertices (position, colour) into a ByteBufferBuilder's memory
// and builds them into MeshData.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    private final ByteBufferBuilder memory;
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int start = -1, current = -1, vertices;
    private boolean colorMissing, built;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.memory = memory;
        this.mode = mode;
        this.format = format;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        checkOpenAndComplete();
        current = memory.reserve(format.getVertexSize());
        if (start < 0) start = current;
        memory.memory().putFloat(current, x).putFloat(current + 4, y).putFloat(current + 8, z);
        colorMissing = format.colorOffset() >= 0;
        vertices++;
        return this;
    }

    /** Colour packed as ARGB (blue in the low byte), stored as the bytes R, G, B, A. */
    public BufferBuilder setColor(int argb) {
        if (current < 0 || format.colorOffset() < 0) throw new IllegalStateException("no vertex with a colour to set");
        int at = current + format.colorOffset();
        memory.memory().put(at, (byte) (argb >>> 16)).put(at + 1, (byte) (argb >>> 8)).put(at + 2, (byte) argb)
                .put(at + 3, (byte) (argb >>> 24));
        colorMissing = false;
        return this;
    }

    /** Returns the mesh, or null when no vertex was added; the builder cannot be used afterwards. */
    public MeshData build() {
        checkOpenAndComplete();
        built = true;
        if (vertices == 0) return null;
        return new MeshData(memory, memory.take(start), new MeshData.DrawState(format, vertices,
                mode.indexCount(vertices), mode, VertexFormat.IndexType.least(vertices)));
    }

    private void checkOpenAndComplete() {
        if (built) throw new IllegalStateException("BufferBuilder was already built");
        if (colorMissing) throw new IllegalStateException("Missing elements in vertex: Color");
    }
}
