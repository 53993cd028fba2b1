// Stand-in for Blaze3D's GpuBuffer: a labelled buffer whose bytes are kept in direct (native-order) memory.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public final String label;
    public final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    public long size() { return data.capacity(); }
    public boolean isClosed() { return closed; }
    @Override public void close() { closed = true; }

    public GpuBufferSlice slice(long offset, long length) {
        if (offset < 0 || length < 0 || offset + length > size())
            throw new IndexOutOfBoundsException("slice " + offset + "+" + length + " of " + size() + "-byte buffer " + label);
        return new GpuBufferSlice(this, offset, length);
    }

    /** Stand-in only: a native-order view of all the kept bytes (position 0, limit size()); refused once closed. */
    public ByteBuffer contents() {
        if (closed) throw new IllegalStateException("buffer " + label + " is closed");
        return data.duplicate().order(ByteOrder.nativeOrder());
    }

    /** A mapping of one slice; data() writes straight into the buffer's bytes. */
    public static class MappedView implements AutoCloseable {
        private final GpuBufferSlice slice;
        private boolean open = true;

        public MappedView(GpuBufferSlice slice) {
            this.slice = slice;
            slice.buffer().contents(); // refuses a closed buffer
        }

        public ByteBuffer data() {
            if (!open) throw new IllegalStateException("mapping of " + slice.buffer().label + " is closed");
            return slice.buffer().contents().slice((int) slice.offset(), (int) slice.length()).order(ByteOrder.nativeOrder());
        }

        @Override public void close() { open = false; }
    }
}
