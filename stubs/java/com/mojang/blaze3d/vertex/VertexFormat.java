// Stand-in for Blaze3D's VertexFormat: vertex size and layout (position as 3 floats at offset 0), modes and index types.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.nio.ByteBuffer;

public class VertexFormat {
    private final String name;
    private final int vertexSize, colorOffset;

    /** colorOffset: byte offset of the 4 colour bytes (R, G, B, A) in a vertex, or -1 when there is no colour. */
    public VertexFormat(String name, int vertexSize, int colorOffset) {
        this.name = name;
        this.vertexSize = vertexSize;
        this.colorOffset = colorOffset;
    }

    public int getVertexSize() { return vertexSize; }
    public int colorOffset() { return colorOffset; }
    @Override public String toString() { return name; }

    /** A new GpuBuffer holding a copy of the indices' remaining bytes. */
    public GpuBuffer uploadImmediateIndexBuffer(ByteBuffer indices) {
        GpuBuffer buffer = new GpuBuffer("immediate index buffer for " + name, 0, indices.remaining());
        buffer.contents().put(indices.duplicate());
        return buffer;
    }

    public enum Mode {
        LINES(2, 2), TRIANGLES(3, 3), QUADS(4, 6);

        public final int primitiveLength, indicesPerPrimitive;

        Mode(int primitiveLength, int indicesPerPrimitive) {
            this.primitiveLength = primitiveLength;
            this.indicesPerPrimitive = indicesPerPrimitive;
        }

        public int indexCount(int vertexCount) { return vertexCount / primitiveLength * indicesPerPrimitive; }
    }

    public enum IndexType {
        SHORT(2), INT(4);

        public final int bytes;

        IndexType(int bytes) { this.bytes = bytes; }

        /**
         * At exactly 65536 vertices this stub gives SHORT, whereas Blaze3D's switches to INT from
         * 65536 on.
         */
        public static IndexType least(int vertexCount) { return vertexCount > 65536 ? INT : SHORT; }
    }
}
