/*
 * Checks the client side of block damage: the client store that mirrors server logs, the section
 * redraws it triggers, the crack quads the renderer emits, and the shard simulator with its single
 * batched draw. The store, simulator, recorded draws and dirty set outlive a game, so each test
 * clears them before it starts. Tests set blocks and act through console commands, then run
 * "frame" to render or "tick" to step the client, and inspect the results.
 */
package com.zentarix.fabric.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zentarix.damage.CrackGraph;
import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.ShardInstance;
import com.zentarix.damage.ShardSimulator;
import com.zentarix.damage.ShatterGenerator;
import com.zentarix.damage.Vec3f;
import com.zentarix.fabric.GlassLogs;
import com.zentarix.net.ShatterEventPacket;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter.Quad;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.ConsoleMain;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Issue 7: what the client keeps and draws of block damage: store, crack overlay, shards. */
class ClientDamageViewTest {
    static final Identifier CRACK = Identifier.parse("zentarix:block/crack");
    static final int RED = 0xFFE51919;
    /**
     * A pane's central post spans 0.4375 to 0.5625 on each horizontal axis; TOL absorbs the small
     * offsets that crack quads sit at.
     */
    static final float POST_LO = 0.4375f, POST_HI = 0.5625f, TOL = 0.005f;

    @TempDir Path world;
    ConsoleMain game;
    /**
     * Both are process-wide singletons; every test instance gets the same objects, which is why
     * freshGame clears them.
     */
    ClientZentaRixStore store = ClientZentaRixStore.get();
    ShardSimulator sim = ClientShatterManager.get().simulator();

    @BeforeEach
    void freshGame() {
        game = new ConsoleMain(12345L, world);
        store.clear();
        sim.clear();
        RenderSystem.clearDraws();
        game.client.levelRenderer.dirtySections().clear();
    }

    /**
     * Holds section coordinates, each block coordinate shifted right by 4, not block positions.
     */
    Set<BlockPos> dirty() { return game.client.levelRenderer.dirtySections(); }

    /**
     * Null if the last frame drew nothing at that block.
     */
    List<Quad> quads(int x, int y, int z) { return game.client.levelRenderer.lastQuads().get(new BlockPos(x, y, z)); }

    static boolean isCrack(Quad q) { return q.material().material().texture().equals(CRACK); }

    /**
     * Only the first vertex colour is checked; outline quads are taken to use one colour
     * throughout.
     */
    static long red(List<Quad> qs) { return qs.stream().filter(q -> q.colors()[0] == RED).count(); }

    @Test
    void damagePacketsAppendShatterRemovesAndLeavingClearsStore() {
        BlockPos pos = new BlockPos(35, 64, -20);
        game.execute("setblock 35 64 -20 minecraft:glass");
        game.execute("hold minecraft:diamond_sword 7");
        dirty().clear();
        game.execute("attack 35 64 -20 east");
        assertEquals(GlassLogs.get(game.level, pos).events(), store.get(pos).events());
        // 56 is the melee energy 8 × 7 from the held damage 7.
        assertEquals(56f, store.get(pos).live().crackEnergy, 1e-4f);
        // (35, 64, -20) shifted right by 4 is (2, 4, -2); -20 >> 4 rounds down to -2, not toward
        // zero.
        assertEquals(Set.of(new BlockPos(2, 4, -2)), dirty());

        dirty().clear();
        // Replacing the glass with stone makes the server send a SHATTER, which drops the client
        // log and redraws the section.
        game.execute("setblock 35 64 -20 minecraft:stone");   // the server's clear event is a SHATTER
        assertNull(store.get(pos));
        assertTrue(dirty().contains(new BlockPos(2, 4, -2)));

        game.execute("setblock 3 64 3 minecraft:glass");
        game.execute("attack 3 64 3 up");
        game.execute("leave");
        assertNotNull(store.get(new BlockPos(3, 64, 3)));       // kept until the next client tick
        game.execute("tick 1");
        assertNull(store.get(new BlockPos(3, 64, 3)));
    }

