package com.zentarix.damage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * Binary codec for {@link DamageEventLog} — lets a fractured block's
 * damage be (de)persisted as a compact byte blob.
 * Little-endian, fixed 52-byte event records.
 *
 * <p>Layout — header (24 B): magic u32, version u16, flags u16 (bit 0 =
 * baseline shattered), baseline crackEnergy f32, scratchDensity f32,
 * chipCount u32 (baseline), eventCount u32. Each event (52 B): tick i64,
 * seed i64, type u8, 3 pad bytes, point 3×f32, normal 3×f32, energy f32,
 * sharpness f32.
 */
public final class DamageLogCodec {
    public static final int   MAGIC        = 0x4C454447;
    public static final int   VERSION      = 1;
    public static final int   HEADER_BYTES = 24;
    public static final int   EVENT_BYTES  = 52;

    /** Serialize a log (baseline + chronological events). */
    public static byte[] encode(DamageEventLog log) {
        DamageSummary baseline = log.baseline();
        List<DamageEvent> events = log.events();
        // Record size is fixed, so the blob length is exact: with 3 events it is 24 + 3 × 52 = 180
        // bytes.
        int total = HEADER_BYTES + events.size() * EVENT_BYTES;
        ByteBuffer buf = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);

        buf.putInt(MAGIC);
        buf.putShort((short) VERSION);
        buf.putShort((short) (baseline.shattered ? 1 : 0));
        buf.putFloat(baseline.crackEnergy);
        buf.putFloat(baseline.scratchDensity);
        buf.putInt(baseline.chipCount);
        buf.putInt(events.size());

        for (DamageEvent e : events) {
            buf.putLong(e.tick());
            buf.putLong(e.seed());
            // Only the low 8 bits of the type code are written, and decode reads it back as
            // unsigned, so codes must stay within 0..255.
            buf.put((byte) e.type().code);
            // These three zero bytes pad the record so the point floats start at offset 20 within
            // the record. Decode skips exactly three bytes here, so both sides must change
            // together.
            buf.put((byte) 0);
            buf.putShort((short) 0);
            buf.putFloat(e.point().x());  buf.putFloat(e.point().y());  buf.putFloat(e.point().z());
            buf.putFloat(e.normal().x()); buf.putFloat(e.normal().y()); buf.putFloat(e.normal().z());
            buf.putFloat(e.energy());
            buf.putFloat(e.sharpness());
        }
        return buf.array();
    }

    /** Deserialize a blob into a log (up to 64 events retained). */
    public static DamageEventLog decode(byte[] data) {
        return decode(data, DamageEventLog.DEFAULT_MAX_EVENTS);
    }

    /** Deserialize into a log with a caller-chosen ring capacity. */
    public static DamageEventLog decode(byte[] data, int maxEvents) {
        // This only ensures the fixed header can be read. The full length check waits until
        // eventCount is known.
        if (data.length < HEADER_BYTES) {
            throw new IllegalArgumentException("DamageLogCodec: buffer too short");
        }
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int magic = buf.getInt();
        if (magic != MAGIC) {
            throw new IllegalArgumentException("DamageLogCodec: bad magic 0x" + Integer.toHexString(magic));
        }
        // The masks read version and flags as unsigned 16-bit values, so a stored 0xFFFF is
        // compared as 65535, not as -1.
        int version = buf.getShort() & 0xFFFF;
        if (version != VERSION) {
            throw new IllegalArgumentException("DamageLogCodec: unsupported version " + version);
        }
        int flags = buf.getShort() & 0xFFFF;
        float baseCrack   = buf.getFloat();
        float baseScratch = buf.getFloat();
        int baseChips     = buf.getInt();
        int eventCount    = buf.getInt();

        // The length must match exactly, so trailing bytes are rejected as well as a short buffer.
        // This check runs before any event is read, so a truncated blob never fails partway
        // through the loop.
        if (data.length != HEADER_BYTES + eventCount * EVENT_BYTES) {
            throw new IllegalArgumentException("DamageLogCodec: length mismatch (got "
                    + data.length + ", expected " + (HEADER_BYTES + eventCount * EVENT_BYTES) + ")");
        }

        DamageEventLog log = new DamageEventLog(maxEvents);
        // The baseline comes from the header, not from replaying the events. Only bit 0 of flags
        // is read.
        log.setBaselineFromCodec(new DamageSummary(baseCrack, baseScratch, baseChips, (flags & 1) != 0));

        for (int i = 0; i < eventCount; i++) {
            long tick = buf.getLong();
            long seed = buf.getLong();
            int type  = buf.get() & 0xFF;
            // This skips the pad byte and pad short written by encode so the cursor stays aligned
            // on the 52-byte record.
            buf.get();
            buf.getShort();
            float px = buf.getFloat(), py = buf.getFloat(), pz = buf.getFloat();
            float nx = buf.getFloat(), ny = buf.getFloat(), nz = buf.getFloat();
            float energy    = buf.getFloat();
            float sharpness = buf.getFloat();
            // Events are appended in stored order into a log of capacity maxEvents.
            log.append(new DamageEvent(tick, DamageEvent.Type.fromCode(type),
                    new Vec3f(px, py, pz), new Vec3f(nx, ny, nz),
                    energy, sharpness, seed));
        }
        return log;
    }
}
