package com.zentarix.fabric.mixin;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.Vec3f;
import com.zentarix.fabric.DamageInjector;
import com.zentarix.fabric.GlassLogs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the server-side mining step so that mining a damageable block injects a scratch on
 * every call, and a heavier impact event on every fourth call.
 *
 * <p>Targets {@code ServerPlayerGameMode#incrementDestroyProgress}.</p>
 */
@Mixin(ServerPlayerGameMode.class)
public abstract class ServerPlayerGameModeMixin {

    @Shadow @Final protected ServerPlayer player;

    /**
     * One counter per game-mode instance, so per player; it persists across blocks and is never
     * reset, so the fourth-call impact can land on the first tick of a new block.
     */
    private int zentarix$tickCounter = 0;

    @Inject(method = "incrementDestroyProgress", at = @At("HEAD"))
    private void zentarix$onMiningTick(
        BlockState state,
        BlockPos pos,
        int destroyProgressStart,
        CallbackInfoReturnable<Float> cir
    ) {
        if (!(player.level() instanceof ServerLevel sl)) {
            return;
        }
        // Non-damageable blocks return before the counter moves, so only ticks on damageable
        // blocks are counted.
        if (!GlassLogs.isDamageable(sl, pos)) {
            return;
        }
        // Incremented before the modulo test, so impacts come on the 4th, 8th and later counted
        // ticks.
        zentarix$tickCounter++;
        // Approximate the contact point at the block centre.
        Vec3 hit = new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        // Light scratch each tick while mining.
        DamageInjector.inject(
            sl, pos, DamageEvent.Type.SCRATCH,
            hit, new Vec3f(0f, 1f, 0f),
            0.3f, 0.8f
        );
        // Every fourth tick, add a heavier impact scaled by attack damage.
        if (zentarix$tickCounter % 4 == 0) {
            double attackDamage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // Energy is twice attack damage with a floor of 8; damage 1 gives 8, damage 7 gives
            // 14.
            float energy = Math.max(8f, (float) (attackDamage * 2.0D));
            DamageInjector.inject(
                sl, pos, DamageEvent.Type.IMPACT,
                hit, new Vec3f(0f, 1f, 0f),
                energy, 0.6f
            );
        }
    }
}
