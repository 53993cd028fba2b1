/*
 * Tests that damage events applied to blocks in two chunks end up as packed buffers handed to a
 * ShaderBridge, with RecordingBridge logging each allocate, upload and free. The first test
 * rebuilds both chunks, then packs each snapshot again and reads the bytes back to check the
 * header, each primitive's position against its block and the root node's bounds. The second test
 * lands an event between snapshot and upload to check version bookkeeping, and checks that each
 * damaged block's profile is looked up. The third checks that bridge detection falls back to
 * NullBridge, and that RecordingBridge refuses handles it never allocated or has already freed.
 * Every test builds its own world through damagedWorld.
 */
package com.zentarix.state;

import static org.junit.jupiter.api.Assertions.*;

import com.zentarix.damage.DamageBufferPacker;
import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.ReplayEngine;
import com.zentarix.damage.Vec3f;
import com.zentarix.net.BlockPos;
import com.zentarix.render.BridgeCapabilities;
import com.zentarix.render.ChunkKey;
import com.zentarix.render.DamageBufferHandle;
import com.zentarix.render.NullBridge;
import com.zentarix.render.RecordingBridge;
import com.zentarix.render.RecordingBridge.CallKind;
import com.zentarix.render.ShaderBridge;
import com.zentarix.render.ShaderBridges;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import org.junit.jupiter.api.Test;

class ChunkDamageBufferTest {
    /**
     * Chunk keys are block coordinates floor-divided by 16, so A (3,64,5) gives (0,4,0) and B
     * (-1,64,20) gives (-1,4,1).
     */
    static final BlockPos A = new BlockPos(3, 64, 5), B = new BlockPos(-1, 64, 20);
    static final ChunkKey KEY_A = new ChunkKey(0, 4, 0), KEY_B = new ChunkKey(-1, 4, 1);

    static DamageEvent ev(long tick, DamageEvent.Type type, float energy) {
        // Every event uses the same point and normal; only tick, type and energy vary, and the
        // last argument comes from the tick (tick 2 gives 15).
        return new DamageEvent(tick, type, new Vec3f(0.5f, 1f, 0.5f), new Vec3f(0, 1, 0), energy, 0.4f, tick * 7 + 1);
    }

    /**
     * Two events on A and one on B, so both chunks start dirty and each holds exactly one damaged
     * block.
     */
    static WorldDamageState damagedWorld() {
        WorldDamageState world = new WorldDamageState();
        world.applyEvent(A, ev(1, DamageEvent.Type.IMPACT, 4f));
        world.applyEvent(A, ev(2, DamageEvent.Type.SCRATCH, 1f));
        world.applyEvent(B, ev(1, DamageEvent.Type.CHIP, 2f));
        return world;
    }

