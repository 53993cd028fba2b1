// Stand-in for Blaze3D's CommandEncoder: maps buffer slices and opens render passes.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

public class CommandEncoder {
    /**
     * The read and write flags are ignored here, whereas Blaze3D checks them against the buffer's
     * usage.
     */
    public GpuBuffer.MappedView mapBuffer(GpuBufferSlice slice, boolean read, boolean write) {
        return new GpuBuffer.MappedView(slice);
    }

    /** Clear values are accepted and ignored: no pixels are kept. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, OptionalInt clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        return new RenderPass(label.get(), color, depth);
    }
}
