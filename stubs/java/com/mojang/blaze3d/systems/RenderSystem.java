// Stand-in for Blaze3D's RenderSystem: the device, projection, matrices, shared index buffers and
// uniforms, and (stand-in only) the record of every draw, each also printed to System.out.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.ProjectionType;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.renderer.DynamicUniforms;
import org.joml.Matrix4f;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Matrix4f MODEL_VIEW = new Matrix4f();
    private static final GpuBuffer PROJECTION = new GpuBuffer("projection", 0, 64);
    private static final List<Draw> DRAWS = new ArrayList<>();

    static { new Matrix4f().get(PROJECTION.contents()); }

    private RenderSystem() {}

    public static GpuDevice getDevice() { return DEVICE; }
    /**
     * This stub always returns PERSPECTIVE, whereas Blaze3D returns the projection type last set.
     */
    public static ProjectionType getProjectionType() { return ProjectionType.PERSPECTIVE; }
    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW; }
    public static DynamicUniforms getDynamicUniforms() { return DYNAMIC_UNIFORMS; }
    /**
     * This stub builds a new index buffer on every call, whereas Blaze3D shares one per mode.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) { return new AutoStorageIndexBuffer(mode); }
    public static void bindDefaultUniforms(RenderPass pass) { pass.setUniform("Projection", PROJECTION.slice(0, 64)); }

    /** One recorded draw; vertices holds a copy of the vertex bytes the indices reach (vertexBytes of them). */
    public record Draw(String label, RenderPipeline pipeline, int indexCount, int vertexBytes, int instanceCount,
                       int[] indices, ByteBuffer vertices) {}

    static void record(Draw draw) {
        DRAWS.add(draw);
        System.out.println("[render] draw \"" + draw.label() + "\": " + draw.indexCount() + " indices, "
                + draw.vertexBytes() + " vertex bytes");
    }

    /** Stand-in only: every draw so far, oldest first. */
    public static List<Draw> draws() { return Collections.unmodifiableList(DRAWS); }
    public static void clearDraws() { DRAWS.clear(); }

    /** INT indices 0..n-1 in the mode's pattern (QUADS: 0,1,2,2,3,0 per quad). */
    public static final class AutoStorageIndexBuffer {
        private final VertexFormat.Mode mode;

        AutoStorageIndexBuffer(VertexFormat.Mode mode) { this.mode = mode; }

        public VertexFormat.IndexType type() { return VertexFormat.IndexType.INT; }

        public GpuBuffer getBuffer(int indexCount) {
            GpuBuffer buffer = new GpuBuffer("sequential index buffer for " + mode, 0, indexCount * 4);
            ByteBuffer out = buffer.contents();
            for (int i = 0; i < indexCount; i++)
                out.putInt(mode == VertexFormat.Mode.QUADS ? i / 6 * 4 + new int[] {0, 1, 2, 2, 3, 0}[i % 6] : i);
            return buffer;
        }
    }
}