    @Test
    void eventsInTwoChunksRebuildIntoPackedBuffersUploadedThroughTheBridge() {
        WorldDamageState world = damagedWorld();
        RecordingBridge bridge = new RecordingBridge();
        DamageRebuildScheduler scheduler = new DamageRebuildScheduler(bridge);
        // Compared as sets because the order in which chunks are rebuilt is not checked.
        assertEquals(Set.of(KEY_A, KEY_B), Set.copyOf(scheduler.rebuildAll(world)));

        List<RecordingBridge.Call> calls = bridge.calls();
        assertEquals(4, calls.size());
        // Calls come in one pair per chunk: an ALLOCATE, then an UPLOAD of the same handle and
        // byte size, so i takes the values 0 and 2.
        for (int i = 0; i < 4; i += 2) {
            assertEquals(CallKind.ALLOCATE, calls.get(i).kind());
            assertEquals(CallKind.UPLOAD, calls.get(i + 1).kind());
            assertSame(calls.get(i).arg(), calls.get(i + 1).arg());
            assertEquals(calls.get(i).sizeBytes(), calls.get(i + 1).sizeBytes());
        }
        assertFalse(world.get(KEY_A).isDirty() || world.get(KEY_B).isDirty());
        assertTrue(scheduler.rebuildAll(world).isEmpty());   // clean chunks are not uploaded again
        assertEquals(4, calls.size());

        for (ChunkKey key : List.of(KEY_A, KEY_B)) {
            // Each chunk holds only one damaged block, so replaying block 0's log gives everything
            // the packer had to write.
            ChunkDamageState.Snapshot snap = world.get(key).takeDirtySnapshot();
            ReplayEngine.Result r = new ReplayEngine().replay(snap.blocks().get(0).log());
            // Each primitive is a graph edge or an extra primitive, and each takes one 48-byte
            // record in the buffer.
            int prims = r.graph.edgeCount() + r.extraPrimitives.size();
            ByteBuffer buf = scheduler.pack(snap);
            int nodes = buf.getInt(12);
            // The header is eight ints (32 bytes): magic, 1, primitive count, node count, 48, 32,
            // 32 where primitives start, and the offset where nodes start; with 5 primitives,
            // nodes start at 32 + 240 = 272.
            assertEquals(List.of(DamageBufferPacker.MAGIC, 1, prims, nodes, 48, 32, 32, 32 + 48 * prims),
                    List.of(buf.getInt(0), buf.getInt(4), buf.getInt(8), nodes, buf.getInt(16), buf.getInt(20),
                            buf.getInt(24), buf.getInt(28)));
            // The total is header plus primitives plus 32-byte nodes; 5 primitives and 3 nodes
            // give 32 + 240 + 96 = 368 bytes.
            assertEquals(32 + 48 * prims + 32 * nodes, buf.remaining());
            // Both calls for a chunk carry its handle, and findFirst takes the ALLOCATE one.
            DamageBufferHandle h = (DamageBufferHandle) calls.stream()
                    .filter(c -> ((DamageBufferHandle) c.arg()).key.equals(key)).findFirst().orElseThrow().arg();
            // Packing the same snapshot again must give the size that was allocated during the
            // rebuild.
            assertEquals(buf.remaining(), h.capacity);

            // Block offset in its chunk: A -> (3, 0, 5); B at x = -1 -> (15, 0, 4).
            float offX = key == KEY_A ? 3 : 15, offZ = key == KEY_A ? 5 : 4;
            // Node 0 must bound every primitive: min x at +0, min z at +8, max x at +16 and max z
            // at +24.
            int nodeOff = buf.getInt(28), leafPrims = 0, scratches = 0;
            for (int i = 0; i < prims; i++) {
                int at = 32 + 48 * i;
                float x = buf.getFloat(at), y = buf.getFloat(at + 4), z = buf.getFloat(at + 8);
                // A primitive's first three floats are chunk-local and must lie inside its block's
                // unit cube.
                assertTrue(x >= offX && x <= offX + 1 && y >= 0 && y <= 1 && z >= offZ && z <= offZ + 1, x + "," + y + "," + z);
                assertTrue(x >= buf.getFloat(nodeOff) && x <= buf.getFloat(nodeOff + 16)
                        && z >= buf.getFloat(nodeOff + 8) && z <= buf.getFloat(nodeOff + 24));
                // The int at +32 counts as a scratch when it is 2; only A received a SCRATCH
                // event.
                if (buf.getInt(at + 32) == 2) scratches++;
            }
            // Nodes whose int at +28 is negative hold that many primitives negated, so subtracting
            // min(0, v) sums them; -3 and -2 give 5, which must equal the primitive count.
            for (int n = 0; n < nodes; n++) leafPrims -= Math.min(0, buf.getInt(nodeOff + 32 * n + 28));
            assertEquals(prims, leafPrims);
            assertEquals(key == KEY_A ? 1 : 0, scratches);
        }
    }

