/*
 * Turns server-side hits on damageable glass into recorded damage events, client broadcasts and
 * sounds. inject derives a seed from world seed, position and tick, records the event, and sends
 * it to tracking players when no ZentaRixBlockEntity is present. It then plays a sound and may
 * chain an automatic shatter that sends shard particles and removes the block. invalidate pushes a
 * clearing event, and static helpers map world hits, faces and projectiles to event inputs.
 */
package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;
import com.zentarix.damage.EventSeeds;
import com.zentarix.damage.Vec3f;
import com.zentarix.net.DamageEventPacket;
import com.zentarix.net.ShatterEventPacket;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.ThrownTrident;
import net.minecraft.world.entity.projectile.hurtingprojectile.AbstractHurtingProjectile;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEgg;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.phys.Vec3;

public final class DamageInjector {

    /** Crack energy threshold above which a shatter fires automatically. */
    public static final float SHATTER_THRESHOLD = 800f;

    private DamageInjector() {}

    /**
     * Nothing happens unless GlassLogs.isDamageable accepts pos. The log's accumulated crack
     * energy, not this hit's energy alone, decides auto-shatter, and an explicit SHATTER never
     * chains a second one.
     */
    public static void inject(ServerLevel level, BlockPos pos, DamageEvent.Type type,
                              Vec3 hitPoint, Vec3f normal, float energy, float sharpness) {
        if (!GlassLogs.isDamageable(level, pos)) return;

        long tick = level.getGameTime();
        // Both seed functions depend only on world seed, block coordinates and tick, so an
        // identical hit at the same tick repeats its seed.
        long seed = (type == DamageEvent.Type.SHATTER)
                ? EventSeeds.forShatter(level.getSeed(), pos.getX(), pos.getY(), pos.getZ(), tick)
                : EventSeeds.forEvent(level.getSeed(),  pos.getX(), pos.getY(), pos.getZ(), tick);

        Vec3f point = toBlockLocal(hitPoint, pos);

        // Capture the shatter state before recording so we know whether this hit is the one that shatters.
        DamageEventLog log = GlassLogs.getOrCreate(level, pos);
        boolean wasShattered = log.isShattered();

        DamageEvent event = new DamageEvent(tick, type, point, normal, energy, sharpness, seed);
        GlassLogs.recordEvent(level, pos, event);

        broadcastIfNoBlockEntity(level, pos, event);

        // Impact/shatter sounds.
        playSoundForEvent(level, pos, type, energy);

        // Auto-shatter: fire once when cumulative energy crosses the threshold.
        // Skip for explicit SHATTER events.
        if (type != DamageEvent.Type.SHATTER && !wasShattered
                && log.live().crackEnergy >= SHATTER_THRESHOLD) {
            // Same arguments as an explicit SHATTER at this block and tick, so both paths yield
            // the same shatter seed.
            long shatterSeed = EventSeeds.forShatter(level.getSeed(), pos.getX(), pos.getY(), pos.getZ(), tick);
            DamageEvent shatterEvent = new DamageEvent(tick, DamageEvent.Type.SHATTER, point, normal, 0f, sharpness, shatterSeed);
            GlassLogs.recordEvent(level, pos, shatterEvent);
            broadcastIfNoBlockEntity(level, pos, shatterEvent);

            playSoundForEvent(level, pos, DamageEvent.Type.SHATTER, energy);

            // Broadcast the ShatterEventPayload for client-side shard particles.
            Vec3f impactVel = new Vec3f(-normal.x() * 4f, -normal.y() * 4f, -normal.z() * 4f);
            // Shard velocity is the face normal reversed and scaled by 4, e.g. normal (0,1,0)
            // gives (0,-4,0). The packet carries the triggering hit's energy, not the accumulated
            // crack energy.
            ShatterEventPacket shatterPacket = new ShatterEventPacket(
                    new com.zentarix.net.BlockPos(pos.getX(), pos.getY(), pos.getZ()),
                    point, impactVel, energy,
                    (byte) 0, (byte) 0, shatterSeed);
            ZentaRixMod.ShatterEventPayload payload =
                    new ZentaRixMod.ShatterEventPayload(shatterPacket);
            for (ServerPlayer p : PlayerLookup.tracking(level, pos)) {
                ServerPlayNetworking.send(p, payload);
            }

            // Destroy the block server-side (no drops).
            level.destroyBlock(pos, false, null, 512);
        }
    }

