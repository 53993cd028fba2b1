/*
 * On the server, drops recorded damage through DamageInjector when a chunk block change replaces a
 * DAMAGEABLE-tagged block with a different block that lacks the tag.
 */
package com.zentarix.fabric.mixin;

import com.zentarix.fabric.DamageInjector;
import com.zentarix.fabric.GlassLogs;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks block-state changes server-side so {@link DamageInjector} can drop recorded damage when
 * a damageable block is replaced by a non-damageable one.
 */
@Mixin(LevelChunk.class)
public abstract class LevelChunkMixin {
    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void zentarix$onSetBlockState(
        BlockPos pos,
        BlockState newState,
        int flags,
        CallbackInfoReturnable<BlockState> cir
    ) {
        // The value returned by setBlockState is the state that was there before; a null return
        // leaves damage untouched.
        BlockState oldState = cir.getReturnValue();
        if (oldState == null) return;
        // Same block with only property changes, such as a pane gaining an arm, keeps its damage.
        if (oldState.is(newState.getBlock())) return;
        if (!oldState.is(GlassLogs.DAMAGEABLE)) return;
        if (newState.is(GlassLogs.DAMAGEABLE)) return; // still glass-tagged

        if (((LevelChunk) (Object) this).getLevel() instanceof ServerLevel sl) {
            // The incoming pos may be a mutable instance the caller keeps reusing, so a fixed copy
            // is passed on.
            DamageInjector.invalidate(sl, pos.immutable());
        }
    }
}
