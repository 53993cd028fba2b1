/*
 * Drives the mod's server damage handling end to end through a console game, by commands, melee,
 * projectiles, mining and direct injection, and checks what lands in each glass block's event log.
 * Tests read logs back through GlassLogs, which finds a log in either the block's entity or the
 * level store. They also check chat, the client store and shard simulator, and captured console
 * output. A fresh game and world directory is built before each test, but the client store and
 * shard manager are shared singletons. Each test therefore works at its own x positions so that
 * leftovers from other tests cannot match.
 */
package com.zentarix.fabric;

import static com.zentarix.damage.DamageEvent.Type.IMPACT;
import static com.zentarix.damage.DamageEvent.Type.SCRATCH;
import static com.zentarix.damage.DamageEvent.Type.SHATTER;
import static org.junit.jupiter.api.Assertions.*;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.DamageEventLog;
import com.zentarix.damage.EventSeeds;
import com.zentarix.damage.Vec3f;
import com.zentarix.fabric.client.ClientShatterManager;
import com.zentarix.fabric.client.ClientZentaRixStore;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.ConsoleMain;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Issue 5: the server's damage paths as the loader joins them (mixins woven), played through the
 * console game. Each test uses its own positions (y = 100, apart from the other tests), since the
 * client singletons persist.
 */
class ServerDamageTest {
    /**
     * World seed handed to every game; the expected event seeds are derived from it with
     * EventSeeds, so the two must stay the same.
     */
    static final long SEED = 12345L;
    /**
     * Point and normal that command-injected events carry: the block centre with an upward normal,
     * whatever the command's position.
     */
    static final Vec3f CENTRE = new Vec3f(0.5f, 0.5f, 0.5f), UP = new Vec3f(0f, 1f, 0f);

    /**
     * JUnit supplies a new empty directory per test, so every ConsoleMain starts from an unsaved
     * world.
     */
    @TempDir Path dir;
    ConsoleMain game;

    @BeforeEach
    void start() {
        game = new ConsoleMain(SEED, dir);
    }

