/*
 * Test double for ShaderBridge that appends one Call per API method to an in-order list and keeps
 * a map of live handles keyed by id. Allocation adds a handle and free removes it, so an upload
 * must come after its allocate and before its free. Live handles survive clear(), so leaks can be
 * checked across several frames.
 */
package com.zentarix.render;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge that records every API call for assertion, and tracks live
 * buffer handles so uploads to or frees of unknown handles fail.
 */
public final class RecordingBridge implements ShaderBridge {

    public enum CallKind {
        ALLOCATE, UPLOAD, FREE, FRAME_UNIFORMS, REGISTER_PROGRAM, BEGIN_PASS, END_PASS,
    }

    /**
     * sizeBytes is the requested capacity for ALLOCATE, the remaining bytes for UPLOAD, and 0 for
     * every other kind; arg is null for the two pass markers.
     */
    public record Call(CallKind kind, Object arg, int sizeBytes) {}

    private final List<Call> calls = new ArrayList<>();
    private final Map<Long, DamageBufferHandle> live = new HashMap<>();
    /**
     * Ids start at 1 and rise by one per allocation, so the first two handles get ids 1 and 2.
     */
    private long nextId = 1L;
    private final BridgeCapabilities caps;
    private final boolean available;

    /**
     * 1 << 20 allows per-chunk buffers of up to 1,048,576 bytes.
     */
    public RecordingBridge() { this(true, new BridgeCapabilities(true, true, true, 1 << 20, "recording")); }

    public RecordingBridge(boolean available, BridgeCapabilities caps) {
        this.available = available;
        this.caps = caps;
    }

    /**
     * Returns the internal list itself, so calls made later also show up in a list obtained
     * earlier.
     */
    public List<Call> calls() { return calls; }
    public Map<Long, DamageBufferHandle> liveBuffers() { return live; }
    /** Drain the recorded call list (live buffers are kept). */
    public void clear() { calls.clear(); }

    @Override public boolean isAvailable() { return available; }
    @Override public BridgeCapabilities capabilities() { return caps; }

    @Override
    public DamageBufferHandle allocateDamageBuffer(ChunkKey key, int initialCapacity) {
        DamageBufferHandle h = new DamageBufferHandle(key, nextId++, initialCapacity);
        live.put(h.id, h);
        calls.add(new Call(CallKind.ALLOCATE, h, initialCapacity));
        return h;
    }

    @Override
    public void uploadDamageBuffer(DamageBufferHandle handle, ByteBuffer data) {
        if (!live.containsKey(handle.id))
            throw new IllegalStateException("upload to freed/unknown handle " + handle.id);
        // remaining() gives the size without moving the buffer's position; a buffer at position 4
        // with limit 20 records 16.
        calls.add(new Call(CallKind.UPLOAD, handle, data.remaining()));
    }

    @Override
    public void freeDamageBuffer(DamageBufferHandle handle) {
        // A null from remove covers both a second free and an id that was never allocated.
        if (live.remove(handle.id) == null)
            throw new IllegalStateException("double-free of handle " + handle.id);
        calls.add(new Call(CallKind.FREE, handle, 0));
    }

    @Override
    public void setFrameUniforms(FrameUniforms u) {
        calls.add(new Call(CallKind.FRAME_UNIFORMS, u, 0));
    }

    @Override
    public void registerProgram(ProgramSpec spec) {
        calls.add(new Call(CallKind.REGISTER_PROGRAM, spec, 0));
    }

    @Override public void beginDamagedGlassPass() { calls.add(new Call(CallKind.BEGIN_PASS, null, 0)); }
    @Override public void endDamagedGlassPass() { calls.add(new Call(CallKind.END_PASS, null, 0)); }
}
