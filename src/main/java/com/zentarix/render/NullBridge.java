package com.zentarix.render;

import java.nio.ByteBuffer;

/**
 * No-op bridge. Accepts every call, returns fresh zero-capacity handles
 * and reports no capabilities.
 */
public final class NullBridge implements ShaderBridge {
    private long nextId = 1L;

    /**
     * This always returns false, so detect() never picks a NullBridge from the factory list. It
     * only reaches one through its own final fallback.
     */
    @Override public boolean isAvailable() { return false; }
    @Override public BridgeCapabilities capabilities() { return BridgeCapabilities.NULL; }
    @Override public DamageBufferHandle allocateDamageBuffer(ChunkKey key, int initialCapacity) {
        // Ids still increase from 1 so that handles stay distinct, but capacity is always 0. The
        // counter is not synchronized.
        return new DamageBufferHandle(key, nextId++, 0);
    }
    @Override public void uploadDamageBuffer(DamageBufferHandle h, ByteBuffer data) { /* no-op */ }
    @Override public void freeDamageBuffer(DamageBufferHandle h) { /* no-op */ }
    @Override public void setFrameUniforms(FrameUniforms u) { /* no-op */ }
    @Override public void registerProgram(ProgramSpec spec) { /* no-op */ }
    @Override public void beginDamagedGlassPass() { /* no-op */ }
    @Override public void endDamagedGlassPass() { /* no-op */ }
}
