// Stands in for Fabric Loader's loader core (loaded by KnotClassLoader): reads the mod's
// fabric.mod.json and creates and calls its "main" then "client" entrypoints, named only there.
package net.fabricmc.loader.impl;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.launch.Knot;

public final class FabricLoaderImpl {
    private static boolean initialized;

    private FabricLoaderImpl() {}

    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        JsonObject mod = Knot.readModJson(FabricLoaderImpl.class.getClassLoader());
        if (mod == null) {
            System.out.println("[loader] no fabric.mod.json on the classpath: no entrypoints");
            return;
        }
        for (Object main : create(mod, "main")) {
            System.out.println("[loader] main entrypoint " + main.getClass().getName());
            ((ModInitializer) main).onInitialize();
        }
        // Runs client entrypoints unconditionally; Fabric calls them only on the client side.
        for (Object client : create(mod, "client")) {
            System.out.println("[loader] client entrypoint " + client.getClass().getName());
            ((ClientModInitializer) client).onInitializeClient();
        }
    }

    private static List<Object> create(JsonObject mod, String kind) {
        List<Object> out = new ArrayList<>();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(kind)) return out;
        for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
            // Ignores any adapter and reads value only as a class name; Fabric also accepts
            // "Class::member" references and other language adapters.
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                out.add(Class.forName(name, true, FabricLoaderImpl.class.getClassLoader())
                    .getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("cannot create " + kind + " entrypoint " + name, ex);
            }
        }
        return out;
    }
}
