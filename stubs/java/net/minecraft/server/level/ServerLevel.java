// Stand-in for Minecraft's ServerLevel: seed, random, players, sounds (printed), block updates
// sent to connected clients, and the world's save and load to a folder.
package net.minecraft.server.level;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevel extends Level {
    private final long seed;
    private final RandomSource random;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(long seed) {
        super(false);
        this.seed = seed;
        this.random = RandomSource.create(seed);
    }

    public long getSeed() { return seed; }

    public RandomSource getRandom() { return random; }

    public List<ServerPlayer> players() { return players; }

    @Override
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState state) {
        System.out.println("[server] block " + pos.toShortString() + ": " + old + " -> " + state);
        for (ServerPlayer p : players) {
            if (p.client != null) p.client.handleBlockUpdate(pos, state);
        }
    }

    /** Sends the block entity's update packet, if it has one, to the connected clients. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The packet goes at once to every player with a client; Minecraft only marks the position
        // here and sends block entity data later, to the players tracking that chunk.
        BlockEntity be = getBlockEntity(pos);
        Packet<ClientGamePacketListener> packet = be == null ? null : be.getUpdatePacket();
        if (packet == null) return;
        for (ServerPlayer p : players) {
            if (p.client != null) packet.handle(p.client);
        }
    }

    public void playSound(Player source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        // Only prints the sound; Minecraft's ServerLevel sends sound packets to nearby players
        // instead.
        System.out.printf("[sound] %s at %s (%s, volume %.2f, pitch %.2f)%n",
                sound.location(), pos.toShortString(), category.name().toLowerCase(), volume, pitch);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropResources, Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        // Only prints and sets air; Minecraft's destroyBlock also plays the break effect and, with
        // dropResources, drops the block's items.
        System.out.println("[server] destroyed " + state + " at " + pos.toShortString() + (dropResources ? " with drops" : " without drops"));
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Writes blocks, block entity data and persistent attachments to dir/level.json. */
    public void save(Path dir) throws IOException {
        // The world goes to one JSON file here, where Minecraft stores chunks as NBT in region
        // files.
        JsonObject root = new JsonObject();
        root.addProperty("seed", seed);
        root.addProperty("gameTime", gameTime);
        JsonArray blocks = new JsonArray();
        JsonArray blockEntities = new JsonArray();
        for (LevelChunk chunk : chunks()) {
            chunk.blockStates().forEach((pos, state) -> {
                JsonObject b = new JsonObject();
                b.addProperty("pos", pos.asLong());
                b.addProperty("state", state.toString());
                blocks.add(b);
            });
            chunk.blockEntities().forEach((pos, be) -> {
                JsonObject b = new JsonObject();
                b.addProperty("pos", pos.asLong());
                b.add("data", be.saveCustomOnly(HolderLookup.Provider.EMPTY).json());
                blockEntities.add(b);
            });
        }
        root.add("blocks", blocks);
        root.add("blockEntities", blockEntities);
        JsonObject attached = new JsonObject();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments().entrySet()) {
            if (e.getKey().persistentCodec() != null) attached.add(e.getKey().identifier().toString(), encode(e.getKey(), e.getValue()));
        }
        root.add("attachments", attached);
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("level.json"), new GsonBuilder().setPrettyPrinting().create().toJson(root));
    }

    @SuppressWarnings("unchecked")
    private static <A> JsonElement encode(AttachmentType<A> type, Object value) {
        return type.persistentCodec().encode((A) value);
    }

    /** Reads dir/level.json into a fresh level. */
    public static ServerLevel load(Path dir) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(dir.resolve("level.json"))).getAsJsonObject();
        ServerLevel level = new ServerLevel(root.get("seed").getAsLong());
        level.gameTime = root.get("gameTime").getAsLong();
        for (JsonElement e : root.getAsJsonArray("blocks")) {
            JsonObject b = e.getAsJsonObject();
            level.setBlock(BlockPos.of(b.get("pos").getAsLong()), BlockState.parse(b.get("state").getAsString()), 2);
        }
        for (JsonElement e : root.getAsJsonArray("blockEntities")) {
            JsonObject b = e.getAsJsonObject();
            BlockEntity be = level.getBlockEntity(BlockPos.of(b.get("pos").getAsLong()));
            if (be != null) be.loadCustomOnly(new CompoundTag(b.getAsJsonObject("data")));
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("attachments").entrySet()) {
            AttachmentType<?> type = AttachmentRegistry.get(Identifier.parse(e.getKey()));
            if (type != null) attach(level, type, e.getValue());
        }
        return level;
    }

    private static <A> void attach(ServerLevel level, AttachmentType<A> type, JsonElement json) {
        level.setAttached(type, type.persistentCodec().decode(json));
    }
}