    @Test
    void damagedBlockEmitsBaseThenTwoSidedCracksAndShatteredAddsRedOutline() {
        game.execute("setblock 2 64 0 zentarix:damageable_glass");
        game.execute("setblock 3 64 0 zentarix:damageable_glass");   // block entity with an empty log
        game.execute("setblock 4 64 0 minecraft:glass");             // no log at all
        game.execute("/zentarix impact 2 64 0 120");
        game.execute("frame");
        List<Quad> qs = quads(2, 64, 0);
        // The first six quads are the plain block faces and everything after them is crack
        // overlay, so the order is fixed.
        for (int i = 0; i < qs.size(); i++) assertEquals(i >= 6, isCrack(qs.get(i)), "quad " + i);
        assertTrue(qs.size() > 6 && (qs.size() - 6) % 2 == 0);
        for (int i = 6; i < qs.size(); i += 2) {   // each crack is a front face, then its reversed back face
            float[] f = qs.get(i).pos(), b = qs.get(i + 1).pos();
            for (int v = 0; v < 4; v++)
                for (int a = 0; a < 3; a++) assertEquals(f[v * 3 + a], b[(3 - v) * 3 + a]);
        }
        assertEquals(0, red(qs));
        // Neither an empty log nor a missing log may add cracks.
        for (int x : new int[] {3, 4}) {
            assertEquals(6, quads(x, 64, 0).size());
            assertFalse(quads(x, 64, 0).stream().anyMatch(ClientDamageViewTest::isCrack));
        }

        game.execute("/zentarix shatter 2 64 0");
        game.execute("frame");
        qs = quads(2, 64, 0);
        assertEquals(24, red(qs));
        // The outline is appended after all crack quads and uses the crack texture tinted red.
        assertTrue(qs.subList(qs.size() - 24, qs.size()).stream().allMatch(q -> q.colors()[0] == RED && isCrack(q)));
    }

    @Test
    void paneCracksStayOnPostAndConnectedArms() {
        game.execute("setblock 6 64 0 minecraft:glass_pane[north=true,south=true]");
        game.execute("hold minecraft:diamond_pickaxe 7");
        game.execute("attack 6 64 0 east");
        // A second hit, so the cracks spread over more of the pane.
        game.execute("shoot snowball 6 64 0 west -1.5 0 0");
        game.execute("frame");
        List<Quad> qs = quads(6, 64, 0);
        assertTrue(qs.subList(0, 6).stream().noneMatch(ClientDamageViewTest::isCrack));
        List<Quad> cracks = qs.subList(6, qs.size());
        assertFalse(cracks.isEmpty());
        assertTrue(cracks.stream().allMatch(ClientDamageViewTest::isCrack));
        boolean onPost = false, onNorth = false, onSouth = false;
        for (Quad q : cracks) {
            for (int v = 0; v < 4; v++) {
                float x = q.pos()[v * 3], z = q.pos()[v * 3 + 2];
                // The pane has only north and south arms, so every vertex must stay within the
                // post's x span.
                assertTrue(x >= POST_LO - TOL && x <= POST_HI + TOL, "x " + x);   // no east/west arm
                assertTrue(z >= -TOL && z <= 1 + TOL, "z " + z);
                onPost |= z > POST_LO && z < POST_HI;
                onNorth |= z < POST_LO - TOL;
                onSouth |= z > POST_HI + TOL;
            }
        }
        // Cracks must reach all three slabs: the post and both connected arms.
        assertTrue(onPost && onNorth && onSouth);
    }

    @Test
    void shatteredPaneOutlinesEachSlab() {
        game.execute("setblock 8 64 0 minecraft:glass_pane");                           // post only
        game.execute("setblock 9 64 0 minecraft:glass_pane[north=true,south=true]");    // post + 2 arms
        DamageEvent shatter = new DamageEvent(0, DamageEvent.Type.SHATTER, new Vec3f(0.5f, 0.5f, 0.5f),
                new Vec3f(0, 1, 0), 0f, 1f, 5L);
        store.append(new BlockPos(8, 64, 0), shatter);
        store.append(new BlockPos(9, 64, 0), shatter);
        // Appending to the store directly does not mark anything dirty; x 8 and 9 at y 64 lie in
        // section (0, 4, 0), which is redrawn here by hand.
        game.client.levelRenderer.setSectionDirty(0, 4, 0);
        game.execute("frame");
        // 16 red quads per slab: one slab for the bare post, 48 for the post and two arms.
        assertEquals(16, red(quads(8, 64, 0)));
        assertEquals(48, red(quads(9, 64, 0)));
    }

