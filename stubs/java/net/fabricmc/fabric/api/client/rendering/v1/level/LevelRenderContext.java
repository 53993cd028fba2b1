// Stand-in for Fabric API's LevelRenderContext: what a level render event receives.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.LevelRenderState;

public class LevelRenderContext {
    private final LevelRenderState levelState;

    public LevelRenderContext(LevelRenderState levelState) { this.levelState = levelState; }
    public LevelRenderState levelState() { return levelState; }
}