    /** Play an impact or shatter sound at pos for the given event type. */
    private static void playSoundForEvent(ServerLevel level, BlockPos pos,
                                           DamageEvent.Type type, float energy) {
        // Each jitter term is nextFloat()-0.5, in [-0.5,0.5), so pitch varies by at most ±0.05 for
        // SHATTER and IMPACT and ±0.10 for SCRATCH.
        switch (type) {
            case SHATTER -> level.playSound(null, pos,
                    SoundEvents.GLASS_BREAK, SoundSource.BLOCKS,
                    1.0f, 0.85f + (level.getRandom().nextFloat() - 0.5f) * 0.10f);
            case IMPACT -> {
                // Volume grows with energy and caps at 1: energy 50 gives 0.35+0.25=0.6, and 130
                // or more gives 1.0.
                float vol = Math.min(1.0f, 0.35f + energy / 200.0f);
                // Harder hits sound lower by up to 0.5: energy 100 gives 1.4-0.25=1.15 before
                // jitter, and 200 or more bottoms out at 0.9.
                float pitch = 1.4f - Math.min(0.5f, energy / 400.0f)
                        + (level.getRandom().nextFloat() - 0.5f) * 0.10f;
                level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, vol, pitch);
            }
            case SCRATCH -> level.playSound(null, pos,
                    SoundEvents.GLASS_STEP, SoundSource.BLOCKS,
                    0.30f, 1.5f + (level.getRandom().nextFloat() - 0.5f) * 0.20f);
        }
    }

    /**
     * Acts only when GlassLogs.invalidate returns true. Clients treat any SHATTER-typed damage
     * packet as a clear of the block's stored events, so this event's centre point, up normal and
     * zero values carry no damage. It is sent whether or not a block entity exists.
     */
    public static void invalidate(ServerLevel level, BlockPos pos) {
        if (!GlassLogs.invalidate(level, pos)) return;
        DamageEvent clear = new DamageEvent(
                level.getGameTime(),
                DamageEvent.Type.SHATTER,
                new Vec3f(0.5f, 0.5f, 0.5f),
                new Vec3f(0f, 1f, 0f),
                0f, 0f, 0L);
        DamageEventPacket packet = new DamageEventPacket(
                new com.zentarix.net.BlockPos(pos.getX(), pos.getY(), pos.getZ()),
                clear);
        ZentaRixMod.DamageEventPayload payload = new ZentaRixMod.DamageEventPayload(packet);
        for (ServerPlayer p : PlayerLookup.tracking(level, pos)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /** Send the update packet directly when no BE exists to host the normal broadcast path. */
    static void broadcastIfNoBlockEntity(ServerLevel level, BlockPos pos,
                                                  DamageEvent event) {
        // A ZentaRixBlockEntity syncs its log through sendBlockUpdated in its own recordEvent, so
        // no packet is sent here for it.
        if (level.getBlockEntity(pos) instanceof ZentaRixBlockEntity) return;
        DamageEventPacket packet = new DamageEventPacket(
                new com.zentarix.net.BlockPos(pos.getX(), pos.getY(), pos.getZ()),
                event);
        ZentaRixMod.DamageEventPayload payload = new ZentaRixMod.DamageEventPayload(packet);
        for (ServerPlayer p : PlayerLookup.tracking(level, pos)) {
            ServerPlayNetworking.send(p, payload);
        }
    }

    /**
     * Subtracts the block's minimum corner and clamps each axis to [0,1]. Example: world (10.25,
     * 64.0, -3.5) at pos (10, 64, -4) gives (0.25, 0, 0.5); an x of 11.2 gives 1.2, clamped to 1.
     */
    public static Vec3f toBlockLocal(Vec3 world, BlockPos pos) {
        float x = (float) (world.x - pos.getX());
        float y = (float) (world.y - pos.getY());
        float z = (float) (world.z - pos.getZ());
        return new Vec3f(clamp01(x), clamp01(y), clamp01(z));
    }

    public static Vec3f directionToNormal(Direction d) {
        return new Vec3f(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    public static float projectileMass(Projectile p) {
        // ThrownTrident extends AbstractArrow, so it must be tested first or tridents would get
        // the arrow mass 120. Unlisted projectiles get 8.
        if (p instanceof ThrownTrident) return 300f;
        if (p instanceof AbstractArrow) return 120f;
        if (p instanceof AbstractHurtingProjectile) return 500f;
        if (p instanceof Snowball) return 4f;
        if (p instanceof ThrownEgg) return 4f;
        if (p instanceof ThrownEnderpearl) return 25f;
        return 8f;
    }

    /**
     * Same type order as projectileMass; unlisted projectiles get 0.5.
     */
    public static float projectileSharpness(Projectile p) {
        if (p instanceof ThrownTrident) return 0.9f;
        if (p instanceof AbstractArrow) return 0.9f;
        if (p instanceof AbstractHurtingProjectile) return 0.5f;
        if (p instanceof Snowball) return 0.2f;
        if (p instanceof ThrownEgg) return 0.2f;
        if (p instanceof ThrownEnderpearl) return 0.2f;
        return 0.5f;
    }

    private static float clamp01(float v) {
        // NaN fails both comparisons and passes through unchanged.
        return v < 0f ? 0f : (v > 1f ? 1f : v);
    }
}
