package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lookup helper that funnels "where do damage events for this block
 * live?" through a single place. BlockEntity-host blocks return the
 * BE-attached {@link DamageEventLog}; other blocks use the level-attached
 * {@link ZentaRixMod#STORE_ATTACHMENT ZentaRixStore}.
 *
 * <p>All methods require a {@link ServerLevel}.
 */
public final class GlassLogs {

    private GlassLogs() {}

    /** Tag id used to flag non-BE blocks as damageable. */
    public static final TagKey<Block> DAMAGEABLE = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath(ZentaRixMod.NAMESPACE, "damageable"));

    /** True iff the block at {@code pos} should participate in the damage system. */
    public static boolean isDamageable(ServerLevel level, BlockPos pos) {
        // Air is rejected first, so a block that has been broken never counts as damageable.
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // A tagged block counts even without a block entity; its log then lives in the level
        // store.
        if (state.is(DAMAGEABLE)) return true;
        return level.getBlockEntity(pos) instanceof ZentaRixBlockEntity;
    }

    /**
     * ServerLevel-bound read/write of a block's log, falling back to the
     * level-attached store. Never null — if no log exists yet, one is
     * created in the store.
     */
    public static DamageEventLog getOrCreate(ServerLevel level, BlockPos pos) {
        // A ZentaRixBlockEntity at pos always takes precedence over any store entry for the
        // same position.
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ZentaRixBlockEntity gbe) {
            return gbe.log();
        }
        // Creates the level attachment on first use, so it only exists in levels where a
        // store-backed log has been requested.
        ZentaRixStore store = level.getAttachedOrCreate(
                ZentaRixMod.STORE_ATTACHMENT, ZentaRixStore::new);
        return store.getOrCreate(pos);
    }

    /** Returns the existing log for {@code pos}, or null if none. */
    public static DamageEventLog get(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ZentaRixBlockEntity gbe) {
            return gbe.log();
        }
        // Read-only lookup: never creates the attachment or a log.
        ZentaRixStore store = level.getAttached(ZentaRixMod.STORE_ATTACHMENT);
        return store == null ? null : store.get(pos);
    }

    /** Record an event, dispatching to the right storage path. */
    public static void recordEvent(ServerLevel level, BlockPos pos, DamageEvent event) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof ZentaRixBlockEntity gbe) {
            gbe.recordEvent(event);
            return;
        }
        ZentaRixStore store = level.getAttachedOrCreate(
                ZentaRixMod.STORE_ATTACHMENT, ZentaRixStore::new);
        store.recordEvent(pos, event);
    }

    /** Drop the store-backed log for {@code pos}; true if one existed. */
    public static boolean invalidate(ServerLevel level, BlockPos pos) {
        // Only the level store is touched; a log held by a block entity is left as it is.
        ZentaRixStore store = level.getAttached(ZentaRixMod.STORE_ATTACHMENT);
        if (store == null) return false;
        if (store.get(pos) == null) return false;
        store.remove(pos);
        return true;
    }
}
