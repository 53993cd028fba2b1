// Stand-in for Fabric API's PlayerLookup: the players whose clients see a block.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Every player of the level with a connected client; the stand-in's view distance is the whole level. */
    public static Collection<ServerPlayer> tracking(ServerLevel level, BlockPos pos) {
        return level.players().stream().filter(p -> p.client != null).toList();
    }
}
