// Stands in for Fabric Loader's Knot launcher: starts real Mixin with the mod's mixin configs,
// creates the child-first KnotClassLoader, and runs the loader (entrypoints) and the console in it.
package net.fabricmc.loader.impl.launch;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Knot {
    static volatile ClassLoader loader;

    private Knot() {}

    /** Starts Mixin and the child loader once, then the loader's entrypoints; returns the child loader. */
    public static synchronized ClassLoader boot() {
        if (loader != null) return loader;
        try {
            MixinBootstrap.init();
            JsonObject mod = readModJson(Knot.class.getClassLoader());
            if (mod != null && mod.has("mixins")) {
                for (JsonElement e : mod.getAsJsonArray("mixins")) {
                    // Adds every config whatever an object's "environment" key says, while Fabric
                    // uses that key to apply a config only on the client or the server.
                    Mixins.addConfiguration(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
                }
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            if (MixinServiceKnot.transformer == null) throw new IllegalStateException("Mixin offered no transformer");
            ClassLoader child = new KnotClassLoader(Knot.class.getClassLoader(), MixinServiceKnot.transformer);
            loader = child;
            Class.forName("net.fabricmc.loader.impl.FabricLoaderImpl", true, child).getMethod("init").invoke(null);
            return child;
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start the stand-in loader", e);
        }
    }

    /** Boots, then runs net.minecraft.server.ConsoleMain.main(args) inside the child loader. */
    public static void main(String[] args) throws Throwable {
        ClassLoader child = boot();
        Thread.currentThread().setContextClassLoader(child);
        Class<?> console;
        try {
            // Fabric's Knot starts the game's own main class here rather than a console.
            console = Class.forName("net.minecraft.server.ConsoleMain", false, child);
        } catch (ClassNotFoundException e) {
            System.err.println("[loader] error: no console class net.minecraft.server.ConsoleMain on the classpath");
            System.exit(1);
            return;
        }
        try {
            console.getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The first fabric.mod.json on the given loader's classpath, or null when there is none. */
    public static JsonObject readModJson(ClassLoader from) {
        // Reads only the first fabric.mod.json this loader finds; Fabric Loader discovers every
        // mod on the classpath and in the mods folder.
        try (InputStream in = from.getResourceAsStream("fabric.mod.json")) {
            if (in == null) return null;
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException("cannot read fabric.mod.json", e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException r) return r;
        if (t instanceof Error err) throw err;
        return new IllegalStateException(t);
    }
}
