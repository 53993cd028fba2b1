package com.zentarix.profile;

import com.zentarix.damage.ShatterGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of material fracture profiles. Keyed by block resource ID
 * (e.g. "minecraft:white_stained_glass"). Starts with all 16 vanilla
 * stained-glass colors + glass + tinted glass + glass panes; more can be
 * added through {@link #register}.
 */
public final class DamageProfiles {

    private DamageProfiles() {}

    // ── Built-in registrations ────────────────────────────────────────
    private static final String[] COLORS = {
        "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
        "gray", "light_gray", "cyan", "purple", "blue", "brown", "green",
        "red", "black",
    };

    /**
     * A plain HashMap guarded by the class lock. Every access to it goes through a synchronized
     * method.
     */
    private static final Map<String, DamageProfile> PROFILES = new HashMap<>();

    /** The fallback for any block ID not registered. */
    private static volatile DamageProfile fallback = vanillaGlass();

    static {
        registerBuiltins();
    }

    /**
     * Registering an id that already exists replaces the earlier profile without any error, so the
     * last registration wins.
     */
    public static synchronized void register(DamageProfile p) {
        PROFILES.put(p.id(), p);
    }

    public static synchronized DamageProfile get(String blockId) {
        DamageProfile p = PROFILES.get(blockId);
        // An unknown id, including null, gets the current fallback rather than null.
        return p != null ? p : fallback;
    }

    public static synchronized boolean has(String blockId) {
        return PROFILES.containsKey(blockId);
    }

    /** Returns the registry as a read-only snapshot. */
    public static synchronized Map<String, DamageProfile> snapshot() {
        // The map is copied before it is wrapped, so later registrations do not show up in a
        // snapshot already taken.
        return Collections.unmodifiableMap(new HashMap<>(PROFILES));
    }

    /** Number of registered profiles. */
    public static synchronized int size() {
        return PROFILES.size();
    }

    /**
     * Replaces the fallback profile used when {@link #get} sees an
     * unknown block.
     */
    public static synchronized void setFallback(DamageProfile p) {
        if (p == null) throw new IllegalArgumentException("fallback profile required");
        fallback = p;
    }

    /** Reads the active fallback. */
    public static DamageProfile fallback() {
        return fallback;
    }

    /**
     * Clears the registry, restores the default fallback and re-registers
     * the built-ins.
     */
    public static synchronized void resetToDefaults() {
        // Clearing, restoring the fallback and re-registering happen under one lock, so no caller
        // can see the registry half-rebuilt.
        PROFILES.clear();
        fallback = vanillaGlass();
        registerBuiltins();
    }

    private static void registerBuiltins() {
        // Vanilla base.
        register(vanillaGlass());
        register(vanillaPane());
        register(tintedGlass());
        // 16 stained variants × (block + pane).
        for (String color : COLORS) {
            // Stained blocks get material ids 10 to 25 and stained panes get 40 to 55, taken from
            // COLORS order. For example, "lime" is index 5, giving block 15 and pane 45.
            register(coloredGlass("minecraft:" + color + "_stained_glass", (byte) (10 + colorIndex(color))));
            register(coloredPane ("minecraft:" + color + "_stained_glass_pane", (byte) (40 + colorIndex(color))));
        }
    }

    private static DamageProfile vanillaGlass() {
        return new DamageProfile(
            "minecraft:glass",
            1.0f, 0.3f, 0.5f, 12.0f,
            ShatterGenerator.Kind.ANNEALED,
            0, (byte) 1);                       // sound 0, material 1
    }

    private static DamageProfile vanillaPane() {
        return new DamageProfile(
            "minecraft:glass_pane",
            0.06f, 0.3f, 0.6f, 6.0f,
            ShatterGenerator.Kind.ANNEALED,
            0, (byte) 2);
    }

    private static DamageProfile tintedGlass() {
        return new DamageProfile(
            "minecraft:tinted_glass",
            1.0f, 0.3f, 0.4f, 14.0f,
            ShatterGenerator.Kind.ANNEALED,
            0, (byte) 3);
    }

    private static DamageProfile coloredGlass(String id, byte materialId) {
        return new DamageProfile(id,
            1.0f, 0.3f, 0.5f, 12.0f,
            ShatterGenerator.Kind.ANNEALED,
            0, materialId);
    }

    private static DamageProfile coloredPane(String id, byte materialId) {
        return new DamageProfile(id,
            0.06f, 0.3f, 0.6f, 6.0f,
            ShatterGenerator.Kind.ANNEALED,
            0, materialId);
    }

    /**
     * An unknown color maps to index 0, which is the same as "white".
     */
    private static int colorIndex(String color) {
        for (int i = 0; i < COLORS.length; i++) if (COLORS[i].equals(color)) return i;
        return 0;
    }
}
