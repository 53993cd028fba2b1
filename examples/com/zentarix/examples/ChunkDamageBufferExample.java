// Example: damages glass blocks in two chunks, rebuilds their packed GPU damage buffers through a RecordingBridge and prints them.
package com.zentarix.examples;

import com.zentarix.damage.DamageBufferPacker;
import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.EventSeeds;
import com.zentarix.damage.Vec3f;
import com.zentarix.net.BlockPos;
import com.zentarix.render.ChunkKey;
import com.zentarix.render.DamageBufferHandle;
import com.zentarix.render.RecordingBridge;
import com.zentarix.state.ChunkDamageState;
import com.zentarix.state.DamageRebuildScheduler;
import com.zentarix.state.WorldDamageState;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Builds a small world with two damaged blocks, runs a full rebuild through a RecordingBridge, and
 * prints each recorded call followed by a decoded header for every rebuilt chunk. The header
 * fields are read back by byte offset, not through a parser.
 */
public final class ChunkDamageBufferExample {
    private static final Vec3f UP = new Vec3f(0, 1, 0);

    /** Usage: [impact energy, default 4] [world seed, default 1234] */
    public static void main(String[] args) {
        // The first argument sets the base impact energy, which the four hits below scale; for
        // example, the default 4 gives block a an impact of 4 and a scratch of 2, and block b an
        // impact of 6 and a chip of 2. A non-numeric argument throws NumberFormatException before
        // any state is built.
        float energy = args.length > 0 ? Float.parseFloat(args[0]) : 4f;
        long worldSeed = args.length > 1 ? Long.parseLong(args[1]) : 1234L;

        WorldDamageState world = new WorldDamageState();
        BlockPos a = new BlockPos(3, 64, 5);     // chunk (0, 4, 0)
        BlockPos b = new BlockPos(-2, 64, 20);   // chunk (-1, 4, 1)
        // Each block gets two events with rising ticks, so both blocks and therefore both chunks
        // hold damage when the rebuild runs.
        hit(world, worldSeed, a, 1, DamageEvent.Type.IMPACT, new Vec3f(0.5f, 1f, 0.5f), energy, 0.3f);
        hit(world, worldSeed, a, 2, DamageEvent.Type.SCRATCH, new Vec3f(0.2f, 1f, 0.7f), energy * 0.5f, 0.9f);
        hit(world, worldSeed, b, 1, DamageEvent.Type.IMPACT, new Vec3f(0.4f, 1f, 0.6f), energy * 1.5f, 0.8f);
        hit(world, worldSeed, b, 3, DamageEvent.Type.CHIP, new Vec3f(0.8f, 1f, 0.2f), energy * 0.5f, 0.6f);

        RecordingBridge bridge = new RecordingBridge();
        DamageRebuildScheduler scheduler = new DamageRebuildScheduler(bridge);
        // The returned keys drive the per-chunk printout below, and each key is looked up again in
        // the same world.
        List<ChunkKey> rebuilt = scheduler.rebuildAll(world);
        System.out.printf("impact energy %.1f, world seed %d: rebuilt %d chunks through the '%s' bridge%n",
                energy, worldSeed, rebuilt.size(), bridge.capabilities().backendName());
        for (RecordingBridge.Call call : bridge.calls()) {
            // The cast assumes every recorded call carries a DamageBufferHandle as its argument;
            // any other argument type would throw ClassCastException.
            DamageBufferHandle h = (DamageBufferHandle) call.arg();
            System.out.printf("  %-8s handle %d  chunk %s  %d bytes%n", call.kind(), h.id, name(h.key), call.sizeBytes());
        }

        for (ChunkKey key : rebuilt) {
            ChunkDamageState chunk = world.get(key);
            // Re-pack the chunk's current state: the same bytes that were uploaded.
            ByteBuffer buf = scheduler.pack(chunk.takeDirtySnapshot());
            // Absolute getInt reads leave the buffer position unchanged, so buf.remaining() below
            // still reports the full packed size. The header is eight ints: magic, version,
            // primitive count, node count, primitive stride, primitive offset, node stride and
            // node offset.
            int prims = buf.getInt(8);
            int[] byType = new int[3];
            // The type word of primitive i sits 32 bytes into its record, at primOffset +
            // primStride * i + 32; for example, with an offset of 32 and a stride of 48, primitive
            // 1's type is at byte 112. The word must be 0, 1 or 2, because it indexes the three
            // counters printed below.
            for (int i = 0; i < prims; i++) byType[buf.getInt(buf.getInt(20) + buf.getInt(16) * i + 32)]++;
            System.out.printf("chunk %s: %d block(s), dirty=%b, %d bytes%n", name(key), chunk.blockCount(),
                    chunk.isDirty(), buf.remaining());
            System.out.printf("  header: magic 0x%08X (%s) version %d primitiveCount %d nodeCount %d%n",
                    buf.getInt(0), buf.getInt(0) == DamageBufferPacker.MAGIC ? "ok" : "BAD", buf.getInt(4),
                    prims, buf.getInt(12));
            System.out.printf("          primStride %d primOffset %d nodeStride %d nodeOffset %d%n",
                    buf.getInt(16), buf.getInt(20), buf.getInt(24), buf.getInt(28));
            System.out.printf("  primitives: %d crack segments, %d chip cones, %d scratches%n",
                    byType[0], byType[1], byType[2]);
        }
    }

    /**
     * The per-event seed is derived from the world seed, the block coordinates and the tick, so
     * the same arguments always reproduce the same damage. Every hit uses the up normal.
     */
    private static void hit(WorldDamageState world, long worldSeed, BlockPos pos, long tick,
                            DamageEvent.Type type, Vec3f point, float energy, float sharpness) {
        long seed = EventSeeds.forEvent(worldSeed, pos.x(), pos.y(), pos.z(), tick);
        world.applyEvent(pos, new DamageEvent(tick, type, point, UP, energy, sharpness, seed));
    }

    private static String name(ChunkKey k) {
        return "(" + k.chunkX() + ", " + k.chunkY() + ", " + k.chunkZ() + ")";
    }
}
