// Stand-in for Minecraft's ServerPlayerGameMode: a player's block attacks and mining steps.
package net.minecraft.server.level;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** A left click on a block face: the attack callbacks answer first, as on the host. */
    public InteractionResult handleBlockBreakAction(BlockPos pos, Direction face) {
        return AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face);
    }

    /** One mining step: the share of the block broken since destroyProgressStart (1 = broken). */
    public float incrementDestroyProgress(BlockState state, BlockPos pos, int destroyProgressStart) {
        float hardness = state.getBlock().properties().destroyTime();
        long ticks = player.level().getGameTime() - destroyProgressStart + 1;
        // Hardness -1 gives 1 here, 0 in Minecraft; tools are ignored.
        return hardness <= 0f ? 1f : ticks / (hardness * 30f);
    }
}
