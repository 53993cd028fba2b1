/*
 * Checks that ShatterGenerator is deterministic per seed and sizes patterns by glass kind and
 * energy, and that ShardSimulator moves shards through the states FLYING, SETTLED, FADING and FREE
 * on a flat floor. It also checks that a full pool evicts settled shards before flying ones.
 * Shards are spawned by block origin, so their unit-cube seed positions map into that block, and
 * the tests check state and positions through the simulator's raw pool array.
 */
package com.zentarix.damage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class ShardTest {
    static final Vec3f UP = new Vec3f(0, 1, 0), HIT = new Vec3f(0.5f, 1f, 0.5f), DOWN_VEL = new Vec3f(0, -3, 0);
    static final WorldQuery FLOOR = WorldQuery.flatFloor(0);   // solid at y <= 0, so the floor top is y = 1

    static CrackGraph cracks() {
        CrackGraph g = new CrackGraph();
        new CrackGrower().apply(g, new ImpactSpec(HIT, UP, 6f, 0.3f, 1f, 7));
        return g;
    }

    static ShatterPattern still(Vec3f... seeds) {   // motionless shards, material id = index + 1
        List<Shard> shards = new java.util.ArrayList<>();
        for (Vec3f s : seeds) shards.add(new Shard(s, Vec3f.ZERO, UP, 0f, 0.05f, 0f, 0f, (byte) (shards.size() + 1)));
        return new ShatterPattern(shards, HIT, Vec3f.ZERO, 0L);
    }

    @Test
    void generatedPatternSpawnsFlyingShardsThatAllEndUpFreed() {
        // The same seed must give an equal pattern, and a different seed a different one.
        ShatterPattern p = new ShatterGenerator().generate(cracks(), HIT, DOWN_VEL, 10f, ShatterGenerator.Kind.ANNEALED, (byte) 5, 42);
        assertEquals(p, new ShatterGenerator().generate(cracks(), HIT, DOWN_VEL, 10f, ShatterGenerator.Kind.ANNEALED, (byte) 5, 42));
        assertNotEquals(p, new ShatterGenerator().generate(cracks(), HIT, DOWN_VEL, 10f, ShatterGenerator.Kind.ANNEALED, (byte) 5, 43));

        ShardSimulator sim = new ShardSimulator();
        // Spawning at block origin (10, 1, -4) puts each shard inside that block, as the bounds
        // below check.
        sim.spawnPattern(p, 10, 1, -4);
        assertEquals(p.shards().size(), sim.liveCount());
        for (int i = 0; i < p.shards().size(); i++) {
            ShardInstance s = sim.rawPool()[i];
            assertEquals(ShardInstance.State.FLYING, s.state);
            assertEquals(5, s.materialId);
            assertTrue(s.posX >= 10 && s.posX <= 11 && s.posY >= 1 && s.posY <= 2 && s.posZ >= -4 && s.posZ <= -3);
        }
        // lifetime restarts on settling: 8 s flying at most + 8 s settled + 1 s fade
        for (int i = 0; i < 360; i++) sim.tick(0.05f, FLOOR);
        assertEquals(0, sim.liveCount());
    }

    @Test
    void shardCountFollowsKindAndEnergyWithinBounds() {
        CrackGraph g = cracks();
        ShatterGenerator gen = new ShatterGenerator();
        // For example, annealed glass at energy 10 gives 16 + 15 = 31, so 28..35 after jitter;
        // tempered gives 31 * 1.6 = 49.6, so 46..53; laminated gives 24.8, so 21..28. Annealed
        // glass at 0 energy would reach 13 at the bottom of the jitter but is held at 16, and
        // tempered glass at 1000 energy is clamped to 128.
        Object[][] cases = {   // kind, energy, min, max  (base 16 + 1.5 * energy, x1.6 / x0.8, jitter -3..+4)
            {ShatterGenerator.Kind.ANNEALED, 10f, 28, 35}, {ShatterGenerator.Kind.TEMPERED, 10f, 46, 53},
            {ShatterGenerator.Kind.LAMINATED, 10f, 21, 28}, {ShatterGenerator.Kind.ANNEALED, 0f, 16, 20},
            {ShatterGenerator.Kind.TEMPERED, 1000f, 128, 128},
        };
        for (Object[] c : cases) {
            for (long seed = 0; seed < 8; seed++) {
                ShatterPattern p = gen.generate(g, HIT, DOWN_VEL, (float) c[1], (ShatterGenerator.Kind) c[0], (byte) 1, seed);
                int n = p.shards().size();
                assertTrue(n >= (int) c[2] && n <= (int) c[3], c[0] + " " + c[1] + ": " + n);
                for (Shard s : p.shards()) {
                    assertTrue(s.seed().x() >= 0 && s.seed().x() <= 1 && s.seed().y() >= 0 && s.seed().y() <= 1
                            && s.seed().z() >= 0 && s.seed().z() <= 1);
                    // laminated: radial <= 4 * 0.15 plus normal 1.5 * 0.15
                    if (c[0] == ShatterGenerator.Kind.LAMINATED) assertTrue(s.velocity().length() <= 0.825f + 1e-4f);
                }
            }
        }
    }

    @Test
    void shardSettlesOnFloorThenFadesAndIsFreed() {
        ShardSimulator.Params params = new ShardSimulator.Params();
        params.lifetimeS = 2f;
        params.fadeS = 0.5f;
        ShardSimulator sim = new ShardSimulator(params);
        sim.spawnPattern(still(new Vec3f(0.5f, 0.1f, 0.5f)), 0, 1, 0);   // 0.06 above the floor
        ShardInstance s = sim.rawPool()[0];

        sim.tick(0.5f, FLOOR);
        assertEquals(ShardInstance.State.SETTLED, s.state);
        // The shard's bottom, its centre minus the radius, must rest on or above the floor top at
        // y = 1.
        assertTrue(s.posY - params.radius >= 1f && s.posY < 1.1f, "y " + s.posY);
        assertEquals(0f, s.velY);
        sim.tick(1.6f, FLOOR);                          // settled at ~0.18 s: still within its 2 s
        assertEquals(ShardInstance.State.SETTLED, s.state);
        // At 2.3 s in total, the shard has passed its 2 s lifetime counted from settling at about
        // 0.18 s, so it is fading.
        sim.tick(0.2f, FLOOR);
        assertEquals(ShardInstance.State.FADING, s.state);
        sim.tick(0.13f, FLOOR);
        // About 0.25 s into the 0.5 s fade, the alpha is near one half.
        assertEquals(0.5f, sim.alphaOf(s), 0.05f);
        // At about 2.73 s, the fade has ended and the slot is freed.
        sim.tick(0.3f, FLOOR);
        assertEquals(ShardInstance.State.FREE, s.state);
        assertEquals(0, sim.liveCount());
    }

    @Test
    void fullPoolEvictsSettledBeforeFlyingAndClearFreesEverything() {
        ShardSimulator.Params params = new ShardSimulator.Params();
        params.capacity = 2;
        ShardSimulator sim = new ShardSimulator(params);
        sim.spawnPattern(still(new Vec3f(0.5f, 0.1f, 0.5f), new Vec3f(0.5f, 0.5f, 0.5f)), 0, 1, 0);
        // Lifting the second shard to y = 50 keeps it airborne while the first one lands.
        sim.rawPool()[1].posY = 50;                    // second shard keeps flying
        sim.tick(0.5f, FLOOR);
        assertEquals(ShardInstance.State.SETTLED, sim.rawPool()[0].state);
        assertEquals(ShardInstance.State.FLYING, sim.rawPool()[1].state);

        sim.spawnPattern(still(new Vec3f(0.2f, 0.2f, 0.2f)), 0, 20, 0);   // evicts the settled shard
        assertEquals(2, sim.liveCount());
        assertEquals(ShardInstance.State.FLYING, sim.rawPool()[0].state);
        // The new shard reuses slot 0 at 20 + 0.2.
        assertEquals(20.2, sim.rawPool()[0].posY, 1e-6);
        assertTrue(sim.rawPool()[1].posY > 40);
        sim.spawnPattern(still(new Vec3f(0.3f, 0.3f, 0.3f)), 0, 20, 0);   // then the oldest flying one
        assertEquals(20.2, sim.rawPool()[0].posY, 1e-6);
        // The shard spawned at tick zero was the oldest flying one, so the fourth shard replaced
        // it in slot 1.
        assertEquals(20.3, sim.rawPool()[1].posY, 1e-6);

        sim.clear();
        // A second clear on an already empty pool must be harmless.
        sim.clear();
        assertEquals(0, sim.liveCount());
        sim.spawnPattern(still(new Vec3f(0.1f, 0.1f, 0.1f), new Vec3f(0.9f, 0.9f, 0.9f)), 0, 5, 0);
        assertNotEquals(ShardInstance.State.FREE, sim.rawPool()[0].state);
        assertNotEquals(ShardInstance.State.FREE, sim.rawPool()[1].state);
        assertEquals(2, sim.liveCount());

        // A pool with capacity 0 accepts a spawn without error and holds nothing.
        params.capacity = 0;
        ShardSimulator empty = new ShardSimulator(params);
        empty.spawnPattern(still(Vec3f.ZERO), 0, 0, 0);
        assertEquals(0, empty.liveCount());
    }
}
