/*
 * Encodes the two packet records as little-endian byte arrays whose first byte is a type tag, and
 * decodes them back. decode reads that tag to pick a reader, and each reader rechecks it, then
 * reads fields in exactly the order its encoder wrote them. Damage-event packets are 58 bytes and
 * shatter packets 47, with the position carried as one long in BlockPos's packed layout.
 */
package com.zentarix.net;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.Vec3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Lightweight binary codec for the network packets: fixed field order, little-endian,
 * fixed-width floats.
 *
 * <p><b>Packet types</b>:</p>
 * <ul>
 *   <li>{@link #TYPE_DAMAGE_EVENT} — per-event payload, see {@code DamageEventPacket}.</li>
 *   <li>{@link #TYPE_SHATTER_EVENT} — final-state payload: block position, impact point /
 *       velocity / energy, material and kind codes, and the random seed.</li>
 * </ul>
 */
public final class PacketCodec {
    public static final byte TYPE_DAMAGE_EVENT = 0x01;
    public static final byte TYPE_SHATTER_EVENT = 0x02;

    private PacketCodec() {}

    public static byte[] encode(DamageEventPacket p) {
        // 58 bytes: tag, packed position, tick, seed, one-byte type code, point and normal as
        // three floats each, energy, sharpness. The exact size means array() returns the whole
        // packet with no slack.
        ByteBuffer buf = ByteBuffer.allocate(1 + 8 + 8 + 8 + 1 + 12 + 12 + 4 + 4)
            .order(ByteOrder.LITTLE_ENDIAN);
        buf.put(TYPE_DAMAGE_EVENT);
        // The packed form keeps 26 bits each of x and z and 12 of y, so y round-trips only within
        // -2048..2047.
        buf.putLong(p.pos().packed());
        buf.putLong(p.event().tick());
        buf.putLong(p.event().seed());
        // The code is cut to one byte; the reader masks it with 0xFF, so codes 0..255 come back
        // unchanged.
        buf.put((byte) p.event().type().code);
        buf.putFloat(p.event().point().x());
        buf.putFloat(p.event().point().y());
        buf.putFloat(p.event().point().z());
        buf.putFloat(p.event().normal().x());
        buf.putFloat(p.event().normal().y());
        buf.putFloat(p.event().normal().z());
        buf.putFloat(p.event().energy());
        buf.putFloat(p.event().sharpness());
        return buf.array();
    }

    public static byte[] encode(ShatterEventPacket p) {
        // 1 type + 8 pos + 12 point + 12 vel + 4 energy + 1 material + 1 kind + 8 seed = 47
        ByteBuffer buf = ByteBuffer.allocate(1 + 8 + 12 + 12 + 4 + 1 + 1 + 8)
            .order(ByteOrder.LITTLE_ENDIAN);
        buf.put(TYPE_SHATTER_EVENT);
        buf.putLong(p.pos().packed());
        buf.putFloat(p.impactPoint().x());
        buf.putFloat(p.impactPoint().y());
        buf.putFloat(p.impactPoint().z());
        buf.putFloat(p.impactVelocity().x());
        buf.putFloat(p.impactVelocity().y());
        buf.putFloat(p.impactVelocity().z());
        buf.putFloat(p.impactEnergy());
        // Material and kind go out as raw bytes and are returned as the same signed bytes, with no
        // range mapping.
        buf.put(p.materialId());
        buf.put(p.kindOrdinal());
        buf.putLong(p.seed());
        return buf.array();
    }

    public static Object decode(byte[] data) {
        // An empty array has no tag to read, so it is rejected before the switch.
        if (data.length < 1) throw new IllegalArgumentException("empty packet");
        byte type = data[0];
        return switch (type) {
            case TYPE_DAMAGE_EVENT -> decodeDamageEvent(data);
            case TYPE_SHATTER_EVENT -> decodeShatterEvent(data);
            // The tag is masked to show as unsigned hex, e.g. 0xff rather than a negative number.
            default -> throw new IllegalArgumentException("unknown packet type 0x" + Integer.toHexString(type & 0xFF));
        };
    }

    public static DamageEventPacket decodeDamageEvent(byte[] data) {
        // Arrays shorter than the layout make the ByteBuffer reads throw BufferUnderflowException
        // partway through.
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        byte type = buf.get();
        if (type != TYPE_DAMAGE_EVENT) throw new IllegalArgumentException("expected damage-event type");
        BlockPos pos = BlockPos.unpack(buf.getLong());
        // Tick and seed are both longs, so reading them in the wrong order would not fail, only
        // swap values; this order must match encode.
        long tick = buf.getLong();
        long seed = buf.getLong();
        int code = buf.get() & 0xFF;
        Vec3f point = new Vec3f(buf.getFloat(), buf.getFloat(), buf.getFloat());
        Vec3f normal = new Vec3f(buf.getFloat(), buf.getFloat(), buf.getFloat());
        float energy = buf.getFloat();
        float sharpness = buf.getFloat();
        // DamageEvent takes seed last, unlike the wire order where it follows tick.
        return new DamageEventPacket(pos,
            new DamageEvent(tick, DamageEvent.Type.fromCode(code), point, normal, energy, sharpness, seed));
    }

    public static ShatterEventPacket decodeShatterEvent(byte[] data) {
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        byte type = buf.get();
        if (type != TYPE_SHATTER_EVENT) throw new IllegalArgumentException("expected shatter-event type");
        BlockPos pos = BlockPos.unpack(buf.getLong());
        Vec3f point = new Vec3f(buf.getFloat(), buf.getFloat(), buf.getFloat());
        Vec3f vel = new Vec3f(buf.getFloat(), buf.getFloat(), buf.getFloat());
        float energy = buf.getFloat();
        byte material = buf.get();
        byte kind = buf.get();
        long seed = buf.getLong();
        return new ShatterEventPacket(pos, point, vel, energy, material, kind, seed);
    }
}
