// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permissions.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player, ServerLevel level, int permissionLevel, String name) {

    public ServerLevel getLevel() { return level; }

    public int permissions() { return permissionLevel; }

    /** Feedback to the source; with broadcastToOps, other operators in the level see it too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        if (player != null) player.sendSystemMessage(text);
        if (!broadcastToOps) return;
        // Only operators in this level hear it, unlike Minecraft, which broadcasts to operators
        // server-wide.
        for (ServerPlayer op : level.players()) {
            if (op != player && Commands.LEVEL_GAMEMASTERS.check(op.permissionLevel)) {
                op.sendSystemMessage(Component.literal("[" + name + ": " + text.getString() + "]"));
            }
        }
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(Component.literal("(failure) " + message.getString()));
    }
}
