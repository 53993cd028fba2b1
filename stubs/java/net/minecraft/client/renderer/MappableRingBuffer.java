// Stand-in for Minecraft's MappableRingBuffer: three same-sized GpuBuffers used in turn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.util.function.Supplier;

public class MappableRingBuffer implements AutoCloseable {
    private final GpuBuffer[] buffers = new GpuBuffer[3];
    private final int size;
    private int current;

    public MappableRingBuffer(Supplier<String> label, int usage, int size) {
        this.size = size;
        for (int i = 0; i < buffers.length; i++) buffers[i] = new GpuBuffer(label.get() + " #" + i, usage, size);
    }

    public int size() { return size; }
    public GpuBuffer currentBuffer() { return buffers[current]; }
    public void rotate() { current = (current + 1) % buffers.length; }
    @Override public void close() { for (GpuBuffer b : buffers) b.close(); }
}