    /**
     * Returns null when the position has neither a block entity log nor a level store entry, which
     * several tests assert.
     */
    private DamageEventLog log(int x, int y, int z) {
        return GlassLogs.get(game.level, new BlockPos(x, y, z));
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, so a missing event fails the test rather
     * than passing silently.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private List<DamageEvent.Type> types(int x, int y, int z) {
        return log(x, y, z).events().stream().map(DamageEvent::type).toList();
    }

    /**
     * Returns the command's result: 1 on success, 0 when it was refused or failed, as the asserts
     * below rely on.
     */
    private int run(ServerPlayer p, String command) {
        return game.commands.performPrefixedCommand(p.createCommandSourceStack(), command);
    }

    /**
     * Always acts as the console's own player, so whatever it holds (set with the hold command)
     * supplies the damage and the item name.
     */
    private InteractionResult attack(int x, int y, int z, Direction face) {
        return game.player.gameMode.handleBlockBreakAction(new BlockPos(x, y, z), face);
    }

    /** What r prints (sounds, block changes). */
    private static String out(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush with an explicit UTF-8 charset, so everything printed is in buf by the time it
        // is decoded with the same charset below.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            r.run();
        } finally {
            // Restored in finally, so a throwing r cannot leave System.out redirected for later
            // tests.
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    // ── /zentarix ─────────────────────────────────────────────────────────────

    @Test
    void commandsRecordTheirEventInEitherStoreAndTellTheOperators() {
        game.execute("setblock 2 100 0 zentarix:damageable_glass");
        game.execute("setblock 3 100 0 minecraft:glass");
        // Advances the game to tick 5; every injected event below is stamped with tick 5 and its
        // seed is derived with that tick.
        game.execute("tick 5");
        // A permission-level-2 player who only watches: it should get the operator echo of each
        // injection in the "[Dev: ...]" form.
        ServerPlayer op2 = new ServerPlayer(game.level, "Op2", 2);
        // Each row holds the command tail, x, expected type, energy and sharpness. Scratch and
        // shatter take no energy argument, so 0.5 and 100 are their defaults, and sharpness is
        // fixed per type: 0.7, 0.9 and 1.0.
        Object[][] rows = {{"impact 2 100 0 120", 2, IMPACT, 120f, 0.7f},
                {"scratch 3 100 0", 3, SCRATCH, 0.5f, 0.9f}, {"shatter 3 100 0", 3, SHATTER, 100f, 1.0f}};
        for (Object[] r : rows) {
            int x = (int) r[1];
            DamageEvent.Type type = (DamageEvent.Type) r[2];
            assertEquals(1, run(game.player, "/zentarix " + r[0]), (String) r[0]);
            // SHATTER events use a separate seed derivation from the other types; both mix the
            // world seed, position and tick.
            long seed = type == SHATTER ? EventSeeds.forShatter(SEED, x, 100, 0, 5) : EventSeeds.forEvent(SEED, x, 100, 0, 5);
            assertEquals(new DamageEvent(5, type, CENTRE, UP, (float) r[3], (float) r[4], seed), last(log(x, 100, 0).events()));
            // r[3] is a boxed Float, so the concatenation prints it as "120.0", matching how the
            // command formats the energy.
            String text = "Injected " + type + " at " + x + ", 100, 0 (energy=" + r[3] + ")";
            assertEquals(text, last(game.player.messages));
            assertEquals("[Dev: " + text + "]", last(op2.messages));
        }
        // damageable_glass keeps its log in its block entity, tagged glass in the level store
        ZentaRixBlockEntity be = assertInstanceOf(ZentaRixBlockEntity.class, game.level.getBlockEntity(new BlockPos(2, 100, 0)));
        assertSame(be.log(), log(2, 100, 0));
        ZentaRixStore store = game.level.getAttached(ZentaRixMod.STORE_ATTACHMENT);
        // Damageable glass never gets a level store entry, while plain glass at x = 3 does. So the
        // store attachment exists here only because of the tagged glass.
        assertNull(store.get(new BlockPos(2, 100, 0)));
        assertSame(store.get(new BlockPos(3, 100, 0)), log(3, 100, 0));
        assertEquals(List.of(SCRATCH, SHATTER), types(3, 100, 0));
        // tracking clients hear of store-backed events too: the SHATTER cleared the scratch again
        assertNull(ClientZentaRixStore.get().get(new BlockPos(3, 100, 0)));
        // A fresh scratch after the shatter creates a new client log whose last event is that
        // scratch.
        assertEquals(1, run(game.player, "/zentarix scratch 3 100 0"));
        assertEquals(SCRATCH, last(ClientZentaRixStore.get().get(new BlockPos(3, 100, 0)).events()).type());
    }

    @Test
    void commandFailsOffGlassAndIsRefusedBadEnergyGuestsAndUnloadedOrOutOfWorldPositions() {
        List<String> msgs = game.player.messages;
        game.execute("setblock 2 70 0 minecraft:stone");
        game.execute("setblock 3 70 0 minecraft:glass");
        // Stone is refused with the same message as air at x = 4, so anything that is not
        // damageable or tagged glass counts as "no glass".
        assertEquals(0, run(game.player, "/zentarix impact 2 70 0 5"));
        assertEquals("(failure) No damageable glass at 2, 70, 0", last(msgs));
        assertEquals(0, run(game.player, "/zentarix scratch 4 70 0"));
        assertEquals("(failure) No damageable glass at 4, 70, 0", last(msgs));
        // Each row holds a command tail and a fragment of its failure text. A negative energy
        // fails the float argument's lower bound of 0, x = 500 lies in an unloaded chunk, and y =
        // 900 is above the world.
        String[][] refused = {{"impact 3 70 0 -1", "Float must not be less than 0.0"},
                {"scratch 500 70 0", "not loaded"}, {"shatter 3 900 0", "out of this world"}};
        for (String[] r : refused) {
            assertEquals(0, run(game.player, "/zentarix " + r[0]), r[0]);
            assertTrue(last(msgs).startsWith("(failure) ") && last(msgs).contains(r[1]), last(msgs));
        }
        // Permission level 0; the command must refuse it without recording anything.
        ServerPlayer guest = new ServerPlayer(game.level, "Guest", 0);
        assertEquals(0, run(guest, "/zentarix impact 3 70 0 5"));
        assertTrue(last(guest.messages).startsWith("(failure) "), last(guest.messages));
        // None of the five refused commands above reached the point of reporting an injection to
        // the console player.
        assertTrue(msgs.stream().noneMatch(m -> m.contains("Injected")), msgs.toString());
        // nothing was recorded, not even the level store created
        assertNull(game.level.getAttached(ZentaRixMod.STORE_ATTACHMENT));
    }

    // ── melee ─────────────────────────────────────────────────────────────────

    @Test
    void meleeRecordsAnImpactAtTheStruckFaceCentreAndAlwaysPasses() {
        // Glass at x = 6 is struck; stone at x = 7 checks that non-glass blocks are left alone
        // while the result is still PASS.
        game.execute("setblock 6 100 0 minecraft:glass");
        game.execute("setblock 7 100 0 minecraft:stone");
        game.execute("tick 3");
        // The number is the held attack damage; melee energy is 8 times it, here 8 × 7 = 56.
        game.execute("hold minecraft:diamond_pickaxe 7");
        // PASS even on glass, so recording damage never consumes the attack.
        assertEquals(InteractionResult.PASS, attack(6, 100, 0, Direction.EAST));
        assertEquals(InteractionResult.PASS, attack(7, 100, 0, Direction.EAST));
        // The EAST face centre is (1, 0.5, 0.5) with normal (1, 0, 0). Sharpness 0.7 comes from
        // the pickaxe, and tick 3 follows the tick 3 command.
        DamageEvent hit = new DamageEvent(3, IMPACT, new Vec3f(1f, 0.5f, 0.5f), new Vec3f(1f, 0f, 0f),
                56f, 0.7f, EventSeeds.forEvent(SEED, 6, 100, 0, 3));
        assertEquals(List.of(hit), log(6, 100, 0).events());
        // tagged glass has no block entity, so the event goes straight to the client
        assertEquals(List.of(hit), ClientZentaRixStore.get().get(new BlockPos(6, 100, 0)).events());
        assertNull(log(7, 100, 0));
    }

    @Test
    void meleeSharpnessComesFromTheHeldItemNamePickaxeBeforeAxe() {
        game.execute("setblock 8 100 0 zentarix:damageable_glass");
        // Pairs of held item and expected sharpness. diamond_pickaxe also contains "axe", so the
        // name is matched for pickaxe first; otherwise it would get 0.85.
        String[][] table = {{"minecraft:diamond_pickaxe", "0.7"}, {"minecraft:iron_axe", "0.85"},
                {"minecraft:stone_sword", "0.85"}, {"minecraft:iron_shovel", "0.5"},
                {"minecraft:golden_hoe", "0.5"}, {"minecraft:stick", "0.2"}};
        for (String[] r : table) {
            // Attack damage 1.5 gives melee energy 8 × 1.5 = 12 on every row, leaving only the
            // sharpness to vary.
            game.execute("hold " + r[0] + " 1.5");
            assertEquals(InteractionResult.PASS, attack(8, 100, 0, Direction.DOWN));
            DamageEvent e = last(log(8, 100, 0).events());
            assertEquals(Float.parseFloat(r[1]), e.sharpness(), r[0]);
            assertEquals(12f, e.energy());
            // The DOWN face centre is (0.5, 0, 0.5) with normal (0, -1, 0).
            assertEquals(new Vec3f(0.5f, 0f, 0.5f), e.point());
            assertEquals(new Vec3f(0f, -1f, 0f), e.normal());
        }
        // One event per attack: six rows give six events, with no auto-shatter at 12 energy each.
        assertEquals(table.length, log(8, 100, 0).size());
    }

    // ── projectiles ───────────────────────────────────────────────────────────

    @Test
    void projectilesImpactWithHalfMassSpeedSquaredAndSharpnessByClass() {
        // Each row holds a projectile, its mass and its sharpness. Energy is 0.5 × mass × speed²,
        // so speed 1.5 gives 2.25, for example a trident gets 0.5 × 300 × 2.25 = 337.5.
        Object[][] table = {{"trident", 300f, 0.9f}, {"arrow", 120f, 0.9f}, {"fireball", 500f, 0.5f},
                {"snowball", 4f, 0.2f}, {"egg", 4f, 0.2f}, {"ender_pearl", 25f, 0.2f}, {"other", 8f, 0.5f}};
        for (int i = 0; i < table.length; i++) {
            int x = 10 + i;
            game.execute("setblock " + x + " 100 0 minecraft:glass");
            // Shot at the block's west face with velocity (1.5, 0, 0); each projectile gets its
            // own x from 10 upwards, so its log holds only its own hit.
            game.execute("shoot " + table[i][0] + " " + x + " 100 0 west 1.5 0 0");
            DamageEvent e = last(log(x, 100, 0).events());
            assertEquals(IMPACT, e.type());
            assertEquals(0.5f * (float) table[i][1] * 2.25f, e.energy(), 1e-3f, (String) table[i][0]);
            assertEquals((float) table[i][2], e.sharpness(), (String) table[i][0]);
            // The west face centre (0, 0.5, 0.5) is the recorded point.
            assertEquals(new Vec3f(0f, 0.5f, 0.5f), e.point());
            assertEquals(new Vec3f(-1f, 0f, 0f), e.normal());
        }
        // a hit point outside the block is clamped into it; the normal is the face's, not the flight's
        Snowball s = new Snowball(game.level);
        s.setDeltaMovement(new Vec3(0, -1, 1));
        // Relative to block (10, 100, 0), the hit lies at (1.25, 1.5, -0.5); clamping each axis
        // into [0, 1] gives (1, 1, 0).
        s.hit(new BlockHitResult(new Vec3(11.25, 101.5, -0.5), Direction.UP, new BlockPos(10, 100, 0), false));
        DamageEvent e = last(log(10, 100, 0).events());
        assertEquals(new Vec3f(1f, 1f, 0f), e.point());
        assertEquals(UP, e.normal());
        // The snowball mass is 4, and the velocity (0, -1, 1) has speed² 2, so energy = 0.5 × 4 ×
        // 2 = 4.
        assertEquals(4f, e.energy(), 1e-4f);
    }

    // ── mining ────────────────────────────────────────────────────────────────

    @Test
    void miningScratchesEachStepAndImpactsOnEveryFourthCountedStep() {
        game.execute("setblock 20 100 0 zentarix:damageable_glass");
        game.execute("setblock 21 100 0 minecraft:stone");
        game.execute("hold minecraft:stick 7");
        game.execute("mine 21 100 0 3");             // not counted
        assertNull(log(21, 100, 0));
        game.execute("mine 20 100 0 3");
        // Three steps on glass give three scratches and no impact yet.
        assertEquals(List.of(SCRATCH, SCRATCH, SCRATCH), types(20, 100, 0));
        game.execute("mine 20 100 0 1");
        // The fourth counted step adds a scratch and then an impact; stone steps did not advance
        // the count.
        assertEquals(List.of(SCRATCH, SCRATCH, SCRATCH, SCRATCH, IMPACT), types(20, 100, 0));
        List<DamageEvent> ev = log(20, 100, 0).events();
        // No tick command ran, so all events here have tick 0 and share one seed: the seed depends
        // on position and tick, not type.
        long seed = EventSeeds.forEvent(SEED, 20, 100, 0, 0);
        assertEquals(new DamageEvent(0, SCRATCH, CENTRE, UP, 0.3f, 0.8f, seed), ev.get(0));
        // Scratches use energy 0.3 and sharpness 0.8; the impact uses 2 × 7 = 14 and sharpness
        // 0.6.
        assertEquals(new DamageEvent(0, IMPACT, CENTRE, UP, 14f, 0.6f, seed), ev.get(4));
        // energy is 2 x attack damage, at least 8
        game.execute("hold minecraft:stick 1");
        // Four more steps are counted steps five to eight, so the eighth adds another impact: 5 +
        // 4 + 1 = 10 events.
        game.execute("mine 20 100 0 4");
        assertEquals(10, log(20, 100, 0).size());
        assertEquals(IMPACT, last(log(20, 100, 0).events()).type());
        // 2 × 1 = 2 is below the floor, so the impact energy is raised to 8.
        assertEquals(8f, last(log(20, 100, 0).events()).energy());
    }

    // ── sounds, auto-shatter, replaced blocks ────────────────────────────────

    @Test
    void eachEventTypePlaysItsGlassSound() {
        game.execute("setblock 30 100 0 minecraft:glass");
        BlockPos p = new BlockPos(30, 100, 0);
        Object[][] rows = {{IMPACT, "hit", 0.40f}, {SCRATCH, "step", 0.30f}, {SHATTER, "break", 1.00f}};
        for (Object[] r : rows) {
            // Calls the injector directly, bypassing commands and attacks, and captures the
            // console output of that single call.
            String o = out(() -> DamageInjector.inject(game.level, p, (DamageEvent.Type) r[0],
                    new Vec3(30.5, 101, 0.5), UP, 10f, 0.5f));
            assertTrue(o.contains(String.format("[sound] minecraft:block.glass.%s at 30, 100, 0 (blocks, volume %.2f,",
                    r[1], r[2])), o);
            // Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
            // exact number of "[sound]" lines: one per event.
            assertEquals(1, o.split("\\[sound]", -1).length - 1, o);
        }
        // Even the injected SHATTER left the block standing; only the hit-driven path below
        // destroys it.
        assertEquals(Blocks.GLASS, game.level.getBlockState(p).getBlock());
    }

    @Test
    void theHitReaching800ShattersAndDestroysTheBlockButNotOnceShattered() {
        game.execute("setblock 40 100 0 minecraft:glass");
        // Melee energy 8 × 50 = 400 per hit, so the second hit is the one that takes the block to
        // 800.
        game.execute("hold minecraft:stick 50");
        attack(40, 100, 0, Direction.NORTH);                  // 400
        DamageEventLog log = log(40, 100, 0);
        assertFalse(log.isShattered());
        // Shard count before the shatter; the simulator is shared, so the test checks for growth,
        // not an absolute count.
        int shards = ClientShatterManager.get().simulator().liveCount();
        String o = out(() -> attack(40, 100, 0, Direction.NORTH)); // 800
        assertEquals(List.of(IMPACT, IMPACT, SHATTER), log.events().stream().map(DamageEvent::type).toList());
        // The auto-shatter is stamped at the struck NORTH face centre with normal (0, 0, -1),
        // energy 0 and sharpness 0.2. Its seed uses the shatter derivation.
        assertEquals(new DamageEvent(0, SHATTER, new Vec3f(0.5f, 0.5f, 0f), new Vec3f(0f, 0f, -1f), 0f, 0.2f,
                EventSeeds.forShatter(SEED, 40, 100, 0, 0)), last(log.events()));
        assertTrue(o.contains("[sound] minecraft:block.glass.break at 40, 100, 0"), o);
        assertTrue(o.contains("destroyed minecraft:glass at 40, 100, 0 without drops"), o);
        assertTrue(game.level.getBlockState(new BlockPos(40, 100, 0)).isAir());
        // The auto-shatter reached the client and spawned shards there.
        assertTrue(ClientShatterManager.get().simulator().liveCount() > shards);
        // the block is gone, so are its stored and client logs
        assertNull(log(40, 100, 0));
        assertNull(ClientZentaRixStore.get().get(new BlockPos(40, 100, 0)));

        // an explicit shatter leaves the block standing, and later hits no longer auto-shatter
        game.execute("setblock 41 100 0 zentarix:damageable_glass");
        // Leaves the log marked shattered; from then on a hit worth 8 × 100 = 800 is recorded as
        // an ordinary IMPACT.
        game.execute("/zentarix shatter 41 100 0");
        game.execute("hold minecraft:stick 100");
        o = out(() -> attack(41, 100, 0, Direction.NORTH));   // 800
        assertEquals(List.of(SHATTER, IMPACT), types(41, 100, 0));
        assertSame(ZentaRixMod.DAMAGEABLE_GLASS, game.level.getBlockState(new BlockPos(41, 100, 0)).getBlock());
        // No "break" sound and no destruction, since the block already counts as shattered.
        assertFalse(o.contains("break"), o);
    }

    @Test
    void replacingTaggedGlassDropsItsLogButPaneConnectionsAndOtherGlassKeepIt() {
        // Each row holds x, the first block, its replacement, and whether the log should survive.
        // Stone and air drop it. A pane whose connections change and a switch to stained glass
        // keep it.
        String[][] rows = {{"50", "minecraft:glass", "minecraft:stone", "false"},
                {"51", "minecraft:glass", "minecraft:air", "false"},
                {"52", "minecraft:glass_pane[north=true,south=true]", "minecraft:glass_pane[north=true,east=true]", "true"},
                {"53", "minecraft:glass", "minecraft:white_stained_glass", "true"}};
        // Energy 8 per hit is far below 800, so each block gets exactly one impact and no shatter.
        game.execute("hold minecraft:stick 1");
        for (String[] r : rows) {
            game.execute("setblock " + r[0] + " 100 0 " + r[1]);
            attack(Integer.parseInt(r[0]), 100, 0, Direction.EAST);
        }
        for (String[] r : rows) {
            BlockPos p = new BlockPos(Integer.parseInt(r[0]), 100, 0);
            assertNotNull(ClientZentaRixStore.get().get(p));
            // Every block was damaged in the first loop before any replacement, so each
            // replacement is checked against an existing log.
            game.execute("setblock " + r[0] + " 100 0 " + r[2]);
            assertEquals(BlockState.parse(r[2]), game.level.getBlockState(p));
            boolean kept = Boolean.parseBoolean(r[3]);
            DamageEventLog log = GlassLogs.get(game.level, p);
            DamageEventLog client = ClientZentaRixStore.get().get(p);
            // Server and client must agree: both keep the log or both drop it.
            assertEquals(kept, log != null, r[2]);
            assertEquals(kept, client != null, r[2]);
            if (kept) {
                assertEquals(1, log.size());
                assertEquals(1, client.size());
            }
        }
    }
}
