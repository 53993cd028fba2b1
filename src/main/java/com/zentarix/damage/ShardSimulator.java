package com.zentarix.damage;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Iterative physics simulator for glass shards.
 *
 * Semi-implicit Euler integration with substepped gravity, drag,
 * and axis-independent AABB block collision.
 *
 * Lifecycle:
 *   - spawnPattern(pattern, originX, originY, originZ) acquires pooled shards.
 *   - tick(dt, world) advances all live shards by dt seconds.
 *   - SETTLED shards stop moving until their ageS exceeds lifetime → FADING.
 *   - FADING shards decay to alpha=0 over fadeS and return to pool.
 *
 * The ShardInstance pool is sized once.
 */
public final class ShardSimulator {

    /** Tunable physics & pool parameters. */
    public static final class Params {
        /** Maximum concurrent shards. */
        public int capacity = 512;
        /** Gravity acceleration (blocks/s^2). */
        public float gravity = 9.8f;
        /** Friction applied per second while dragging horizontally across a floor. */
        public float floorFriction = 0.18f;
        /** Restitution on bounce (0 = dead stop, 1 = perfectly elastic). */
        public float restitution = 0.25f;
        /** Active lifetime before shard begins fading out (seconds). */
        public float lifetimeS = 8.0f;
        /** Sub-step size dt cap. */
        public float maxSubstepDt = 1f / 120f;
        /** Alpha fade-out time after lifetime (seconds). */
        public float fadeS = 1.0f;
        /** Collision AABB half-extent around shard position. */
        public float radius = 0.04f;
        /** Squared speed threshold below which a grounded shard counts as "settled". */
        public float settleSpeedSq = 0.04f;
    }

    private final Params params;
    private final ShardInstance[] pool;
    private final Deque<Integer> freeList;
    private int liveCount = 0;

    public ShardSimulator() { this(new Params()); }

    public ShardSimulator(Params p) {
        this.params = p;
        this.pool = new ShardInstance[p.capacity];
        this.freeList = new ArrayDeque<>(p.capacity);
        // Filling indices in descending order and pushing each one leaves index 0 on top of the
        // stack, so the first shards spawned take the lowest slots.
        for (int i = p.capacity - 1; i >= 0; i--) {
            pool[i] = new ShardInstance();
            freeList.push(i);
        }
    }

    public int capacity() { return params.capacity; }
    public int liveCount() { return liveCount; }

    /** Direct view of the pool for rendering. */
    public ShardInstance[] rawPool() { return pool; }

    /**
     * Spawn shards from a pattern at the given world origin (block-local corner).
     * Pattern shard positions are interpreted in the unit cube and offset by
     * {@code originX, originY, originZ}.
     */
    public void spawnPattern(ShatterPattern pattern, double originX, double originY, double originZ) {
        for (Shard s : pattern.shards()) {
            int slot = acquireSlot();
            // When eviction also returns -1 the remaining pattern shards are dropped. Shards
            // already placed from this pattern stay live.
            if (slot < 0) return; // pool exhausted — silently drop
            ShardInstance inst = pool[slot];
            inst.reset();
            inst.state = ShardInstance.State.FLYING;
            inst.posX = originX + s.seed().x();
            inst.posY = originY + s.seed().y();
            inst.posZ = originZ + s.seed().z();
            inst.velX = s.velocity().x();
            inst.velY = s.velocity().y();
            inst.velZ = s.velocity().z();
            inst.spinAxX = s.spinAxis().x();
            inst.spinAxY = s.spinAxis().y();
            inst.spinAxZ = s.spinAxis().z();
            inst.spinRate = s.spinRate();
            inst.size = s.size();
            inst.lifetimeS = params.lifetimeS;
            inst.materialId = s.materialId();
            liveCount++;
        }
    }

    private int acquireSlot() {
        if (!freeList.isEmpty()) return freeList.pop();
        // Evict: pick the oldest shard of the most disposable state.
        return evictOne();
    }

    private int evictOne() {
        // Prefer evicting fading then settled then oldest flying.
        int bestIdx = -1;
        int bestRank = -1;
        float bestAge = -1f;
        for (int i = 0; i < pool.length; i++) {
            ShardInstance s = pool[i];
            // FREE ranks -1, which never beats the starting bestRank of -1, so free slots are
            // never picked. A pool with capacity 0 returns -1.
            int rank = switch (s.state) {
                case FADING -> 3;
                case SETTLED -> 2;
                case FLYING -> 1;
                case FREE -> -1;
            };
            // A higher rank wins, and within a rank the larger ageS wins. FADING and SETTLED reset
            // ageS to 0 on entry, so age is only compared within a state.
            if (rank > bestRank || (rank == bestRank && s.ageS > bestAge)) {
                bestRank = rank; bestAge = s.ageS; bestIdx = i;
            }
        }
        if (bestIdx >= 0) {
            free(bestIdx);
            // free() has just pushed bestIdx, so this pop returns that same slot.
            return freeList.pop();
        }
        return -1;
    }

    private void free(int idx) {
        ShardInstance s = pool[idx];
        // Freeing a FREE slot twice would push a duplicate index and drive liveCount below the
        // real count, so it returns early.
        if (s.state == ShardInstance.State.FREE) return;
        s.reset();
        freeList.push(idx);
        liveCount--;
    }

