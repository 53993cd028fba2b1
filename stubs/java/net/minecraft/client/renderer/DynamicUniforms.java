// Stand-in for Minecraft's DynamicUniforms: writes one draw's transform block into a buffer of its own.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public class DynamicUniforms {
    /** Layout: model-view (64 bytes), colour modulator (16), model offset (12, padded to 16), texture matrix (64). */
    public GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colorModulator, Vector3f modelOffset, Matrix4f textureMatrix) {
        GpuBuffer buffer = new GpuBuffer("DynamicTransforms", 0, 160);
        ByteBuffer out = buffer.contents();
        modelView.get(0, out);
        colorModulator.get(64, out);
        modelOffset.get(80, out);
        textureMatrix.get(96, out);
        return buffer.slice(0, 160);
    }
}