    @Test
    void eventDuringRebuildLeavesChunkDirtyAndEachBlockAsksItsProfile() {
        WorldDamageState world = damagedWorld();
        List<String> asked = new ArrayList<>();
        // The lookup gets block coordinates, and only B has x < 0.
        DamageRebuildScheduler scheduler = new DamageRebuildScheduler(new RecordingBridge(), (x, y, z) -> {
            asked.add(x + "," + y + "," + z);
            return x < 0 ? "minecraft:glass_pane" : "mod:unknown";   // unknown -> fallback profile
        });
        ChunkDamageState chunk = world.get(KEY_A);
        // The snapshot is taken before the tick-3 event, so the CPU version moves past the one
        // being uploaded.
        ChunkDamageState.Snapshot snap = chunk.takeDirtySnapshot();
        world.applyEvent(A, ev(3, DamageEvent.Type.IMPACT, 1f));
        scheduler.rebuildOne(world, snap);
        // The upload records the snapshot's version as the one on the GPU, but the newer event
        // keeps the chunk dirty.
        assertTrue(chunk.isDirty());
        assertEquals(snap.version(), chunk.gpuVersion());

        // A fresh snapshot now includes the tick-3 event, so uploading it clears the dirty flag.
        scheduler.rebuildAll(world);
        assertFalse(chunk.isDirty());
        scheduler.rebuildOne(world, snap);                   // a stale upload never moves gpuVersion back
        assertEquals(chunk.cpuVersion(), chunk.gpuVersion());
        // A set, so it checks which blocks were looked up, not how many times each was looked up.
        assertEquals(Set.of("3,64,5", "-1,64,20"), Set.copyOf(asked));

        world.unload(KEY_B);
        scheduler.rebuildOne(world, snap);                   // chunk gone meanwhile: still uploads, nothing to mark
        chunk.remove(new BlockPos(9, 64, 9));                // absent block changes nothing
        assertFalse(chunk.isDirty());
    }

    @Test
    void detectFallsBackToNullBridgeAndRecordingBridgeRefusesUnknownHandles() throws Exception {
        // In this environment detect yields a NullBridge, and rebuilding through it still marks
        // chunks clean.
        ShaderBridge detected = ShaderBridges.detect();
        assertInstanceOf(NullBridge.class, detected);
        WorldDamageState world = damagedWorld();
        new DamageRebuildScheduler(detected).rebuildAll(world);
        assertFalse(world.get(KEY_A).isDirty());
        // The factories are tried in order: the first gives null and the second an unavailable
        // RecordingBridge, so the third is chosen. Closing restore puts the earlier factories
        // back, as the check after the block shows.
        try (AutoCloseable restore = ShaderBridges.replaceFactories(List.<Supplier<ShaderBridge>>of(() -> null,
                () -> new RecordingBridge(false, BridgeCapabilities.NULL), RecordingBridge::new))) {
            ShaderBridge b = ShaderBridges.detect();
            assertInstanceOf(RecordingBridge.class, b);
            assertTrue(b.isAvailable());
        }
        assertInstanceOf(NullBridge.class, ShaderBridges.detect());

        RecordingBridge bridge = new RecordingBridge();
        // This handle is built directly and never allocated by this bridge, so upload and free
        // both throw.
        DamageBufferHandle foreign = new DamageBufferHandle(KEY_A, 99, 64);
        assertThrows(IllegalStateException.class, () -> bridge.uploadDamageBuffer(foreign, ByteBuffer.allocate(4)));
        assertThrows(IllegalStateException.class, () -> bridge.freeDamageBuffer(foreign));
        DamageBufferHandle h = bridge.allocateDamageBuffer(KEY_A, 64);
        bridge.freeDamageBuffer(h);
        // A freed handle counts as unknown, so a second free or an upload throws.
        assertThrows(IllegalStateException.class, () -> bridge.freeDamageBuffer(h));
        assertThrows(IllegalStateException.class, () -> bridge.uploadDamageBuffer(h, ByteBuffer.allocate(4)));
        // Only the allocate and the first free succeeded, and only they were logged.
        assertEquals(List.of(CallKind.ALLOCATE, CallKind.FREE), bridge.calls().stream().map(RecordingBridge.Call::kind).toList());
        assertTrue(bridge.liveBuffers().isEmpty());
    }
}
