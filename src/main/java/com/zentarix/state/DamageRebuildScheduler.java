/*
 * Turns each dirty chunk snapshot into one GPU damage buffer and uploads it through the bridge.
 * rebuildAll takes the dirty snapshots from the world and rebuilds each one in turn. For each
 * block, pack replays its event log with the resolved profile's thickness. It then shifts the
 * resulting primitives into chunk-local space, builds a flat BVH over them, and packs both into
 * bytes. After upload, the chunk is marked clean at the snapshot's version. One ReplayEngine is
 * shared by every pack call on this scheduler.
 */
package com.zentarix.state;

import com.zentarix.damage.DamageBufferPacker;
import com.zentarix.damage.DamagePrimitive;
import com.zentarix.damage.FlatBvh;
import com.zentarix.damage.PrimitiveBuilder;
import com.zentarix.damage.ReplayEngine;
import com.zentarix.damage.Vec3f;
import com.zentarix.profile.DamageProfile;
import com.zentarix.profile.DamageProfiles;
import com.zentarix.render.ChunkKey;
import com.zentarix.render.DamageBufferHandle;
import com.zentarix.render.ShaderBridge;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds per-chunk GPU damage buffers from CPU snapshots and uploads them
 * through {@link ShaderBridge}.
 */
public final class DamageRebuildScheduler {
    /**
     * Maps a block's world coordinates to the profile id that is passed to DamageProfiles.get.
     */
    public interface ProfileResolver {
        String profileId(int blockX, int blockY, int blockZ);
    }

    /**
     * Ignores the coordinates, so every block uses the fallback profile.
     */
    public static final ProfileResolver DEFAULT_RESOLVER = (x, y, z) -> DamageProfiles.fallback().id();

    private final ShaderBridge bridge;
    private final ProfileResolver resolver;
    private final ReplayEngine replay = new ReplayEngine();

    public DamageRebuildScheduler(ShaderBridge bridge) {
        this(bridge, DEFAULT_RESOLVER);
    }

    public DamageRebuildScheduler(ShaderBridge bridge, ProfileResolver resolver) {
        this.bridge = bridge;
        this.resolver = resolver;
    }

    /**
     * Returns the chunk keys in the same order as the snapshots the world returned.
     */
    public List<ChunkKey> rebuildAll(WorldDamageState world) {
        List<ChunkDamageState.Snapshot> snapshots = world.takeDirtySnapshots();
        List<ChunkKey> processed = new ArrayList<>(snapshots.size());
        for (ChunkDamageState.Snapshot snap : snapshots) {
            rebuildOne(world, snap);
            processed.add(snap.key());
        }
        return processed;
    }

    public void rebuildOne(WorldDamageState world, ChunkDamageState.Snapshot snap) {
        ByteBuffer bytes = pack(snap);
        // The buffer is sized to the packed buffer's remaining bytes, and that same buffer is then
        // uploaded.
        DamageBufferHandle handle = bridge.allocateDamageBuffer(snap.key(), bytes.remaining());
        bridge.uploadDamageBuffer(handle, bytes);
        // If the chunk was unloaded after the snapshot was taken, nothing is marked. Events
        // applied after the snapshot raise cpuVersion above the snapshot version, so the chunk
        // stays dirty.
        ChunkDamageState chunk = world.get(snap.key());
        if (chunk != null) chunk.markClean(snap.version());
    }

    public ByteBuffer pack(ChunkDamageState.Snapshot snap) {
        List<DamagePrimitive> prims = new ArrayList<>();
        for (ChunkDamageState.Entry e : snap.blocks()) {
            DamageProfile profile = DamageProfiles.get(resolver.profileId(e.pos().x(), e.pos().y(), e.pos().z()));
            ReplayEngine.Result result = replay.replay(e.log(), profile.thickness());
            // Block position within its 16-block chunk.
            float offX = e.pos().x() & 0xF;
            // Masking with 0xF keeps offsets in the range 0..15 even for negative coordinates; for
            // example, -3 & 0xF is 13 and 37 & 0xF is 5.
            float offY = e.pos().y() & 0xF;
            float offZ = e.pos().z() & 0xF;
            for (DamagePrimitive p : PrimitiveBuilder.fromGraph(result.graph)) {
                prims.add(offsetPrimitive(p, offX, offY, offZ));
            }
            for (DamagePrimitive p : result.extraPrimitives) {
                prims.add(offsetPrimitive(p, offX, offY, offZ));
            }
        }
        // The BVH is built from the already offset primitives, so its bounds are chunk-local.
        FlatBvh bvh = FlatBvh.build(prims);
        return DamageBufferPacker.pack(prims, bvh);
    }

    /**
     * Adds the block offset to a; b is shifted as well except for SCRATCH primitives, whose b is
     * copied unchanged.
     */
    private static DamagePrimitive offsetPrimitive(DamagePrimitive p, float dx, float dy, float dz) {
        return new DamagePrimitive(
                p.type,
                new Vec3f(p.a.x() + dx, p.a.y() + dy, p.a.z() + dz),
                p.type == DamagePrimitive.Type.SCRATCH
                        ? p.b
                        : new Vec3f(p.b.x() + dx, p.b.y() + dy, p.b.z() + dz),
                p.param0,
                p.param1,
                p.modeBits
        );
    }
}
