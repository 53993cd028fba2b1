package com.zentarix.state;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;
import com.zentarix.net.BlockPos;
import com.zentarix.render.ChunkKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-render-chunk CPU damage state. Readers take a snapshot via
 * {@link #takeDirtySnapshot}; writers call {@link #applyEvent}. A coarse
 * {@code synchronized} lock guards the structure.
 */
public final class ChunkDamageState {
    public final ChunkKey key;
    private final Map<Long, DamageEventLog> blocks = new HashMap<>();
    private long cpuVersion = 0L;
    private long gpuVersion = 0L;

    public ChunkDamageState(ChunkKey key) {
        this.key = key;
    }

    /** Apply an event to a block. Thread safe. */
    public synchronized void applyEvent(BlockPos pos, DamageEvent event) {
        // Each block is keyed by its packed position, so a block gets one log and later events
        // append to it in arrival order.
        DamageEventLog log = blocks.computeIfAbsent(pos.packed(), k -> new DamageEventLog());
        log.append(event);
        // Every mutation bumps cpuVersion; isDirty compares it with gpuVersion, so a missed
        // increment would leave a change never rebuilt.
        cpuVersion++;
    }

    /** Install a prebuilt log for a block, replacing any existing one. */
    public synchronized void install(BlockPos pos, DamageEventLog log) {
        blocks.put(pos.packed(), log);
        cpuVersion++;
    }

    public synchronized void remove(BlockPos pos) {
        // Removing an absent block changes nothing, so the version is left alone and no rebuild is
        // scheduled.
        if (blocks.remove(pos.packed()) != null) cpuVersion++;
    }

    /** True when cpuVersion > gpuVersion. */
    public synchronized boolean isDirty() {
        return cpuVersion > gpuVersion;
    }

    public synchronized long cpuVersion() {
        return cpuVersion;
    }

    public synchronized long gpuVersion() {
        return gpuVersion;
    }

    public synchronized int blockCount() {
        return blocks.size();
    }

    /**
     * Build a shallow snapshot of damaged blocks for the rebuild worker. The
     * snapshot does not deep-copy each log; the worker MUST only read.
     */
    public synchronized Snapshot takeDirtySnapshot() {
        // Copy of references under lock; the logs themselves are shared.
        long ver = cpuVersion;
        List<Entry> entries = new ArrayList<>(blocks.size());
        for (Map.Entry<Long, DamageEventLog> e : blocks.entrySet()) {
            entries.add(new Entry(BlockPos.unpack(e.getKey()), e.getValue()));
        }
        // The version is read under the same lock as the copy, so it matches exactly the entries
        // in the snapshot.
        return new Snapshot(key, ver, entries);
    }

    public synchronized void markClean(long uploadedVersion) {
        // Stale or repeated uploads never move gpuVersion backwards.
        if (uploadedVersion > gpuVersion) {
            // Capped at cpuVersion so gpuVersion never runs ahead; if events arrived during the
            // rebuild, cpuVersion stays higher and the chunk remains dirty.
            this.gpuVersion = Math.min(uploadedVersion, cpuVersion);
        }
    }

    public record Entry(BlockPos pos, DamageEventLog log) {}

    public record Snapshot(ChunkKey key, long version, List<Entry> blocks) {
        public boolean isEmpty() { return blocks.isEmpty(); }
    }
}
