package com.zentarix.fabric.client.model;

import com.zentarix.fabric.ZentaRixMod;
import com.zentarix.profile.DamageProfiles;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Wraps the baked block-state models of damageable glass in a {@link DamageableGlassModel}: the
 * mod's own damageable_glass block and every block that has a damage profile (vanilla glass,
 * tinted glass, the glass pane and the stained variants).
 */
public final class ZentaRixModelPlugin implements ModelLoadingPlugin {

    /** Crack sprite used for every overlay quad, in the block atlas. */
    static final Material CRACK = new Material(
            Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png"),
            Identifier.fromNamespaceAndPath(ZentaRixMod.NAMESPACE, "block/crack"));

    @Override
    public void initialize(Context pluginContext) {
        // Runs for every baked block model. A non-damageable state gets its own model back
        // unchanged.
        pluginContext.modifyBlockModelAfterBake().register((model, context) ->
                isDamageable(context.state())
                        ? new DamageableGlassModel(model, context.baker().material(CRACK))
                        : model);
    }

    private static boolean isDamageable(BlockState state) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Profiles are looked up by the full "namespace:path" string of the block id.
        return id != null && (id.equals(Identifier.fromNamespaceAndPath(ZentaRixMod.NAMESPACE, "damageable_glass"))
                || DamageProfiles.has(id.toString()));
    }
}
