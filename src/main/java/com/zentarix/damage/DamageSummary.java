package com.zentarix.damage;

/**
 * Running summary of aggregate damage on a fractured block, usable
 * standalone and as a log's baseline.
 *
 * <p>Mutable on purpose: callers absorb one event at a time and read the
 * result without per-event allocation.
 */
public final class DamageSummary {

    /** Integrated "crack energy" — grows with impact/thermal/chip event energy. */
    public float    crackEnergy;
    /** Scratch density, [0..1] (saturates). */
    public float    scratchDensity;
    /** Number of CHIP events. */
    public int      chipCount;
    /** True once any SHATTER event has occurred. */
    public boolean  shattered;

    public DamageSummary() {}

    public DamageSummary(float crackEnergy, float scratchDensity,
                         int chipCount, boolean shattered) {
        this.crackEnergy   = crackEnergy;
        this.scratchDensity = scratchDensity;
        this.chipCount     = chipCount;
        this.shattered     = shattered;
    }

    /** Fold one event into this summary. */
    public void absorb(DamageEvent e) {
        switch (e.type()) {
            // Impact and thermal energy add in full, while a chip adds a quarter of its energy.
            // For example, a chip with energy 4 adds 1.0 to crackEnergy.
            case IMPACT, THERMAL -> crackEnergy += e.energy();
            case CHIP            -> { chipCount++; crackEnergy += e.energy() * 0.25f; }
            // Each scratch adds 0.02 and the total is capped at 1, so the 50th scratch from zero
            // reaches saturation.
            case SCRATCH         -> scratchDensity = Math.min(1f, scratchDensity + 0.02f);
            // Shattered only ever goes from false to true; no event clears it.
            case SHATTER         -> shattered = true;
            default              -> { }
        }
    }

    /** Copy with identical field values. */
    public DamageSummary copy() {
        return new DamageSummary(crackEnergy, scratchDensity, chipCount, shattered);
    }
}
