// Stand-in for Fabric API's LevelRenderEvents: callbacks run during the level's frame.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    /** Runs after opaque terrain, before translucent terrain is drawn. */
    public static final Event<BeforeTranslucentTerrain> BEFORE_TRANSLUCENT_TERRAIN = new Event<>("BEFORE_TRANSLUCENT_TERRAIN", handlers -> ctx -> {
        for (var h : handlers) h.beforeTranslucentTerrain(ctx);
    });

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface BeforeTranslucentTerrain {
        void beforeTranslucentTerrain(LevelRenderContext context);
    }
}
