package com.zentarix.render;

/**
 * Per-chunk damage storage handle. Backend-opaque: {@link #id} is
 * meaningful only to the issuing bridge. {@link RecordingBridge} and
 * {@link NullBridge} treat it as a monotonic counter.
 *
 * <p>Capacity is in bytes.</p>
 */
public final class DamageBufferHandle {
    public final ChunkKey key;
    public final long id;
    public final int capacity;

    /**
     * No validation happens here. NullBridge hands out capacity 0 whatever size was requested.
     */
    public DamageBufferHandle(ChunkKey key, long id, int capacity) {
        this.key = key;
        this.id = id;
        this.capacity = capacity;
    }
}