    @Test
    void autoShatterSpawnsShardsThatTickDrawAndGoAwayOnLeave() {
        game.execute("setblock -5 64 7 zentarix:damageable_glass");
        game.execute("frame");
        // The draw list only records when live shards exist; an empty frame adds nothing.
        assertTrue(RenderSystem.draws().isEmpty());   // no live shard, no draw

        game.execute("shoot trident -5 64 7 up 0 -2.5 0");   // 0.5 * 300 * 6.25 = 937.5 >= 800
        assertNull(GlassLogs.get(game.level, new BlockPos(-5, 64, 7)));   // block destroyed
        int live = sim.liveCount();
        assertTrue(live > 0);
        double y0 = 0;
        for (ShardInstance s : sim.rawPool()) {
            if (s.state == ShardInstance.State.FREE) continue;
            // Freshly spawned shards all lie inside the destroyed block's unit cube at (-5, 64,
            // 7).
            assertTrue(s.posX >= -5 && s.posX <= -4 && s.posY >= 64 && s.posY <= 65 && s.posZ >= 7 && s.posZ <= 8);
            y0 += s.posY;
        }
        game.execute("tick 1");
        double y1 = 0;
        for (ShardInstance s : sim.rawPool()) if (s.state != ShardInstance.State.FREE) y1 += s.posY;
        // Summed heights differ after one tick, showing that the shards moved.
        assertNotEquals(y0, y1);

        live = sim.liveCount();
        game.execute("frame");
        assertEquals(1, RenderSystem.draws().size());
        RenderSystem.Draw d = RenderSystem.draws().get(0);
        assertEquals("zentarix shards", d.label());
        // Sizes scale with the live count: for example 10 shards give 10 × 2 × 6 = 120 indices and
        // 10 × 8 × 16 = 1280 vertex bytes.
        assertEquals(live * 2 * 6, d.indexCount());
        assertEquals(live * 8 * 16, d.vertexBytes());

        game.execute("leave");
        game.execute("tick 1");
        // Leaving empties the simulator on the next client tick, as it does the store.
        assertEquals(0, sim.liveCount());
    }

    @Test
    void outOfRangeKindOrdinalIsClampedToFirstOrLastKind() {
        Vec3f point = new Vec3f(0.5f, 1f, 0.5f), vel = new Vec3f(0, -4, 0);
        ShatterGenerator gen = new ShatterGenerator();
        // Shard counts for the same seed and inputs; generation is repeatable, so these are the
        // counts the packets below must reproduce.
        int laminated = gen.generate(new CrackGraph(), point, vel, 20f, ShatterGenerator.Kind.LAMINATED, (byte) 0, 9L).shards().size();
        int annealed = gen.generate(new CrackGraph(), point, vel, 20f, ShatterGenerator.Kind.ANNEALED, (byte) 0, 9L).shards().size();
        // Kind byte 99 is above every ordinal and must act as the last kind, which the test takes
        // to be LAMINATED.
        ClientShatterManager.get().onShatterPacket(new ShatterEventPacket(
                new com.zentarix.net.BlockPos(0, 64, 0), point, vel, 20f, (byte) 0, (byte) 99, 9L));
        assertEquals(laminated, sim.liveCount());
        ClientShatterManager.get().onShatterPacket(new ShatterEventPacket(
                new com.zentarix.net.BlockPos(0, 64, 0), point, vel, 20f, (byte) 0, (byte) -5, 9L));
        // Kind byte -5 acts as the first kind, ANNEALED, adding its shards on top of the earlier
        // ones.
        assertEquals(laminated + annealed, sim.liveCount());
    }
}
