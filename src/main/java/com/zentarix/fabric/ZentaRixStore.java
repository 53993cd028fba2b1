/*
 * Keeps damage logs for damageable blocks that have no block entity, keyed by packed block
 * position. getOrCreate and recordEvent create a log with capacity LOG_CAPACITY on first use,
 * while get and remove never create one. CODEC turns the map into a list of position and
 * encoded-bytes entries, leaving out logs with no events that are not shattered. Decoding rebuilds
 * each log with the same capacity.
 */
package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;
import com.zentarix.damage.DamageLogCodec;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.ExtraCodecs;

/**
 * Level-attached store of {@link DamageEventLog}s for damageable blocks
 * that have no {@link ZentaRixBlockEntity}.
 *
 * <p>Stored as a {@link HashMap} keyed by {@link BlockPos#asLong()}.
 * Serialised via a {@link List}-of-{@link Entry} codec.
 */
public final class ZentaRixStore {

    /** Default per-block ring capacity. */
    private static final int LOG_CAPACITY = 512;

    /** packPos-long -> log. */
    private final Map<Long, DamageEventLog> logs = new HashMap<>();

    // ---- Codec ----------------------------------------------------------

    private record Entry(long packedPos, byte[] encoded) {
        /**
         * Each entry is saved as "p" for the packed position and "d" for the encoded log bytes,
         * written as a Base64 string.
         */
        static final Codec<Entry> CODEC =
                RecordCodecBuilder.create(instance -> instance.group(
                        Codec.LONG.fieldOf("p").forGetter(Entry::packedPos),
                        ExtraCodecs.BASE64_STRING.fieldOf("d").forGetter(Entry::encoded))
                    .apply(instance, Entry::new));
    }

    public static final Codec<ZentaRixStore> CODEC = Entry.CODEC
            .listOf()
            .xmap(ZentaRixStore::fromEntries, ZentaRixStore::toEntries);

    private static ZentaRixStore fromEntries(List<Entry> entries) {
        ZentaRixStore s = new ZentaRixStore();
        for (Entry e : entries) {
            // If the saved list has the same position twice, put keeps the later entry.
            s.logs.put(e.packedPos, DamageLogCodec.decode(e.encoded, LOG_CAPACITY));
        }
        return s;
    }

    private static List<Entry> toEntries(ZentaRixStore s) {
        List<Entry> out = new ArrayList<>(s.logs.size());
        for (Map.Entry<Long, DamageEventLog> e : s.logs.entrySet()) {
            DamageEventLog log = e.getValue();
            // Skip empty logs — on reload they would be re-materialised
            // by the next recordEvent anyway.
            if (log.size() == 0 && !log.isShattered()) continue;
            out.add(new Entry(e.getKey(), DamageLogCodec.encode(log)));
        }
        return out;
    }

    // ---- API ------------------------------------------------------------

    public DamageEventLog getOrCreate(BlockPos pos) {
        // BlockPos.asLong gives equal coordinates the same key, and the lambda runs only when no
        // log exists yet for that key.
        return logs.computeIfAbsent(pos.asLong(), k -> new DamageEventLog(LOG_CAPACITY));
    }

    public DamageEventLog get(BlockPos pos) {
        // Returns null if nothing was ever recorded here or the entry was removed.
        return logs.get(pos.asLong());
    }

    public void recordEvent(BlockPos pos, DamageEvent event) {
        getOrCreate(pos).append(event);
    }

    public void remove(BlockPos pos) {
        // Removing a position that has no log changes nothing.
        logs.remove(pos.asLong());
    }

    public int size() {
        return logs.size();
    }
}
