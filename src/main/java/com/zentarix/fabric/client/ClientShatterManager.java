/*
 * Keeps one client-wide shard simulator that is fed by shatter packets and advanced once per
 * client tick. Each packet is rebuilt into a pattern by a local generator from its impact data and
 * seed, then spawned at the packet's position. The tick handler steps the simulator with a world
 * query that reads solid blocks from the current level, and empties it when no level is loaded.
 */
package com.zentarix.fabric.client;

import com.zentarix.damage.CrackGraph;
import com.zentarix.damage.ShardSimulator;
import com.zentarix.damage.ShatterGenerator;
import com.zentarix.damage.ShatterPattern;
import com.zentarix.damage.WorldQuery;
import com.zentarix.net.ShatterEventPacket;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;

/**
 * Client-side shard simulator. Handles {@link ShatterEventPacket}s and
 * steps the {@link ShardSimulator} every tick. Rendered later by the
 * {@link ShardRenderer} hooked into {@code BEFORE_TRANSLUCENT_TERRAIN}.
 */
public final class ClientShatterManager {

    private static final ClientShatterManager INSTANCE = new ClientShatterManager();

    public static ClientShatterManager get() {
        return INSTANCE;
    }

    private final ShardSimulator simulator;

    public ShardSimulator simulator() {
        return simulator;
    }

    private final ShatterGenerator generator = new ShatterGenerator();

    private ClientShatterManager() {
        // The params are filled in before the simulator is constructed from them.
        ShardSimulator.Params p = new ShardSimulator.Params();
        p.lifetimeS = 30.0f;
        this.simulator = new ShardSimulator(p);
    }

    public void init() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            ClientLevel level = client.level;
            // With no level there is nothing to collide against, so live shards are dropped rather
            // than carried into the next world.
            if (level == null) { simulator.clear(); return; }
            // 0.05 is one tick at 20 ticks per second, and a fresh query is built each tick so it
            // always reads the level current at that moment.
            simulator.tick(0.05f, makeQuery(level));
        });
    }

    public void onShatterPacket(ShatterEventPacket packet) {
        // The ordinal is clamped into range, so a bad value picks the first or last kind instead
        // of throwing; for example, -3 gives the first kind.
        ShatterGenerator.Kind kind = ShatterGenerator.Kind.values()[
                Math.max(0, Math.min(ShatterGenerator.Kind.values().length - 1, packet.kindOrdinal()))];
        // Each packet gets its own empty graph for the generator to fill.
        CrackGraph graph = new CrackGraph();
        ShatterPattern pattern = generator.generate(graph,
                packet.impactPoint(), packet.impactVelocity(), packet.impactEnergy(),
                kind, packet.materialId(), packet.seed());
        simulator.spawnPattern(pattern, packet.pos().x(), packet.pos().y(), packet.pos().z());
    }

    private static WorldQuery makeQuery(final ClientLevel level) {
        return new WorldQuery() {
            @Override
            public boolean isSolid(int x, int y, int z) {
                BlockPos bp = new BlockPos(x, y, z);
                // Solid means the block state blocks motion, so blocks without collision let
                // shards pass through.
                return level.getBlockState(bp).blocksMotion();
            }
        };
    }
}
