// Stand-in for Minecraft's LevelRenderer: remembers dirty sections; a frame re-emits the block
// models of those sections through a QuadEmitter, keeps and prints the quads, then fires the
// level render events.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final Set<BlockPos> dirtySections = new LinkedHashSet<>();
    private final Map<BlockPos, List<QuadEmitter.Quad>> lastQuads = new LinkedHashMap<>();

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        dirtySections.add(new BlockPos(sectionX, sectionY, sectionZ));
    }

    public Set<BlockPos> dirtySections() { return dirtySections; }

    /** The quads each block re-emitted in the last frame. */
    public Map<BlockPos, List<QuadEmitter.Quad>> lastQuads() { return lastQuads; }

    /**
     * Minecraft draws every visible section each frame and rebuilds only the dirty ones. This
     * frame emits only the blocks in dirty sections, culls no face because the cull test always
     * answers false, and fires only the before-translucent-terrain event.
     */
    public void renderFrame(ClientLevel level, ModelManager models, Vec3 camera) {
        lastQuads.clear();
        for (LevelChunk chunk : level.chunks()) {
            chunk.blockStates().forEach((pos, state) -> {
                if (dirtySections.contains(new BlockPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4))) {
                    emit(level, models, pos, state);
                }
            });
        }
        dirtySections.clear();
        LevelRenderState state = new LevelRenderState();
        state.cameraRenderState.pos = camera;
        LevelRenderEvents.BEFORE_TRANSLUCENT_TERRAIN.invoker().beforeTranslucentTerrain(new LevelRenderContext(state));
    }

    private void emit(ClientLevel level, ModelManager models, BlockPos pos, BlockState state) {
        QuadEmitter emitter = new QuadEmitter();
        models.getBlockModel(state).emitQuads(emitter, level, pos, state, RandomSource.create(pos.asLong()), d -> false);
        lastQuads.put(pos, emitter.quads());
        Map<String, Integer> groups = new TreeMap<>();
        for (QuadEmitter.Quad q : emitter.quads()) {
            String key = q.material().material().texture() + " #" + String.format("%08x", q.colors()[0]);
            groups.merge(key, 1, Integer::sum);
        }
        StringBuilder line = new StringBuilder("[frame] " + pos.toShortString() + " " + state + ": " + emitter.quads().size() + " quads");
        groups.forEach((k, n) -> line.append(", ").append(n).append(" ").append(k));
        System.out.println(line);
    }
}
