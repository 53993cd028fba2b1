// Stand-in for Minecraft's Commands: the server's dispatcher, filled by the registration callbacks.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;

public class Commands {
    public record PermissionCheck(int level) {
        public boolean check(int permissions) { return permissions >= level; }
    }

    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck(2);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, HolderLookup.Provider.EMPTY, selection);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /** Runs "/command" or "command" as source; a syntax error goes to the source as a failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        // Only CommandSyntaxException is caught here, so any other exception thrown by a command
        // reaches the caller, whereas Minecraft catches those too and reports the command as
        // failed.
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
