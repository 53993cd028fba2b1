/*
 * Checks what the loader's start of the mod left behind. These are the registered damageable glass
 * block and its block item, the glass damage block entity type, and the zentarix command root. It
 * also checks that the mixins were woven into LevelChunk, Projectile and ServerPlayerGameMode.
 */
package com.zentarix.fabric;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** The loader started the mod from fabric.mod.json: what onInitialize registers, and the woven mixins. */
class StartTest {

    @Test
    void bootRegistersTheModAndWeavesItsMixins() {
        Identifier glass = Identifier.fromNamespaceAndPath("zentarix", "damageable_glass");
        assertSame(ZentaRixMod.DAMAGEABLE_GLASS, BuiltInRegistries.BLOCK.getValue(glass));
        assertSame(ZentaRixMod.DAMAGEABLE_GLASS,
                assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(glass)).getBlock());
        assertSame(ZentaRixMod.GLASS_DAMAGE_BE,
                BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath("zentarix", "glass_damage")));
        // Builds a new dispatcher, so this proves the command is registered whenever Commands is
        // built, not only for the running game.
        assertTrue(new Commands(Commands.CommandSelection.INTEGRATED).getDispatcher().getRoots().stream()
                .anyMatch(c -> c.getLiteral().equals("zentarix")));
        for (Class<?> target : new Class<?>[] {LevelChunk.class, Projectile.class, ServerPlayerGameMode.class}) {
            // A woven mixin adds methods to the target whose names contain the "zentarix$" prefix;
            // finding at least one is taken as proof that the target was woven.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("zentarix$")),
                    target + " is not woven");
        }
    }
}
