/*
 * Draws every non-free shard from the client simulator as a camera-relative, double-sided tinted
 * quad in a single indexed draw just before translucent terrain. Each frame it builds a mesh in a
 * fresh builder backed by a shared allocator. It then copies the vertex bytes into a ring buffer
 * that grows when too small and runs one render pass with the debug quads pipeline against the
 * main target's colour and depth. The ring buffer is rotated after each mesh that was built.
 */
package com.zentarix.fabric.client;

import com.zentarix.damage.ShardInstance;
import com.zentarix.damage.ShardSimulator;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryUtil;

/**
 * Build and submit one batched quad-list draw per frame containing all live
 * shards.
 */
public final class ShardRenderer {

    /**
     * A single 4 MiB backing store shared by each frame's builder and by quad sorting.
     */
    private static final ByteBufferBuilder ALLOCATOR = new ByteBufferBuilder(4 * 1024 * 1024);
    /**
     * A white modulator, zero offset and identity texture matrix leave vertices as emitted, so
     * only the model-view matrix places them.
     */
    private static final Vector4f COLOR_MODULATOR = new Vector4f(1f, 1f, 1f, 1f);
    private static final Vector3f MODEL_OFFSET = new Vector3f();
    private static final Matrix4f TEXTURE_MATRIX = new Matrix4f();

    /**
     * Created lazily in a frame and dropped after building, so each frame starts an empty mesh.
     */
    private BufferBuilder buffer;
    /**
     * Kept across frames and replaced only when a mesh needs more bytes than it holds.
     */
    private MappableRingBuffer vertexBuffer;

    public void init() {
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.register(this::extractAndDraw);
    }

    private void extractAndDraw(LevelRenderContext ctx) {
        ShardSimulator sim = ClientShatterManager.get().simulator();
        // Skips all work, including builder creation, when nothing is live.
        if (sim.liveCount() == 0) return;

        // Vertices are emitted relative to the camera, which keeps float coordinates small near
        // the viewer.
        Vec3 camera = ctx.levelState().cameraRenderState.pos;
        if (buffer == null) {
            buffer = new BufferBuilder(ALLOCATOR,
                    RenderPipelines.DEBUG_QUADS.getVertexFormatMode(),
                    RenderPipelines.DEBUG_QUADS.getVertexFormat());
        }

        boolean any = false;
        ShardInstance[] pool = sim.rawPool();
        for (int i = 0; i < pool.length; i++) {
            ShardInstance s = pool[i];
            // The whole pool is scanned, and FREE slots are unused entries.
            if (s.state == ShardInstance.State.FREE) continue;
            emitShardQuad(s, camera, sim.alphaOf(s));
            any = true;
        }

        // The unused builder is discarded so no empty mesh is built.
        if (!any) { buffer = null; return; }

        MeshData mesh = buffer.build();
        // Cleared so the next frame starts with a new builder.
        buffer = null;
        // build returns null when no vertices were added.
        if (mesh == null) return;
        try {
            GpuBuffer vertices = uploadVertices(mesh);
            draw(Minecraft.getInstance(), mesh, vertices);
        } finally {
            mesh.close();
            if (vertexBuffer != null) vertexBuffer.rotate();
        }
    }

    private void emitShardQuad(ShardInstance s, Vec3 camera, float alpha) {
        float cx = (float) (s.posX - camera.x);
        float cy = (float) (s.posY - camera.y);
        float cz = (float) (s.posZ - camera.z);

        // The half extent is 0.6 of the size, never below 0.04; for example, size 0.2 gives 0.12
        // and size 0.05 gives 0.04.
        float halfSize = Math.max(0.04f, s.size * 0.6f);
        float cosA = (float) Math.cos(s.rotAngle);
        float sinA = (float) Math.sin(s.rotAngle);

        // u lies in the horizontal plane, turned by rotAngle. v is perpendicular to u, tilted 45°
        // upward and halfSize times √2 long, so the quad is neither flat nor upright.
        float ux =  cosA * halfSize, uy = 0f, uz =  sinA * halfSize;
        float vx = -sinA * halfSize, vy = halfSize, vz = cosA * halfSize;

        // Full alpha maps to 220 of 255; for example, alpha 0.5 gives 110, and alpha above about
        // 1.16 is clamped to 255.
        int a = clamp255((int) (alpha * 220f));
        int r = 180, g = 210, b = 230;
        // Packs channels as ARGB, blue in the low byte, for setColor's int form.
        int color = (a << 24) | (r << 16) | (g << 8) | b;

        // Corners p0 to p3 run around the quad from -u-v to -u+v, centred on the shard.
        float p0x = cx - ux - vx, p0y = cy - uy - vy, p0z = cz - uz - vz;
        float p1x = cx + ux - vx, p1y = cy + uy - vy, p1z = cz + uz - vz;
        float p2x = cx + ux + vx, p2y = cy + uy + vy, p2z = cz + uz + vz;
        float p3x = cx - ux + vx, p3y = cy - uy + vy, p3z = cz - uz + vz;

        // Front face, then the same quad with reversed winding for the back face
        buffer.addVertex(p0x, p0y, p0z).setColor(color);
        buffer.addVertex(p1x, p1y, p1z).setColor(color);
        buffer.addVertex(p2x, p2y, p2z).setColor(color);
        buffer.addVertex(p3x, p3y, p3z).setColor(color);

        buffer.addVertex(p3x, p3y, p3z).setColor(color);
        buffer.addVertex(p2x, p2y, p2z).setColor(color);
        buffer.addVertex(p1x, p1y, p1z).setColor(color);
        buffer.addVertex(p0x, p0y, p0z).setColor(color);
    }

