package com.zentarix.fabric;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Glass block that attaches a ZentaRixBlockEntity to every placed instance, giving each one its
 * own damage log.
 */
public class DamageableGlassBlock extends TransparentBlock implements EntityBlock {

    public DamageableGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ZentaRixBlockEntity(pos, state);
    }
}
