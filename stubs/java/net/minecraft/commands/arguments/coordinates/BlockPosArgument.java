// Stand-in for Minecraft's BlockPosArgument: three integer coordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class BlockPosArgument {
    private BlockPosArgument() {}

    public static ArgumentType<BlockPos> blockPos() {
        // Only three plain integers are read, so relative (~) and local (^) coordinates, which
        // Minecraft's argument accepts, fail to parse here.
        return reader -> {
            int x = reader.readInt();
            reader.expectSpace();
            int y = reader.readInt();
            reader.expectSpace();
            return new BlockPos(x, y, reader.readInt());
        };
    }

    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> ctx, String name)
            throws CommandSyntaxException {
        BlockPos pos = ctx.getArgument(name, BlockPos.class);
        ServerLevel level = ctx.getSource().getLevel();
        if (!level.hasChunkAt(pos)) throw new CommandSyntaxException("That position is not loaded");
        if (!level.isInWorldBounds(pos)) throw new CommandSyntaxException("That position is out of this world!");
        return pos;
    }
}