    private static int clamp255(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

    private GpuBuffer uploadVertices(MeshData mesh) {
        MeshData.DrawState ds = mesh.drawState();
        // The byte size of the built vertices, used to size the ring buffer.
        int sizeBytes = ds.vertexCount() * ds.format().getVertexSize();
        // The ring only grows: a larger mesh closes the old one and allocates one sized exactly
        // for it, while smaller meshes reuse it.
        if (vertexBuffer == null || vertexBuffer.size() < sizeBytes) {
            if (vertexBuffer != null) vertexBuffer.close();
            vertexBuffer = new MappableRingBuffer(() -> "zentarix shard renderer",
                    34,
                    sizeBytes);
        }
        CommandEncoder ce = RenderSystem.getDevice().createCommandEncoder();
        try (GpuBuffer.MappedView view = ce.mapBuffer(
                vertexBuffer.currentBuffer().slice(0L, mesh.vertexBuffer().remaining()), false, true)) {
            MemoryUtil.memCopy(mesh.vertexBuffer(), view.data());
        }
        // The draw reads the whole current buffer, which now starts with this frame's vertices.
        return vertexBuffer.currentBuffer();
    }

    private static void draw(Minecraft client, MeshData mesh, GpuBuffer vertices) {
        MeshData.DrawState ds = mesh.drawState();
        VertexFormat format = ds.format();
        GpuBuffer indices;
        VertexFormat.IndexType indexType;
        // In quad mode the quads are sorted for the current projection and an index buffer is
        // uploaded from the sorted mesh; otherwise a shared sequential index buffer for the mode
        // supplies the indices.
        if (RenderPipelines.DEBUG_QUADS.getVertexFormatMode() == VertexFormat.Mode.QUADS) {
            mesh.sortQuads(ALLOCATOR, RenderSystem.getProjectionType().vertexSorting());
            indices = format.uploadImmediateIndexBuffer(mesh.indexBuffer());
            indexType = ds.indexType();
        } else {
            RenderSystem.AutoStorageIndexBuffer shapeIdx = RenderSystem.getSequentialBuffer(
                    RenderPipelines.DEBUG_QUADS.getVertexFormatMode());
            indices = shapeIdx.getBuffer(ds.indexCount());
            indexType = shapeIdx.type();
        }

        // Combined with the identity extras, the current model-view matrix alone places the
        // camera-relative positions.
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms()
                .writeTransform(RenderSystem.getModelViewMatrix(), COLOR_MODULATOR, MODEL_OFFSET, TEXTURE_MATRIX);

        // Empty optionals leave the colour and depth targets uncleared, so shards draw over
        // terrain already rendered and are depth-tested against it.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> "zentarix shards",
                client.getMainRenderTarget().getColorTextureView(), OptionalInt.empty(),
                client.getMainRenderTarget().getDepthTextureView(), OptionalDouble.empty())) {
            pass.setPipeline(RenderPipelines.DEBUG_QUADS);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", dynamicTransforms);
            pass.setVertexBuffer(0, vertices);
            pass.setIndexBuffer(indices, indexType);
            // Draws one instance with base vertex 0 from the first index, covering every index in
            // the mesh.
            pass.drawIndexed(0, 0, ds.indexCount(), 1);
        }
    }
}
