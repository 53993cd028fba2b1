package com.zentarix.profile;

import com.zentarix.damage.ShatterGenerator;

/**
 * Per-material fracture profile.
 *
 * <ul>
 *   <li>{@code thickness} – in block units, must be in (0, 1]. Full glass
 *       blocks use 1.0, panes 0.06.</li>
 *   <li>{@code hardness} – stiffness scalar.</li>
 *   <li>{@code scratchPropensity} – bias toward small-impact crack forms.</li>
 *   <li>{@code shatterThreshold} – energy above which a face shatters; must
 *       be positive.</li>
 *   <li>{@code kind} – shatter pattern family.</li>
 *   <li>{@code soundSetId} / {@code materialId} – sound set and material
 *       identifiers.</li>
 * </ul>
 */
public record DamageProfile(
    String id,
    float thickness,
    float hardness,
    float scratchPropensity,
    float shatterThreshold,
    ShatterGenerator.Kind kind,
    int soundSetId,
    byte materialId) {

    /**
     * The compact constructor rejects a null or empty id, a thickness outside (0, 1] and a
     * non-positive shatter threshold, so every instance that exists holds these rules. Hardness
     * and scratch propensity are not checked.
     */
    public DamageProfile {
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("DamageProfile id required");
        // Zero is rejected, and so is anything above 1. A pane at 0.06 passes, and so does a full
        // block at 1.0.
        if (thickness <= 0f || thickness > 1f) throw new IllegalArgumentException("thickness out of range: " + thickness);
        if (shatterThreshold <= 0f) throw new IllegalArgumentException("shatterThreshold must be positive");
    }
}
