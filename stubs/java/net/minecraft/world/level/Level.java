// Stand-in for Minecraft's Level: loaded chunks (-8..7 on x and z, y from -64 to 319), block
// states and entities, game time and Fabric attachments.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public abstract class Level {
    public static final int MIN_Y = -64, MAX_Y = 320, CHUNK_RADIUS = 8;

    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();
    private final boolean clientSide;
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
        // Loads a fixed 16 by 16 grid of chunks up front, where Minecraft loads chunks on demand.
        for (int cx = -CHUNK_RADIUS; cx < CHUNK_RADIUS; cx++) {
            for (int cz = -CHUNK_RADIUS; cz < CHUNK_RADIUS; cz++) {
                chunks.put(chunkKey(cx, cz), new LevelChunk(this));
            }
        }
    }

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }

    public boolean isClientSide() { return clientSide; }

    /**
     * Checks only a fixed y range, while Minecraft also checks horizontal limits and takes the
     * height from the dimension.
     */
    public boolean isInWorldBounds(BlockPos pos) { return pos.getY() >= MIN_Y && pos.getY() < MAX_Y; }

    public boolean hasChunkAt(BlockPos pos) { return getChunkAt(pos) != null; }

    public LevelChunk getChunkAt(BlockPos pos) { return chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4)); }

    public Iterable<LevelChunk> chunks() { return chunks.values(); }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk == null || !isInWorldBounds(pos) ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /** Sets a block through its chunk; false when nothing changed or the position is not loaded. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are passed on but never read, so there are no neighbour updates or client sync
        // as in Minecraft.
        LevelChunk chunk = getChunkAt(pos);
        if (chunk == null || !isInWorldBounds(pos)) return false;
        BlockState old = chunk.setBlockState(pos, state, flags);
        if (old == null) return false;
        onBlockChanged(pos.immutable(), old, state);
        return true;
    }

    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState state) {}

    /**
     * An empty body here; in Minecraft this notifies listeners and clients of the change.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public long getGameTime() { return gameTime; }

    public void tick() { gameTime++; }

    @SuppressWarnings("unchecked")
    public <A> A getAttached(AttachmentType<A> type) { return (A) attachments.get(type); }

    @SuppressWarnings("unchecked")
    public <A> A getAttachedOrCreate(AttachmentType<A> type, Supplier<A> initializer) {
        return (A) attachments.computeIfAbsent(type, t -> initializer.get());
    }

    public <A> void setAttached(AttachmentType<A> type, A value) { attachments.put(type, value); }

    public Map<AttachmentType<?>, Object> attachments() { return new HashMap<>(attachments); }
}
