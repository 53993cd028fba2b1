/*
 * Checks the static registry of glass damage profiles: the built-in entries and the fallback for
 * unknown ids. It also covers replacing and adding entries, restoring defaults, and the profile
 * constructor's argument checks. Every test changes shared static state, so an after-each hook
 * resets the registry to its defaults.
 */
package com.zentarix.profile;

import static org.junit.jupiter.api.Assertions.*;

import com.zentarix.damage.ShatterGenerator.Kind;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DamageProfilesTest {
    /**
     * Sixteen colours in order; each one's index offsets its stained block's material id from 10
     * and its pane's from 40.
     */
    static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink",
        "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};

    @AfterEach
    void restore() {
        DamageProfiles.resetToDefaults();
    }

    @Test
    void builtinsCoverGlassPaneTintedAndSixteenStainedBlocksAndPanes() {
        // 35 entries: glass, pane and tinted glass, plus 16 stained blocks and 16 stained panes.
        assertEquals(3 + 2 * 16, DamageProfiles.size());
        assertProfile("minecraft:glass", 1f, 12f, 1);
        assertProfile("minecraft:glass_pane", 0.06f, 6f, 2);
        assertProfile("minecraft:tinted_glass", 1f, 14f, 3);
        for (int i = 0; i < COLORS.length; i++) {
            assertProfile("minecraft:" + COLORS[i] + "_stained_glass", 1f, 12f, 10 + i);
            assertProfile("minecraft:" + COLORS[i] + "_stained_glass_pane", 0.06f, 6f, 40 + i);
        }
        assertFalse(DamageProfiles.has("minecraft:stone"));
        assertSame(DamageProfiles.fallback(), DamageProfiles.get("minecraft:stone"));
        // A null id gets the fallback too, rather than an exception.
        assertSame(DamageProfiles.fallback(), DamageProfiles.get(null));
        assertEquals("minecraft:glass", DamageProfiles.fallback().id());
    }

    /**
     * Every built-in profile is ANNEALED; only thickness, shatter threshold and material id
     * differ.
     */
    static void assertProfile(String id, float thickness, float threshold, int materialId) {
        DamageProfile p = DamageProfiles.get(id);
        assertEquals(id, p.id());
        assertEquals(thickness, p.thickness());
        assertEquals(threshold, p.shatterThreshold());
        assertEquals(materialId, p.materialId());
        assertEquals(Kind.ANNEALED, p.kind());
    }

    @Test
    void registerReplacesAndResetToDefaultsRestores() {
        Map<String, DamageProfile> before = DamageProfiles.snapshot();
        // Same id as the built-in glass, so registering it replaces that entry rather than adding
        // one.
        DamageProfile tempered = new DamageProfile("minecraft:glass", 0.5f, 0.9f, 0.1f, 30f, Kind.TEMPERED, 4, (byte) 99);
        DamageProfile armored = new DamageProfile("mod:armored_glass", 1f, 1f, 0f, 50f, Kind.LAMINATED, 5, (byte) 100);
        DamageProfiles.register(tempered);
        DamageProfiles.register(armored);
        DamageProfiles.setFallback(armored);
        assertSame(tempered, DamageProfiles.get("minecraft:glass"));
        assertSame(armored, DamageProfiles.get("minecraft:stone"));
        // 35 built-ins, with glass replaced and one new id added, give 36.
        assertEquals(36, DamageProfiles.size());
        assertFalse(before.containsKey("mod:armored_glass"));
        assertThrows(IllegalArgumentException.class, () -> DamageProfiles.setFallback(null));

        DamageProfiles.resetToDefaults();
        // Reset restores the original built-ins exactly, removing the added id and the changed
        // fallback.
        assertEquals(before, DamageProfiles.snapshot());
        assertEquals(1, DamageProfiles.get("minecraft:glass").materialId());
        assertEquals("minecraft:glass", DamageProfiles.get("minecraft:stone").id());
    }

    @Test
    void profileRefusesBadIdThicknessAndThreshold() {
        // Pairs of thickness and threshold. Thickness must lie above 0 and at most 1, and the
        // threshold must be above 0.
        float[][] bad = {{0f, 1f}, {-0.1f, 1f}, {1.001f, 1f}, {0.5f, 0f}, {0.5f, -2f}};
        for (float[] b : bad) {
            assertThrows(IllegalArgumentException.class,
                    () -> new DamageProfile("x", b[0], 0f, 0f, b[1], Kind.ANNEALED, 0, (byte) 0), b[0] + "/" + b[1]);
        }
        assertThrows(IllegalArgumentException.class, () -> new DamageProfile("", 1f, 0f, 0f, 1f, Kind.ANNEALED, 0, (byte) 0));
        assertThrows(IllegalArgumentException.class, () -> new DamageProfile(null, 1f, 0f, 0f, 1f, Kind.ANNEALED, 0, (byte) 0));
    }
}
