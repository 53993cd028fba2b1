// Stand-in for Minecraft's client: its level (null when not in a world), level renderer, models,
// ticks and frames, and the client side of the connection.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * In Minecraft, ClientPacketListener handles game packets, but here this client object takes block
 * entity packets itself. The join method copies the server's chunks and block entities directly
 * rather than receiving them over a connection.
 */
public class Minecraft implements ClientGamePacketListener {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public final LevelRenderer levelRenderer = new LevelRenderer();
    private final ModelManager modelManager = new ModelManager();
    private final RenderTarget mainRenderTarget = new RenderTarget();

    public static Minecraft getInstance() { return INSTANCE; }

    public RenderTarget getMainRenderTarget() { return mainRenderTarget; }

    public ModelManager getModelManager() { return modelManager; }

    /** Connects as player: the client level mirrors the server's blocks and block entities. */
    public void join(ServerLevel server, ServerPlayer player) {
        level = new ClientLevel();
        for (LevelChunk chunk : server.chunks()) {
            chunk.blockStates().forEach((pos, state) -> level.setBlock(pos, state, 3));
            chunk.blockEntities().values().forEach(be -> handleBlockEntityData(ClientboundBlockEntityDataPacket.create(be)));
        }
        player.client = this;
        System.out.println("[client] joined the world as " + player.name);
    }

    public void leave(ServerPlayer player) {
        player.client = null;
        level = null;
        System.out.println("[client] left the world");
    }

    public void tick() {
        if (level != null) level.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void renderFrame(Vec3 camera) {
        if (level != null) levelRenderer.renderFrame(level, modelManager, camera);
    }

    public void handleBlockUpdate(BlockPos pos, BlockState state) {
        if (level != null) level.setBlock(pos, state, 3);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        if (level == null) return;
        System.out.println("[client] received block entity data at " + packet.pos().toShortString() + ": " + packet.tag());
        BlockEntity be = level.getBlockEntity(packet.pos());
        if (be != null) be.loadCustomOnly(packet.tag());
    }
}
