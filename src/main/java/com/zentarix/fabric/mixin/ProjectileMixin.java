/*
 * On the server, turns a projectile's block hit into an IMPACT damage event before vanilla hit
 * handling runs. Energy is 0.5·mass·v² from DamageInjector's mass and the per-tick delta movement;
 * the hit face gives the normal, and DamageInjector supplies sharpness.
 */
package com.zentarix.fabric.mixin;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.Vec3f;
import com.zentarix.fabric.DamageInjector;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-side: when a projectile hits a block, inject an impact damage event whose energy
 * comes from the projectile's mass and velocity.
 */
@Mixin(Projectile.class)
public abstract class ProjectileMixin {

    @Inject(method = "onHitBlock", at = @At("HEAD"))
    private void zentarix$onHitBlock(BlockHitResult hit, CallbackInfo ci) {
        Projectile self = (Projectile) (Object) this;
        // Client-side hits return before any damage is computed, so only the server injects
        // events.
        if (self.level().isClientSide()) {
            return;
        }
        if (!(self.level() instanceof ServerLevel sl)) {
            return;
        }
        BlockPos pos = hit.getBlockPos();
        Vec3 vel = self.getDeltaMovement();
        // Squared speed in blocks per tick; e.g. delta (0.3, -0.4, 0) gives v2 = 0.25, and mass 2
        // then gives energy 0.5·2·0.25 = 0.25.
        float v2 = (float) (vel.x * vel.x + vel.y * vel.y + vel.z * vel.z);
        float mass = DamageInjector.projectileMass(self);
        float energy = 0.5f * mass * v2;
        float sharpness = DamageInjector.projectileSharpness(self);
        Vec3f normal = DamageInjector.directionToNormal(hit.getDirection());
        DamageInjector.inject(sl, pos, DamageEvent.Type.IMPACT, hit.getLocation(), normal, energy, sharpness);
    }
}
