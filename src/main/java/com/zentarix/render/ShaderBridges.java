package com.zentarix.render;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Factory for {@link ShaderBridge} implementations. By default only
 * {@link NullBridge} is registered; further factories can be added
 * through {@link #registerFactory}.
 */
public final class ShaderBridges {

    private ShaderBridges() {}

    private static final List<Supplier<ShaderBridge>> FACTORIES = new ArrayList<>();

    static {
        // Baseline factory.
        FACTORIES.add(NullBridge::new);
    }

    /**
     * Returns the first bridge, in priority order, that reports itself
     * available. Falls back to a new {@link NullBridge}.
     */
    public static synchronized ShaderBridge detect() {
        // The class lock keeps registerFactory and replaceFactories from changing the list during
        // the loop. A factory may return null, and that entry is skipped.
        for (Supplier<ShaderBridge> f : FACTORIES) {
            ShaderBridge b = f.get();
            if (b != null && b.isAvailable()) return b;
        }
        return new NullBridge();
    }

    /** Insert a factory at highest priority. */
    public static synchronized void registerFactory(Supplier<ShaderBridge> factory) {
        // Adding at index 0 means the factory registered most recently is tried first.
        FACTORIES.add(0, factory);
    }

    /** Replace the factory list; closing the result restores the previous list. */
    public static synchronized AutoCloseable replaceFactories(List<Supplier<ShaderBridge>> replacement) {
        // The current list is saved first. Closing the result restores that list, dropping
        // anything registered in between.
        List<Supplier<ShaderBridge>> saved = new ArrayList<>(FACTORIES);
        FACTORIES.clear();
        FACTORIES.addAll(replacement);
        return () -> {
            synchronized (ShaderBridges.class) {
                FACTORIES.clear();
                FACTORIES.addAll(saved);
            }
        };
    }
}
