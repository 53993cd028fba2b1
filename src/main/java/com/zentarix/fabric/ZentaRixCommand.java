/*
 * Registers a /zentarix command tree under the gamemaster permission level. Its impact, scratch
 * and shatter subcommands each resolve a loaded block position and pass fixed or typed values to a
 * shared inject helper. inject builds one event at the block centre facing up, seeded from world
 * seed, position and tick. It records the event and sends it to tracking players when no block
 * entity exists. Unlike DamageInjector.inject, it plays no sound and never chains an automatic
 * shatter or destroys the block.
 */
package com.zentarix.fabric;

import com.zentarix.damage.DamageEvent;
import com.zentarix.damage.EventSeeds;
import com.zentarix.damage.Vec3f;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Operator command /zentarix that injects impact, scratch or shatter events at a loaded block.
 */
public final class ZentaRixCommand {

    private ZentaRixCommand() {}

    public static void register() {
        // The callback runs whenever the server builds its command dispatcher, so the tree is
        // added to each new dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, ctx, env) -> registerRoot(dispatcher));
    }

    private static void registerRoot(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The energy argument rejects negatives through its minimum of 0; scratch and shatter take
        // only a position.
        dispatcher.register(Commands.literal("zentarix")
                .requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                .then(Commands.literal("impact")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .then(Commands.argument("energy", FloatArgumentType.floatArg(0f))
                                        .executes(ZentaRixCommand::execImpact))))
                .then(Commands.literal("scratch")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ZentaRixCommand::execScratch)))
                .then(Commands.literal("shatter")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ZentaRixCommand::execShatter))));
    }

    // ── impact ────────────────────────────────────────────────────────────────
    private static int execImpact(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        // getLoadedBlockPos throws a CommandSyntaxException for unloaded or out-of-world
        // positions, so inject never receives them.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        float energy = FloatArgumentType.getFloat(ctx, "energy");
        return inject(ctx, pos, DamageEvent.Type.IMPACT, energy, 0.7f);
    }

    // ── scratch ───────────────────────────────────────────────────────────────
    private static int execScratch(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        return inject(ctx, pos, DamageEvent.Type.SCRATCH, 0.5f, 0.9f);
    }

    // ── shatter ───────────────────────────────────────────────────────────────
    private static int execShatter(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        // Energy 100 and sharpness 1.0; as a SHATTER event it also makes clients discard the
        // block's stored cracks.
        return inject(ctx, pos, DamageEvent.Type.SHATTER, 100f, 1.0f);
    }

    // ── core helper ───────────────────────────────────────────────────────────
    private static int inject(CommandContext<CommandSourceStack> ctx, BlockPos pos,
                               DamageEvent.Type type, float energy, float sharpness) {
        CommandSourceStack src = ctx.getSource();
        ServerLevel level = src.getLevel();

        // Returning 0 reports the command as failed to brigadier and to any command block running
        // it.
        if (!GlassLogs.isDamageable(level, pos)) {
            src.sendFailure(Component.literal(
                    "No damageable glass at " + pos.toShortString()));
            return 0;
        }

        long worldSeed = level.getSeed();
        long tick = level.getGameTime();
        // Same seed derivation as DamageInjector.inject, so a command and a hit at the same block
        // and tick share a seed.
        long seed = (type == DamageEvent.Type.SHATTER)
                ? EventSeeds.forShatter(worldSeed, pos.getX(), pos.getY(), pos.getZ(), tick)
                : EventSeeds.forEvent(worldSeed,  pos.getX(), pos.getY(), pos.getZ(), tick);

        DamageEvent event = new DamageEvent(
                tick, type,
                new Vec3f(0.5f, 0.5f, 0.5f),   // hit at block centre
                new Vec3f(0f, 1f, 0f),          // hit from above
                energy, sharpness, seed
        );

        GlassLogs.recordEvent(level, pos, event);
        DamageInjector.broadcastIfNoBlockEntity(level, pos, event);

        // The true flag also echoes the message to other operators; returning 1 reports one
        // success.
        src.sendSuccess(() -> Component.literal(
                "Injected " + type + " at " + pos.toShortString()
              + " (energy=" + energy + ")"), true);
        return 1;
    }
}
