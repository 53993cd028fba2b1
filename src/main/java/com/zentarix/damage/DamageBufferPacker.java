package com.zentarix.damage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Packs a damage primitive list + its BVH into a GPU-friendly buffer.
 *
 * Layout (little-endian, no padding between struct fields):
 *
 * <pre>
 *   header (8 uint32 words):
 *     [0] magic   = 0x47445042 ("GDPB")
 *     [1] version = 1
 *     [2] primitiveCount
 *     [3] nodeCount
 *     [4] primStride   (bytes; == 48)
 *     [5] primOffset   (bytes; always == headerBytes)
 *     [6] nodeStride   (bytes; == 32)
 *     [7] nodeOffset   (bytes; primOffset + primStride * primitiveCount)
 *   primitives (per primitive, in {@link FlatBvh#primIndices()} order):
 *     vec3  a   ; float param0
 *     vec3  b   ; float param1
 *     uint  type
 *     uint  modeBits
 *     uint  _pad0
 *     uint  _pad1
 *   nodes (per node, in BVH-builder order):
 *     vec3  bmin; uint leftFirst
 *     vec3  bmax; uint primCount
 * </pre>
 */
public final class DamageBufferPacker {

    public static final int MAGIC = 0x47445042;  // 'G','D','P','B' big-endian
    public static final int VERSION = 1;
    public static final int HEADER_BYTES = 32;
    public static final int PRIM_BYTES = 48;
    public static final int NODE_BYTES = 32;

    /**
     * Packs the damage-primitive list and its BVH into a direct ByteBuffer.
     * The returned buffer is in read mode (position=0, limit=size).
     */
    public static ByteBuffer pack(List<DamagePrimitive> prims, FlatBvh bvh) {
        // Sizes use int arithmetic, so very large counts overflow before allocation.
        int primCount = prims.size();
        int nodeCount = bvh.nodeCount();
        int total = HEADER_BYTES + primCount * PRIM_BYTES + nodeCount * NODE_BYTES;
        ByteBuffer buf = ByteBuffer.allocateDirect(total).order(ByteOrder.LITTLE_ENDIAN);
        writeHeader(buf, primCount, nodeCount);
        // Primitives are written in BVH order, so leaf ranges in nodes index into this packed
        // order, not the list order.
        writePrimitives(buf, prims, bvh.primIndices());
        writeNodes(buf, bvh);
        // Flip sets limit to the bytes written, which matches total only if primIndices has
        // primCount entries.
        buf.flip();
        return buf;
    }

    private static void writeHeader(ByteBuffer buf, int primCount, int nodeCount) {
        buf.putInt(MAGIC);
        buf.putInt(VERSION);
        buf.putInt(primCount);
        buf.putInt(nodeCount);
        buf.putInt(PRIM_BYTES);        // primStride
        buf.putInt(HEADER_BYTES);      // primOffset
        buf.putInt(NODE_BYTES);        // nodeStride
        // Derived, e.g. 10 primitives give a node offset of 32 + 480 = 512 bytes.
        buf.putInt(HEADER_BYTES + primCount * PRIM_BYTES); // nodeOffset
    }

    private static void writePrimitives(ByteBuffer buf, List<DamagePrimitive> prims, int[] primIndices) {
        // Iterates primIndices, so a primitive missing from it is never written and one listed
        // twice is written twice.
        for (int i = 0; i < primIndices.length; i++) {
            DamagePrimitive p = prims.get(primIndices[i]);
            // vec3 a + float param0
            buf.putFloat(p.a.x()); buf.putFloat(p.a.y()); buf.putFloat(p.a.z());
            buf.putFloat(p.param0);
            // vec3 b + float param1
            buf.putFloat(p.b.x()); buf.putFloat(p.b.y()); buf.putFloat(p.b.z());
            buf.putFloat(p.param1);
            // uint type + uint modeBits + two padding words.
            buf.putInt(p.type.code);
            buf.putInt(p.modeBits);
            buf.putInt(0);   // pad0
            buf.putInt(0);   // pad1
        }
    }

    private static void writeNodes(ByteBuffer buf, FlatBvh bvh) {
        // Raw 8-per-node float layout from the builder. Slots 3 and 7 hold
        // leftFirst/primCount as raw float bits.
        float[] data = bvh.rawNodeData();
        int nodeCount = bvh.nodeCount();
        for (int n = 0; n < nodeCount; n++) {
            int base = n * FlatBvh.NODE_FLOATS;
            buf.putFloat(data[base]);      // bmin.x
            buf.putFloat(data[base + 1]);  // bmin.y
            buf.putFloat(data[base + 2]);  // bmin.z
            // Raw bits keep the integer exactly; converting the float value would corrupt it.
            int leftFirst = Float.floatToRawIntBits(data[base + 3]);
            buf.putInt(leftFirst);
            buf.putFloat(data[base + 4]);  // bmax.x
            buf.putFloat(data[base + 5]);  // bmax.y
            buf.putFloat(data[base + 6]);  // bmax.z
            int primCount = Float.floatToRawIntBits(data[base + 7]);
            buf.putInt(primCount);
        }
    }
}
