// Stand-in for Minecraft's RenderPipelines: the pipelines the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public final class RenderPipelines {
    /** Position (3 floats) then colour (4 bytes RGBA): 16 bytes a vertex, drawn as quads. */
    public static final RenderPipeline DEBUG_QUADS = new RenderPipeline("minecraft:pipeline/debug_quads",
            new VertexFormat("position_color", 16, 12), VertexFormat.Mode.QUADS);

    private RenderPipelines() {}
}
