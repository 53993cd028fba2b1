/*
 * Round-trips both network packets through PacketCodec and checks the packed block position
 * layout. The first byte of every encoded packet names its type; decode dispatches on it, and the
 * typed decoders reject a packet of the other type. Malformed input is refused with
 * IllegalArgumentException, except a truncated body, which surfaces as BufferUnderflowException.
 */
package com.zentarix.net;

import static org.junit.jupiter.api.Assertions.*;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.Vec3f;
import java.nio.BufferUnderflowException;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class PacketCodecTest {
    static final DamageEventPacket DAMAGE = new DamageEventPacket(new BlockPos(-1234, -60, 987654),
            new DamageEvent(123456789L, DamageEvent.Type.CHIP, new Vec3f(0.1f, 0.9f, 0.5f),
                    new Vec3f(0, 0, -1), 3.5f, 0.75f, -42L));
    /**
     * Coordinates at the edges of the packed ranges, plus Long.MIN_VALUE as the seed, exercise
     * sign handling on every field.
     */
    static final ShatterEventPacket SHATTER = new ShatterEventPacket(new BlockPos(30_000_000, 319, -30_000_000),
            new Vec3f(0.5f, 0.25f, 1f), new Vec3f(-2f, -9.5f, 0.5f), 12f, (byte) 47, (byte) 2, Long.MIN_VALUE);

    @Test
    void bothPacketsEncodeAndDecodeThroughTheTypeByte() {
        byte[] d = PacketCodec.encode(DAMAGE), s = PacketCodec.encode(SHATTER);
        assertEquals(58, d.length);
        // 47 matches one type byte, an 8-byte packed position, two three-float vectors, a float,
        // two bytes and a long: 1 + 8 + 24 + 4 + 2 + 8.
        assertEquals(47, s.length);
        assertEquals(PacketCodec.TYPE_DAMAGE_EVENT, d[0]);
        assertEquals(PacketCodec.TYPE_SHATTER_EVENT, s[0]);
        assertEquals(DAMAGE, PacketCodec.decode(d));
        assertEquals(SHATTER, PacketCodec.decode(s));
    }

    @Test
    void blockPosPacksNegativeCoordinatesIntoTheMinecraftLayout() {
        for (BlockPos p : new BlockPos[] {new BlockPos(-1, -1, -1), new BlockPos(-33_554_432, -2048, 33_554_431),
                new BlockPos(33_554_431, 2047, -33_554_432), new BlockPos(-5, 0, 7)}) {
            assertEquals(p, BlockPos.unpack(p.packed()));
        }
        // x sits from bit 38, z from bit 12, and y in the low 12 bits. That gives x and z 26 bits
        // each (from -33,554,432 to 33,554,431) and y the range -2048 to 2047.
        assertEquals(1L << 38, new BlockPos(1, 0, 0).packed());
        assertEquals(1L << 12, new BlockPos(0, 0, 1).packed());
        assertEquals(1L, new BlockPos(0, 1, 0).packed());
        // -1 on every axis sets every bit in each field, so the packed value is all ones.
        assertEquals(-1L, new BlockPos(-1, -1, -1).packed());
    }

    @Test
    void decodeRefusesEmptyUnknownMismatchedAndTruncatedPackets() {
        byte[] d = PacketCodec.encode(DAMAGE), s = PacketCodec.encode(SHATTER);
        assertThrows(IllegalArgumentException.class, () -> PacketCodec.decode(new byte[0]));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> PacketCodec.decode(new byte[] {(byte) 0xFF, 0, 0}));
        // The unknown type byte is reported in lowercase hex.
        assertTrue(e.getMessage().endsWith("0xff"), e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> PacketCodec.decodeDamageEvent(s));
        assertThrows(IllegalArgumentException.class, () -> PacketCodec.decodeShatterEvent(d));
        byte[] badEventType = d.clone();
        badEventType[25] = 9;   // after type byte, pos, tick and seed
        assertThrows(IllegalArgumentException.class, () -> PacketCodec.decode(badEventType));
        assertThrows(BufferUnderflowException.class, () -> PacketCodec.decode(Arrays.copyOf(s, 40)));
    }
}
