package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.Vec3f;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Bridges Fabric's {@link AttackBlockCallback} to the {@link DamageInjector}.
 *
 * <p>Mapping rules:
 * <ul>
 *   <li>Base sharpness {@code 0.2} for fist / non-tool.</li>
 *   <li>Sword / axe -> {@code 0.85}.</li>
 *   <li>Pickaxe -> {@code 0.7}.</li>
 *   <li>Shovel / hoe -> {@code 0.5}.</li>
 *   <li>Energy: the player's {@link Attributes#ATTACK_DAMAGE} attribute
 *       value times {@code 8.0}.</li>
 * </ul>
 *
 * <p>Item-name pattern matching (e.g. {@code "diamond_sword"}) lets
 * third-party tool items get a sharpness without touching their
 * registrations.
 */
public final class MeleeDamageSource {

    private MeleeDamageSource() {}

    public static void register() {
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // Damage is recorded only on the server; client-side attacks pass straight through.
            if (level.isClientSide()) return InteractionResult.PASS;
            if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.PASS;

            if (!GlassLogs.isDamageable(serverLevel, pos)) return InteractionResult.PASS;

            // Energy model: attack damage attribute * 8.
            double attackDamage = player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            // Energy scales with the attack damage attribute; for example, an attribute value of 7
            // gives 56.
            float energy = (float) (attackDamage * 8.0);
            float sharpness = computeSharpness(player);

            // Hit point is the centre of the face that was struck: the block centre moved half a
            // block along the face direction. For example, the top face of block (0,0,0) gives
            // (0.5,1,0.5).
            Vec3 hit = new Vec3(
                    pos.getX() + 0.5 + direction.getStepX() * 0.5,
                    pos.getY() + 0.5 + direction.getStepY() * 0.5,
                    pos.getZ() + 0.5 + direction.getStepZ() * 0.5);
            Vec3f normal = new Vec3f(
                    direction.getStepX(),
                    direction.getStepY(),
                    direction.getStepZ());

            // Runs on every attack callback on a damageable block, not only when the block breaks,
            // so holding the attack down can record several events.
            DamageInjector.inject(serverLevel, pos, DamageEvent.Type.IMPACT,
                    hit, normal, energy, sharpness);

            // Don't claim the interaction — let vanilla handling continue.
            return InteractionResult.PASS;
        });
    }

    /**
     * Heuristic sharpness map. Matches on substrings of the item name
     * so mod tool items also benefit without per-mod registration.
     *
     * <ul>
     *   <li>pickaxe -> 0.7</li>
     *   <li>sword / axe -> 0.85</li>
     *   <li>shovel / hoe -> 0.5</li>
     *   <li>fists / unknown -> 0.2</li>
     * </ul>
     */
    private static float computeSharpness(Player player) {
        // Matches on the item's string form, so any item whose name contains one of these words
        // gets that sharpness.
        String itemId = player.getMainHandItem().getItem().toString().toLowerCase();
        // "pickaxe" contains "axe", so it must be checked first.
        if (itemId.contains("pickaxe")) return 0.7f;
        // Matches any name containing "axe", including pickaxes, so the pickaxe check must stay
        // above it.
        if (itemId.contains("sword") || itemId.contains("axe")) return 0.85f;
        if (itemId.contains("shovel") || itemId.contains("hoe")) return 0.5f;
        return 0.2f;
    }
}
