package com.zentarix.render;

/**
 * Chunk identity in chunk coordinates.
 */
public record ChunkKey(int chunkX, int chunkY, int chunkZ) {

    /** Build a key from block coordinates by shifting out the low 4 bits. */
    public static ChunkKey ofBlock(int blockX, int blockY, int blockZ) {
        // An arithmetic shift floors toward negative infinity, so block -1 lands in chunk -1, not
        // chunk 0. For example, block 17 lands in chunk 1.
        return new ChunkKey(blockX >> 4, blockY >> 4, blockZ >> 4);
    }
}
