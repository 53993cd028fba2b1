// Stand-in for Minecraft's LevelChunk: one 16x16 column of block states and block entities.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    final Map<BlockPos, BlockState> states = new HashMap<>();
    final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public LevelChunk(Level level) { this.level = level; }

    public Level getLevel() { return level; }

    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Map<BlockPos, BlockState> blockStates() { return states; }

    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }

    /** Returns the previous state, or null when the state did not change. */
    public BlockState setBlockState(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so unlike Minecraft there are no shape updates, lighting or
        // heightmap changes.
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old.equals(state)) return null;
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        if (!old.is(state.getBlock())) {
            blockEntities.remove(pos);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                be.setLevel(level);
                blockEntities.put(pos, be);
            }
        }
        return old;
    }
}
