// Stand-in for Fabric API's CommandRegistrationCallback: called when the server builds its dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;

public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>("CommandRegistrationCallback", handlers -> (dispatcher, registries, environment) -> {
        for (CommandRegistrationCallback h : handlers) h.register(dispatcher, registries, environment);
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, HolderLookup.Provider registries,
                  Commands.CommandSelection environment);
}
