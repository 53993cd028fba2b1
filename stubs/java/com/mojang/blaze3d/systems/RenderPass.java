// Stand-in for Blaze3D's RenderPass: keeps the bound pipeline, uniforms and buffers, and records each
// indexed draw through RenderSystem (indices read back, vertex bytes those indices reach).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    public final String label;
    public final GpuTextureView colorTarget, depthTarget;
    public final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private RenderPipeline pipeline;
    private GpuBuffer vertexBuffer, indexBuffer;
    private VertexFormat.IndexType indexType;
    private boolean closed;

    RenderPass(String label, GpuTextureView colorTarget, GpuTextureView depthTarget) {
        this.label = label;
        this.colorTarget = colorTarget;
        this.depthTarget = depthTarget;
    }

    public void setPipeline(RenderPipeline pipeline) { this.pipeline = pipeline; }
    public void setUniform(String name, GpuBufferSlice slice) { uniforms.put(name, slice); }
    @Override public void close() { closed = true; }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        if (slot != 0) throw new IllegalArgumentException("only vertex buffer slot 0 exists");
        vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        indexBuffer = buffer;
        indexType = type;
    }

    /**
     * Unlike Blaze3D, which hands the draw to the GPU, this stub reads the indices back, copies
     * the vertex bytes up to the highest index reached, and records the draw in RenderSystem,
     * which also prints it.
     */
    public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
        if (closed || pipeline == null || vertexBuffer == null || indexBuffer == null)
            throw new IllegalStateException("draw in " + label + " closed or without pipeline, vertex or index buffer");
        ByteBuffer ib = indexBuffer.contents(), vb = vertexBuffer.contents();
        if ((long) (firstIndex + indexCount) * indexType.bytes > ib.capacity())
            throw new IllegalStateException("draw reads past the index buffer " + indexBuffer.label);
        int[] indices = new int[indexCount];
        int max = -1;
        for (int i = 0, at = firstIndex * indexType.bytes; i < indexCount; i++, at += indexType.bytes) {
            indices[i] = baseVertex + (indexType == VertexFormat.IndexType.SHORT ? Short.toUnsignedInt(ib.getShort(at)) : ib.getInt(at));
            max = Math.max(max, indices[i]);
        }
        int vertexBytes = (max + 1) * pipeline.getVertexFormat().getVertexSize();
        if (vertexBytes > vb.capacity()) throw new IllegalStateException("draw reads past the vertex buffer " + vertexBuffer.label);
        ByteBuffer vertices = ByteBuffer.allocate(vertexBytes).order(vb.order()).put(vb.limit(vertexBytes)).flip();
        RenderSystem.record(new RenderSystem.Draw(label, pipeline, indexCount, vertexBytes, instanceCount, indices, vertices));
    }
}
