// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final String name;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();

    public Registry(String name) { this.name = name; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.location(), value);
    }

    /**
     * Printing each registration outside the minecraft namespace happens only here, and this
     * registry never freezes, so it accepts new ids at any time.
     */
    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate " + registry.name + " id " + id);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        if (!"minecraft".equals(id.getNamespace())) System.out.println("[registry] " + registry.name + " " + id);
        return value;
    }

    public T getValue(Identifier id) { return byId.get(id); }

    public Identifier getKey(T value) { return byValue.get(value); }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }
}
