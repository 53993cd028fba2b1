package com.zentarix.render;

import java.nio.ByteBuffer;

/**
 * Renderer-agnostic seam between the damage rendering code and the
 * graphics backend.
 */
public sealed interface ShaderBridge permits NullBridge, RecordingBridge {

    /** True iff a real backend is wired up. NullBridge returns false. */
    boolean isAvailable();

    /** Capability descriptor of this backend. */
    BridgeCapabilities capabilities();

    /**
     * Allocate a per-chunk damage storage buffer of
     * {@code initialCapacity} bytes. NullBridge returns a handle with
     * capacity 0.
     */
    DamageBufferHandle allocateDamageBuffer(ChunkKey key, int initialCapacity);

    /**
     * Replace the contents of a previously-allocated buffer with the
     * remaining bytes of {@code data}.
     */
    void uploadDamageBuffer(DamageBufferHandle handle, ByteBuffer data);

    /** Release a previously-allocated buffer. */
    void freeDamageBuffer(DamageBufferHandle handle);

    /** Bind per-frame uniforms. NullBridge ignores. */
    void setFrameUniforms(FrameUniforms uniforms);

    /** Register a custom program. NullBridge ignores. */
    void registerProgram(ProgramSpec spec);

    /** Open the per-frame pass during which damage hulls render. */
    void beginDamagedGlassPass();

    /** Close the per-frame pass. */
    void endDamagedGlassPass();
}
