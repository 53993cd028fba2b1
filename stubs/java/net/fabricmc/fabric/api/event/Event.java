// Stand-in for Fabric API's Event: keeps the registered callbacks in order and hands out an
// invoker that calls each of them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final String name;
    private final List<T> handlers = new ArrayList<>();
    private final T invoker;

    /** invokerOf builds the one callback that runs over the live handler list. */
    public Event(String name, Function<List<T>, T> invokerOf) {
        this.name = name;
        this.invoker = invokerOf.apply(handlers);
    }

    public void register(T handler) {
        handlers.add(handler);
        System.out.println("[event] " + name + " callback registered");
    }

    public T invoker() {
        return invoker;
    }
}
