package com.zentarix.state;

import com.zentarix.damage.DamageEvent;
import com.zentarix.net.BlockPos;
import com.zentarix.render.ChunkKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of {@link ChunkKey} to {@link ChunkDamageState}. Owns chunk eviction on
 * unload but otherwise is a thin registry over the per-chunk state.
 */
public final class WorldDamageState {
    private final Map<ChunkKey, ChunkDamageState> chunks = new HashMap<>();

    public synchronized ChunkDamageState getOrCreate(ChunkKey key) {
        return chunks.computeIfAbsent(key, ChunkDamageState::new);
    }

    public synchronized ChunkDamageState get(ChunkKey key) {
        return chunks.get(key);
    }

    public synchronized void unload(ChunkKey key) {
        chunks.remove(key);
    }

    public synchronized void clear() {
        chunks.clear();
    }

    public synchronized int loadedChunks() {
        return chunks.size();
    }

    /** Apply an event to the block at {@code pos}; creates the chunk if missing. */
    public synchronized void applyEvent(BlockPos pos, DamageEvent event) {
        // The chunk is chosen from the block's own coordinates, so events always land in the chunk
        // containing the block.
        ChunkKey key = ChunkKey.ofBlock(pos.x(), pos.y(), pos.z());
        // Runs while holding the world lock and then takes the chunk lock; code that takes both
        // should keep this order.
        getOrCreate(key).applyEvent(pos, event);
    }

    public synchronized List<ChunkDamageState.Snapshot> takeDirtySnapshots() {
        List<ChunkDamageState.Snapshot> out = new ArrayList<>();
        for (ChunkDamageState c : chunks.values()) {
            // Clean chunks are skipped, so an unchanged chunk yields no snapshot and is not
            // uploaded again.
            if (c.isDirty()) out.add(c.takeDirtySnapshot());
        }
        return out;
    }

    public synchronized Collection<ChunkDamageState> chunks() {
        // A copy, so callers can iterate without holding the lock while chunks are loaded or
        // unloaded.
        return new ArrayList<>(chunks.values());
    }
}
