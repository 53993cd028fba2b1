// Stand-in for Blaze3D's ByteBufferBuilder: a growable direct-memory arena; handed-out results keep
// their bytes, and the arena starts over once every result has been released.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteBufferBuilder implements AutoCloseable {
    private ByteBuffer memory;
    private int used, open;

    public ByteBufferBuilder(int capacity) { memory = ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder()); }

    /** Reserves bytes at the end (growing the memory when needed) and returns their offset in memory(). */
    int reserve(int bytes) {
        if (used + bytes > memory.capacity()) {
            ByteBuffer grown = ByteBuffer.allocateDirect(Math.max(memory.capacity() * 2, used + bytes)).order(ByteOrder.nativeOrder());
            memory = grown.put(0, memory, 0, used);
        }
        used += bytes;
        return used - bytes;
    }

    ByteBuffer memory() { return memory; }

    /** Hands out the bytes from offset to the end as a result, kept until release(). */
    ByteBuffer take(int from) {
        open++;
        return memory.slice(from, used - from).order(ByteOrder.nativeOrder());
    }

    void release() { if (--open == 0) used = 0; }

    /**
     * This close frees nothing, whereas Blaze3D's close frees the native memory.
     */
    @Override public void close() {}
}
