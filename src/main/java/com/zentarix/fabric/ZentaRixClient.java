/*
 * Client setup: registers the model plugin, initialises shard handling and rendering, and wires
 * two packet receivers. Damage packets update a per-block event store, where a SHATTER event
 * deletes the block's entry. They then mark the block's render section dirty so its model is
 * rebuilt. Shatter packets go to the shard manager, and the store is emptied on each client tick
 * while no world is loaded.
 */
package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.fabric.client.ClientZentaRixStore;
import com.zentarix.fabric.client.ClientShatterManager;
import com.zentarix.fabric.client.ShardRenderer;
import com.zentarix.fabric.client.model.ZentaRixModelPlugin;
import com.zentarix.net.BlockPos;
import com.zentarix.net.DamageEventPacket;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public final class ZentaRixClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Register the baked-model plugin.
        ModelLoadingPlugin.register(new ZentaRixModelPlugin());

        // Initialise shatter fragment manager.
        ClientShatterManager.get().init();

        // Initialise shard particle renderer.
        new ShardRenderer().init();

        // Clear client-side event store when leaving a world.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs every tick with no level, such as in menus, so events from the last world are
            // dropped before another loads.
            if (client.level == null) {
                ClientZentaRixStore.get().clear();
            }
        });

        // Damage-crack packets.
        ClientPlayNetworking.registerGlobalReceiver(
                ZentaRixMod.DAMAGE_EVENT_TYPE,
                (payload, context) -> {
                    DamageEventPacket packet = payload.inner();
                    BlockPos bp = packet.pos();
                    // The store key and section lookup use the game's BlockPos, not the mod's
                    // network position type.
                    net.minecraft.core.BlockPos mcPos = new net.minecraft.core.BlockPos(
                            bp.x(), bp.y(), bp.z());
                    DamageEvent event = packet.event();
                    // Auto-shatters and DamageInjector.invalidate both send SHATTER-typed events,
                    // and either way the block's stored cracks are discarded rather than appended.
                    if (event.type() == DamageEvent.Type.SHATTER) {
                        ClientZentaRixStore.get().remove(mcPos);
                    } else {
                        ClientZentaRixStore.get().append(mcPos, event);
                    }
                    Minecraft mc = Minecraft.getInstance();
                    if (mc.levelRenderer != null) {
                        // Shifting by 4 turns block coordinates into 16-block section indices.
                        mc.levelRenderer.setSectionDirty(
                                mcPos.getX() >> 4, mcPos.getY() >> 4, mcPos.getZ() >> 4);
                    }
                });

        // Shatter-event packets → client shard particle spawning.
        ClientPlayNetworking.registerGlobalReceiver(
                ZentaRixMod.SHATTER_EVENT_TYPE,
                (payload, context) -> {
                    ClientShatterManager.get().onShatterPacket(payload.inner());
                });
    }
}