    /** Advance one frame worth of simulation time. */
    public void tick(float dt, WorldQuery world) {
        if (dt <= 0f) return;
        float remaining = dt;
        // dt is cut into chunks of at most maxSubstepDt. A 0.05 s frame with the 1/120 cap runs 6
        // full substeps and one of about 0.0083 s. The loop count grows with dt, and a
        // maxSubstepDt of 0 or less never ends the loop.
        while (remaining > 0f) {
            float step = Math.min(remaining, params.maxSubstepDt);
            substep(step, world);
            remaining -= step;
        }
    }

    private void substep(float dt, WorldQuery world) {
        for (int i = 0; i < pool.length; i++) {
            ShardInstance s = pool[i];
            switch (s.state) {
                case FREE -> { /* skip */ }
                // A shard changes state inside its own step, so it starts acting on the new state
                // in the next substep.
                case FADING -> stepFading(s, dt, i);
                case SETTLED -> stepSettled(s, dt, i);
                case FLYING -> stepFlying(s, dt, world, i);
            }
        }
    }

    private void stepFlying(ShardInstance s, float dt, WorldQuery world, int idx) {
        s.ageS += dt;
        // ageS counts time in the current state. On leaving FLYING it resets to 0, so the fade
        // starts from zero.
        if (s.ageS >= s.lifetimeS) {
            s.state = ShardInstance.State.FADING;
            s.ageS = 0f;
            return;
        }

        // Integrate velocity.
        s.velY -= params.gravity * dt;

        // Drag — air resistance, proportional to speed.
        float drag = world.dragCoefficient(s.posX, s.posY, s.posZ);
        // drag is a per-second retention factor, so raising it to dt keeps the decay rate
        // independent of the substep size. 0.985^(1/120) is about 0.99987 per substep.
        float dragStep = (float) Math.pow(drag, dt);
        s.velX *= dragStep; s.velY *= dragStep; s.velZ *= dragStep;

        // Attempt axis-independent movement with collision.
        double nx = s.posX + s.velX * dt;
        double ny = s.posY + s.velY * dt;
        double nz = s.posZ + s.velZ * dt;

        // Each axis is tested with the other two at their latest values: X moves first, then Y
        // sees the new X, then Z sees both. Blocked motion on one axis does not stop sliding on
        // the others.
        if (collidesAxis(nx, s.posY, s.posZ, world, params.radius)) {
            s.velX = -s.velX * params.restitution;
        } else {
            s.posX = nx;
        }
        if (collidesAxis(s.posX, ny, s.posZ, world, params.radius)) {
            // The sign is read before velY is reflected. A negative velY means the shard was
            // moving down into a floor, not up into a ceiling.
            boolean hitFloor = s.velY < 0f;
            float impactSpeedSq = s.velX * s.velX + s.velY * s.velY + s.velZ * s.velZ;
            s.velY = -s.velY * params.restitution;
            // The settle test uses the whole pre-bounce speed scaled by restitution squared. With
            // restitution 0.25 and settleSpeedSq 0.04, impacts slower than 0.8 blocks/s settle.
            float residualSq = impactSpeedSq * params.restitution * params.restitution;
            if (hitFloor && residualSq < params.settleSpeedSq) {
                s.state = ShardInstance.State.SETTLED;
                s.velX = s.velY = s.velZ = 0f;
                s.ageS = 0f;
                return;
            }
            // Apply floor friction only when grounded.
            float f = (float) Math.pow(1f - params.floorFriction, dt);
            s.velX *= f; s.velZ *= f;
        } else {
            s.posY = ny;
        }
        if (collidesAxis(s.posX, s.posY, nz, world, params.radius)) {
            s.velZ = -s.velZ * params.restitution;
        } else {
            s.posZ = nz;
        }

        // Visual spin.
        s.rotAngle += s.spinRate * dt;
    }

    private void stepSettled(ShardInstance s, float dt, int idx) {
        s.ageS += dt;
        if (s.ageS >= s.lifetimeS) {
            s.state = ShardInstance.State.FADING;
            s.ageS = 0f;
        }
    }

    private void stepFading(ShardInstance s, float dt, int idx) {
        s.ageS += dt;
        if (s.ageS >= params.fadeS) {
            free(idx);
        }
    }

    private static boolean collidesAxis(double x, double y, double z, WorldQuery world, float radius) {
        // The cell range covers every block the AABB of half-extent radius touches. At x = 0.98
        // with radius 0.04 it spans blocks 0 and 1.
        int minX = (int) Math.floor(x - radius), maxX = (int) Math.floor(x + radius);
        int minY = (int) Math.floor(y - radius), maxY = (int) Math.floor(y + radius);
        int minZ = (int) Math.floor(z - radius), maxZ = (int) Math.floor(z + radius);
        for (int ix = minX; ix <= maxX; ix++) {
            for (int iy = minY; iy <= maxY; iy++) {
                for (int iz = minZ; iz <= maxZ; iz++) {
                    if (world.isSolid(ix, iy, iz)) return true;
                }
            }
        }
        return false;
    }

    /** Compute shard alpha: 1 unless fading, ramped to 0 during the fade window. */
    public float alphaOf(ShardInstance s) {
        if (s.state == ShardInstance.State.FADING) {
            // ageS counts from 0 at the start of FADING, so alpha falls linearly from 1 to 0 over
            // fadeS.
            return Math.max(0f, 1f - (s.ageS / params.fadeS));
        }
        return 1f;
    }

    public void clear() {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i].state != ShardInstance.State.FREE) free(i);
        }
    }
}
