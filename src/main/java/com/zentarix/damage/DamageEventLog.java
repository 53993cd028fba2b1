package com.zentarix.damage;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-surface buffer of recent {@link DamageEvent} records.
 *
 * <p>Holds up to {@code maxEvents} entries; when {@link #append} pushes the
 * buffer over capacity, the oldest {@value #COALESCE_DROP_COUNT} entries are
 * dropped from the buffer. Those dropped events are <em>not</em> discarded -
 * they are absorbed into the {@link #baseline} {@link DamageSummary}.
 *
 * <p>Invariants applied to every {@link #append} call:
 * <ul>
 *   <li>Ticks must be non-decreasing: {@code e.tick() >= last.tick()}.</li>
 *   <li>Every appended event is absorbed into the live summary.</li>
 * </ul>
 */
public final class DamageEventLog {

    public static final int DEFAULT_MAX_EVENTS = 64;
    public static final int COALESCE_DROP_COUNT = 16;

    private final int maxEvents;
    private final List<DamageEvent> events = new ArrayList<>();
    private final DamageSummary baseline = new DamageSummary();
    private final DamageSummary live = new DamageSummary();

    public DamageEventLog() {
        this(DEFAULT_MAX_EVENTS);
    }

    public DamageEventLog(int maxEvents) {
        // At least one event must remain after coalescing, so capacity must exceed the drop count.
        if (maxEvents < COALESCE_DROP_COUNT + 1) {
            throw new IllegalArgumentException(
                    "maxEvents must exceed COALESCE_DROP_COUNT");
        }
        this.maxEvents = maxEvents;
    }

    /**
     * Appends a new event, coalescing the oldest ones into {@link #baseline}
     * if the capacity is exceeded. Synchronized.
     */
    public synchronized void append(DamageEvent e) {
        // Equal ticks are allowed; only going backwards is rejected, and the event is then neither
        // stored nor absorbed.
        if (!events.isEmpty() && events.get(events.size() - 1).tick() > e.tick()) {
            throw new IllegalArgumentException(
                    "DamageEvent ticks must be non-decreasing: last="
                            + events.get(events.size() - 1).tick()
                            + " new=" + e.tick());
        }
        events.add(e);
        live.absorb(e);
        // Coalescing runs only on overflow, so with 64 events the 65th drops 16, leaving 49.
        if (events.size() > maxEvents) {
            coalesceOldest();
        }
    }

    private void coalesceOldest() {
        // Keeps at least one event even if the drop count meets the size.
        int drop = Math.min(COALESCE_DROP_COUNT, events.size() - 1);
        for (int i = 0; i < drop; i++) {
            // Dropped events go into baseline only; live already absorbed them on append.
            baseline.absorb(events.get(i));
        }
        events.subList(0, drop).clear();
    }

    /** Live view of recent events (oldest first). Callers must not mutate. */
    public List<DamageEvent> events() {
        return events;
    }

    /**
     * Thread-safe snapshot of recent events.
     */
    public synchronized DamageEvent[] eventsSnapshot() {
        return events.toArray(new DamageEvent[0]);
    }

    /** Thread-safe copy of the baseline summary. */
    public synchronized DamageSummary baseline() {
        return baseline.copy();
    }

    /**
     * Thread-safe copy of the live summary.
     */
    public synchronized DamageSummary live() {
        return live.copy();
    }

    public int maxEvents() {
        return maxEvents;
    }

    public synchronized int size() {
        return events.size();
    }

    /** Convenience: returns whether the live summary is shattered. */
    public synchronized boolean isShattered() {
        return live.shattered;
    }

    /**
     * Sets both the baseline and the live summary from a decoded summary.
     * Recorded events are left untouched.
     */
    void setBaselineFromCodec(DamageSummary s) {
        baseline.crackEnergy = s.crackEnergy;
        baseline.scratchDensity = s.scratchDensity;
        baseline.chipCount = s.chipCount;
        baseline.shattered = s.shattered;
        live.crackEnergy = s.crackEnergy;
        live.scratchDensity = s.scratchDensity;
        live.chipCount = s.chipCount;
        live.shattered = s.shattered;
    }
}
