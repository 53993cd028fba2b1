/*
 * Holds one bounded damage event log per block position on this client, keyed by the position's
 * packed long form. Appending creates a log of capacity 512 on first use, and lookups return null
 * for positions never appended to or already removed.
 */
package com.zentarix.fabric.client;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Per-client store of {@link DamageEventLog}s.
 */
public final class ClientZentaRixStore {
    private static final int LOG_CAPACITY = 512;
    private static final ClientZentaRixStore INSTANCE = new ClientZentaRixStore();
    public static ClientZentaRixStore get() { return INSTANCE; }

    private final Map<Long, DamageEventLog> logs = new HashMap<>();

    private ClientZentaRixStore() {}

    public DamageEventLog get(BlockPos pos) {
        return logs.get(pos.asLong());
    }

    public void append(BlockPos pos, DamageEvent event) {
        logs.computeIfAbsent(pos.asLong(), k -> new DamageEventLog(LOG_CAPACITY)).append(event);
    }

    public void remove(BlockPos pos) {
        logs.remove(pos.asLong());
    }

    public void clear() { logs.clear(); }
}
