package com.zentarix.damage;

/**
 * The minimal world predicate the simulator needs to do collision.
 */
public interface WorldQuery {

    /** Return {@code true} if the voxel at the given block coords is solid. */
    boolean isSolid(int bx, int by, int bz);

    /** Optional: world-space drag coefficient per second (0..1). Default: 0.985. */
    default float dragCoefficient(double x, double y, double z) { return 0.985f; }

    /** A world with no solid voxels. */
    WorldQuery EMPTY = (x, y, z) -> false;

    /**
     * Every block at or below floorY is solid, not just a single layer.
     */
    static WorldQuery flatFloor(int floorY) {
        return (x, y, z) -> y <= floorY;
    }
}
