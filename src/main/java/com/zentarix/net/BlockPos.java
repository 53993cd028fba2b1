package com.zentarix.net;

/** Plain network-side block position, independent of Minecraft's type. */
public record BlockPos(int x, int y, int z) {
    /**
     * Each field is masked to its bit width, so values outside the 26/12-bit signed ranges wrap
     * instead of failing.
     */
    public long packed() {
        // MC layout: x:26 (signed), z:26 (signed), y:12 (signed).
        return ((x & ((1L << 26) - 1)) << 38)
            | ((z & ((1L << 26) - 1)) << 12)
            | (y & ((1L << 12) - 1));
    }

    public static BlockPos unpack(long p) {
        // Shifting left then arithmetic right by the same total sign-extends each field, undoing
        // the two's-complement masking in packed().
        int x = (int) (p << 0 >> 38);
        int z = (int) (p << 26 >> 38);
        int y = (int) (p << 52 >> 52);
        return new BlockPos(x, y, z);
    }
}
