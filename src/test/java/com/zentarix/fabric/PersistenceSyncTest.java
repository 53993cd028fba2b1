/*
 * Runs a console game harness with text commands to damage glass, save, change the world, and
 * reload, then compares logs read through GlassLogs with the events captured before the save. It
 * covers the block-entity path, the level attachment store for vanilla glass, the saved JSON
 * layout, and client updates with section dirtying.
 */
package com.zentarix.fabric;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.ConsoleMain;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 6: damage logs survive save/load on both storage paths, and block-entity logs sync to the client. */
class PersistenceSyncTest {
    /**
     * BE_POS holds the mod's damageable_glass block entity, while TAGGED is plain vanilla glass,
     * whose log lives in the level's store attachment.
     */
    static final BlockPos BE_POS = new BlockPos(2, 64, 0), TAGGED = new BlockPos(4, 64, 0);

    @TempDir Path world;

    static List<DamageEvent> events(DamageEventLog log) { return new ArrayList<>(log.events()); }

    @Test
    void saveAndLoadKeepEventsEnergyAndShatterOnBothPaths() {
        ConsoleMain game = new ConsoleMain(12345L, world);
        game.execute("setblock 2 64 0 zentarix:damageable_glass");
        game.execute("setblock 4 64 0 minecraft:glass");
        game.execute("/zentarix impact 2 64 0 120");
        game.execute("/zentarix scratch 2 64 0");
        game.execute("/zentarix shatter 2 64 0");
        game.execute("hold minecraft:diamond_sword 7");
        game.execute("attack 4 64 0 east");
        // Advancing three ticks sets the game time that must survive the reload.
        game.execute("tick 3");
        game.execute("/zentarix impact 4 64 0 30");
        DamageEventLog be = GlassLogs.get(game.level, BE_POS), tagged = GlassLogs.get(game.level, TAGGED);
        assertEquals(3, be.size());
        assertEquals(2, tagged.size());
        assertEquals(86f, tagged.live().crackEnergy, 1e-4f);   // 7 * 8 + 30
        List<DamageEvent> beEvents = events(be), taggedEvents = events(tagged);

        game.execute("save");
        // These two changes come after the save, so the load must discard them.
        game.execute("/zentarix impact 2 64 0 50");            // after the save: not in the file
        game.execute("/zentarix shatter 4 64 0");
        game.execute("load");

        DamageEventLog be2 = GlassLogs.get(game.level, BE_POS), tagged2 = GlassLogs.get(game.level, TAGGED);
        // The load must replace the log instances rather than keep the old objects.
        assertNotSame(be, be2);
        assertEquals(beEvents, events(be2));
        assertEquals(120f, be2.live().crackEnergy, 1e-4f);
        assertTrue(be2.isShattered());
        assertEquals(taggedEvents, events(tagged2));
        assertEquals(86f, tagged2.live().crackEnergy, 1e-4f);
        assertFalse(tagged2.isShattered());
        assertEquals(3, game.level.getGameTime());
        // the client joined the loaded level and got the block entity's log
        ZentaRixBlockEntity clientBe = (ZentaRixBlockEntity) game.client.level.getBlockEntity(BE_POS);
        assertEquals(beEvents, events(clientBe.log()));

        // the store keeps the shattered flag too
        game.execute("/zentarix shatter 4 64 0");
        game.execute("save");
        game.execute("load");
        assertTrue(GlassLogs.get(game.level, TAGGED).isShattered());
        // The three events are the sword attack, the impact, and the shatter issued before this
        // save.
        assertEquals(3, GlassLogs.get(game.level, TAGGED).size());
    }

    @Test
    void undamagedBlockEntityAndEmptyStoreLogsWriteNothing() throws Exception {
        ConsoleMain game = new ConsoleMain(7L, world);
        game.execute("setblock 2 64 0 zentarix:damageable_glass");
        game.execute("setblock 4 64 0 minecraft:glass");
        game.execute("setblock 5 64 0 minecraft:glass");
        ZentaRixBlockEntity be = (ZentaRixBlockEntity) game.level.getBlockEntity(BE_POS);
        // A block entity with no damage must write no custom data.
        assertTrue(be.saveCustomOnly(HolderLookup.Provider.EMPTY).isEmpty());
        assertNotNull(GlassLogs.getOrCreate(game.level, TAGGED));   // creates an empty store log
        game.execute("/zentarix impact 5 64 0 40");
        // The store now holds two logs: the empty one at TAGGED and the damaged one at (5, 64, 0).
        assertEquals(2, game.level.getAttached(ZentaRixMod.STORE_ATTACHMENT).size());

        game.execute("save");
        JsonObject root = JsonParser.parseString(Files.readString(world.resolve("level.json"))).getAsJsonObject();
        JsonElement be0 = root.getAsJsonArray("blockEntities").get(0);
        assertEquals(0, be0.getAsJsonObject().getAsJsonObject("data").size());
        List<Long> saved = new ArrayList<>();
        // Store entries are saved with the position as BlockPos.asLong under "p" and the log data
        // under "d".
        for (JsonElement e : root.getAsJsonObject("attachments").getAsJsonArray("zentarix:store")) {
            saved.add(e.getAsJsonObject().get("p").getAsLong());
            assertTrue(e.getAsJsonObject().has("d"));
        }
        // Only the damaged log is written; the empty store log at TAGGED is skipped.
        assertEquals(List.of(new BlockPos(5, 64, 0).asLong()), saved);

        game.execute("load");
        // Because the empty log was not saved, no log exists at TAGGED after the load.
        assertNull(GlassLogs.get(game.level, TAGGED));
        // The block entity comes back with an empty log rather than none.
        assertEquals(0, GlassLogs.get(game.level, BE_POS).size());
        assertEquals(1, GlassLogs.get(game.level, new BlockPos(5, 64, 0)).size());
    }

    @Test
    void recordedEventReachesClientBlockEntityAndMarksItsSection() {
        ConsoleMain game = new ConsoleMain(12345L, world);
        BlockPos pos = new BlockPos(-20, 70, 35);
        game.execute("setblock -20 70 35 zentarix:damageable_glass");
        // Clearing the dirty set first leaves only the sections marked by the impact.
        game.client.levelRenderer.dirtySections().clear();
        ZentaRixBlockEntity clientBe = (ZentaRixBlockEntity) game.client.level.getBlockEntity(pos);
        assertEquals(0, clientBe.log().size());

        game.execute("/zentarix impact -20 70 35 120");

        // The sync must update the existing client block entity rather than replace it.
        assertSame(clientBe, game.client.level.getBlockEntity(pos));
        assertEquals(events(GlassLogs.get(game.level, pos)), events(clientBe.log()));
        assertEquals(1, clientBe.log().size());
        assertEquals(DamageEvent.Type.IMPACT, clientBe.log().events().get(0).type());
        // Section coordinates are block coordinates floored over 16: -20 gives -2, 70 gives 4, and
        // 35 gives 2.
        assertEquals(java.util.Set.of(new BlockPos(-2, 4, 2)), game.client.levelRenderer.dirtySections());
    }
}
