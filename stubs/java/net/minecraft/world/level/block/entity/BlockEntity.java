// Stand-in for Minecraft's BlockEntity: per-block data saved through ValueOutput/ValueInput.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    private final BlockPos worldPosition;
    private final BlockState blockState;
    protected Level level;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }

    /** Marks the data as changed; the stand-in saves whole levels on request, so nothing to flag. */
    public void setChanged() {}

    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }

    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) { return new CompoundTag(); }

    /**
     * The lookup argument is ignored, and no problem reporter is involved as in Minecraft.
     */
    public final CompoundTag saveCustomOnly(HolderLookup.Provider lookup) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(new ValueOutput(tag));
        return tag;
    }

    public final void loadCustomOnly(CompoundTag tag) {
        loadAdditional(new ValueInput(tag));
    }

    protected void saveAdditional(ValueOutput out) {}

    protected void loadAdditional(ValueInput in) {}
}
