// Stand-in for Minecraft's ModelManager: bakes each block state's plain base model (its six
// faces with the block's own texture) and passes it through the registered ModelLoadingPlugins.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.client.renderer.v1.mesh.QuadEmitter;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class ModelManager {
    public static final Identifier BLOCK_ATLAS = Identifier.parse("textures/atlas/blocks.png");

    private final Map<BlockState, BlockStateModel> models = new HashMap<>();
    private Event<ModelModifier.AfterBakeBlock> afterBake;

    public BlockStateModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state, this::bake);
    }

    private BlockStateModel bake(BlockState state) {
        // Plugins are initialised once, at the first bake, and the model cache is never cleared,
        // whereas Fabric runs the plugins and Minecraft rebakes models on every resource reload.
        if (afterBake == null) {
            afterBake = new Event<>("model after bake", handlers -> (model, ctx) -> {
                for (ModelModifier.AfterBakeBlock h : handlers) model = h.modifyModelAfterBake(model, ctx);
                return model;
            });
            for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) plugin.initialize(() -> afterBake);
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Every state of a block gets the same cube with the texture block/<path>, where Minecraft
        // would build its models from the block's model files.
        Material.Baked texture = new Material.Baked(new Material(BLOCK_ATLAS,
                Identifier.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath())));
        Baker baker = Material.Baked::new;
        return afterBake.invoker().modifyModelAfterBake(new CubeModel(texture), new ModelModifier.AfterBakeBlock.Context(state, baker));
    }

    /** A block's plain base model: the six faces of the unit cube with one texture. */
    private record CubeModel(Material.Baked texture) implements BlockStateModel, BlockStateModelPart {
        @Override public void collectParts(RandomSource random, List<BlockStateModelPart> parts) { parts.add(this); }

        @Override public Material.Baked particleMaterial() { return texture; }

        @Override public int materialFlags() { return 0; }

        @Override
        public void emitQuads(QuadEmitter emitter, BlockAndTintGetter world, BlockPos pos, BlockState state,
                              RandomSource random, Predicate<Direction> cullTest) {
            for (Direction d : Direction.values()) {
                if (cullTest.test(d)) continue;
                float[][] corners = face(d);
                for (int i = 0; i < 4; i++) {
                    emitter.pos(i, corners[i][0], corners[i][1], corners[i][2]).color(i, -1);
                }
                emitter.materialBake(texture, 0).emit();
            }
        }

        private static float[][] face(Direction d) {
            float[][] out = new float[4][];
            for (int i = 0; i < 4; i++) {
                float a = (i == 1 || i == 2) ? 1f : 0f, b = i >= 2 ? 1f : 0f;
                float c = d.getStepX() + d.getStepY() + d.getStepZ() > 0 ? 1f : 0f;
                out[i] = d.getStepX() != 0 ? new float[]{c, a, b} : d.getStepY() != 0 ? new float[]{a, c, b} : new float[]{a, b, c};
            }
            return out;
        }
    }
}
