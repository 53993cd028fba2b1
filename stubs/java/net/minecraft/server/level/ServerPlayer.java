// Stand-in for Minecraft's ServerPlayer: a named player with a permission level, a game mode, the
// messages sent to it and its connected client (null while it has none).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final String name;
    public final int permissionLevel;
    public final ServerPlayerGameMode gameMode;
    public final List<String> messages = new ArrayList<>();
    public Minecraft client;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.gameMode = new ServerPlayerGameMode(this);
        level.players().add(this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level; }

    public void sendSystemMessage(Component message) {
        // Kept in a list and printed; Minecraft sends it to the client.
        messages.add(message.getString());
        System.out.println("[chat " + name + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), permissionLevel, name);
    }
}
