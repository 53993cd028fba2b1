/*
 * Checks how DamageEventLog folds its oldest events into a baseline summary when it overflows, how
 * DamageSummary weighs each event type, and that DamageLogCodec round-trips a log byte-for-byte
 * while refusing malformed blobs. The summary figures are worked out by hand from the fixed event
 * sequences in each test.
 */
package com.zentarix.damage;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class EventLogTest {
    /**
     * The seed is tick * 31, so events with different ticks differ in their seed as well.
     */
    static DamageEvent ev(long tick, DamageEvent.Type type, float energy) {
        return new DamageEvent(tick, type, new Vec3f(0.25f, 1f, 0.75f), new Vec3f(0, 1, 0), energy, 0.4f, tick * 31);
    }

    static void assertSummary(DamageSummary s, float crack, float scratch, int chips, boolean shattered) {
        assertEquals(crack, s.crackEnergy, 1e-5f);
        assertEquals(scratch, s.scratchDensity, 1e-5f);
        assertEquals(chips, s.chipCount);
        assertEquals(shattered, s.shattered);
    }

    @Test
    void logCoalescesOldestIntoBaselineAndCodecRoundTripsIt() {
        DamageEventLog log = new DamageEventLog(17);
        DamageEvent.Type[] cycle = {DamageEvent.Type.IMPACT, DamageEvent.Type.CHIP, DamageEvent.Type.SCRATCH};
        // Tick 3 is a SHATTER in place of the IMPACT the cycle would give it, so the shatter flag
        // ends up in the baseline.
        for (int i = 0; i < 17; i++) log.append(ev(i, i == 3 ? DamageEvent.Type.SHATTER : cycle[i % 3], 2f));
        assertEquals(17, log.size());
        log.append(ev(17, DamageEvent.Type.IMPACT, 2f));   // over capacity: oldest 16 go to the baseline

        assertEquals(List.of(16L, 17L), log.events().stream().map(DamageEvent::tick).toList());
        // first 16: impacts at 0,6,9,12,15 (10), chips at 1,4,7,10,13 (5 x 0.5), scratches at 2,5,8,11,14
        assertSummary(log.baseline(), 12.5f, 0.1f, 5, true);
        // The live figures add tick 16 (a chip, +0.5) and tick 17 (an impact, +2) to the baseline:
        // 12.5 + 2.5 = 15 crack energy, and 6 chips. The 0.1 scratch density comes from 5
        // scratches at 0.02 each.
        assertSummary(log.live(), 15f, 0.1f, 6, true);   // every event, coalesced or not

        byte[] blob = DamageLogCodec.encode(log);
        // The baseline must travel inside the fixed-size header, since the blob is exactly the
        // header plus two events and the decoded baseline still matches.
        assertEquals(DamageLogCodec.HEADER_BYTES + 2 * DamageLogCodec.EVENT_BYTES, blob.length);
        DamageEventLog back = DamageLogCodec.decode(blob, 17);
        assertEquals(log.events(), back.events());
        assertSummary(back.baseline(), 12.5f, 0.1f, 5, true);
        assertSummary(back.live(), 15f, 0.1f, 6, true);
        // Re-encoding the decoded log must give identical bytes.
        assertArrayEquals(blob, DamageLogCodec.encode(back));
    }

    @Test
    void logRefusesTicksGoingBackwardsAndTooSmallCapacity() {
        DamageEventLog log = new DamageEventLog();
        log.append(ev(5, DamageEvent.Type.IMPACT, 1f));
        log.append(ev(5, DamageEvent.Type.IMPACT, 1f));   // equal tick is fine
        assertThrows(IllegalArgumentException.class, () -> log.append(ev(4, DamageEvent.Type.CHIP, 1f)));
        // The refused append leaves the log unchanged.
        assertEquals(2, log.size());
        assertSummary(log.live(), 2f, 0f, 0, false);
        assertThrows(IllegalArgumentException.class, () -> new DamageEventLog(DamageEventLog.COALESCE_DROP_COUNT));
    }

    @Test
    void summaryAbsorbsEachTypeAsWritten() {
        DamageSummary s = new DamageSummary();
        s.absorb(ev(0, DamageEvent.Type.IMPACT, 2f));
        s.absorb(ev(0, DamageEvent.Type.THERMAL, 1f));
        s.absorb(ev(0, DamageEvent.Type.CHIP, 4f));        // a quarter of its energy
        s.absorb(ev(0, DamageEvent.Type.SCRATCH, 9f));     // energy plays no part
        // Crack energy is 4: the impact's 2, the thermal event's 1, and a quarter of the chip's 4.
        assertSummary(s, 4f, 0.02f, 1, false);
        for (int i = 0; i < 60; i++) s.absorb(ev(0, DamageEvent.Type.SCRATCH, 1f));
        s.absorb(ev(0, DamageEvent.Type.SHATTER, 3f));
        // 61 scratches at 0.02 would reach 1.22, so the density is capped at 1.
        assertSummary(s, 4f, 1f, 1, true);
    }

    @Test
    void codecRefusesShortBadMagicOtherVersionLengthMismatchAndUnknownType() {
        DamageEventLog log = new DamageEventLog();
        log.append(ev(1, DamageEvent.Type.IMPACT, 1f));
        byte[] good = DamageLogCodec.encode(log);
        // The magic is the first little-endian int.
        assertEquals(DamageLogCodec.MAGIC, ByteBuffer.wrap(good).order(ByteOrder.LITTLE_ENDIAN).getInt());

        byte[] badMagic = good.clone();
        badMagic[0] ^= 1;
        byte[] otherVersion = good.clone();
        otherVersion[4] = 2;
        byte[] unknownType = good.clone();
        unknownType[DamageLogCodec.HEADER_BYTES + 16] = 9;
        // A 23-byte blob, a blob one byte short, and a blob with one extra byte must all be
        // refused, along with the corrupted header and type cases.
        for (byte[] bad : List.of(Arrays.copyOf(good, 23), badMagic, otherVersion, unknownType,
                Arrays.copyOf(good, good.length - 1), Arrays.copyOf(good, good.length + 1))) {
            assertThrows(IllegalArgumentException.class, () -> DamageLogCodec.decode(bad));
        }
    }
}
