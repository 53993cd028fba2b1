/*
 * Holds one block's damage log, persists it as a base64 string and mirrors it to clients.
 * recordEvent appends, marks the entity dirty and, on the server, requests a block update. The
 * update packet carries what saveAdditional writes, and on the client loadAdditional replaces the
 * log and marks the render section for rebuilding.
 */
package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;
import com.zentarix.damage.DamageLogCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ZentaRixBlockEntity extends BlockEntity {

    private static final String KEY_LOG = "log";
    /**
     * Used for both the fresh log and decoding, so loaded logs keep the same capacity.
     */
    private static final int LOG_CAPACITY = 512;

    private DamageEventLog log = new DamageEventLog(LOG_CAPACITY);

    public ZentaRixBlockEntity(BlockPos pos, BlockState state) {
        super(ZentaRixMod.GLASS_DAMAGE_BE, pos, state);
    }

    public DamageEventLog log() { return log; }

    public void recordEvent(DamageEvent event) {
        log.append(event);
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Flag 2 sends the change to clients, who receive getUpdatePacket's data.
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
        // Writes what saveAdditional writes, so clients get the encoded log.
        return saveCustomOnly(lookup);
    }

    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        // An empty, unshattered log writes no key, and loadAdditional then keeps the current log
        // instead of resetting it.
        if (log.size() > 0 || log.isShattered()) {
            out.store(KEY_LOG, ExtraCodecs.BASE64_STRING, DamageLogCodec.encode(log));
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        in.read(KEY_LOG, ExtraCodecs.BASE64_STRING).ifPresent(bytes -> {
            log = DamageLogCodec.decode(bytes, LOG_CAPACITY);
        });
        if (level != null && level.isClientSide()) {
            // Shifting by 4 gives 16-block section indices, flooring negatives: x=-1 maps to -1,
            // x=35 to 2.
            BlockPos pos = getBlockPos();
            net.minecraft.client.Minecraft.getInstance()
                    .levelRenderer.setSectionDirty(
                            pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
        }
    }
}
