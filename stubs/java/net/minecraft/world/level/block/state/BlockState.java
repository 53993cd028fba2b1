// Stand-in for Minecraft's BlockState: a block with its property values; tags are read from
// data/<namespace>/tags/block/<path>.json on the classpath.
package net.minecraft.world.level.block.state;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public record BlockState(Block block, Map<BooleanProperty, Boolean> values) {

    private static final Map<Identifier, Set<String>> TAGS = new HashMap<>();

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) {
        return tagMembers(tag.location()).contains(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
    }

    public boolean isAir() { return block.properties().isAir(); }

    /** Every block here but air stops shards and entities. */
    public boolean blocksMotion() { return !isAir(); }

    public boolean hasProperty(BooleanProperty p) { return values.containsKey(p); }

    public Boolean getValue(BooleanProperty p) {
        Boolean v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p.name() + " of " + this);
        return v;
    }

    public BlockState setValue(BooleanProperty p, boolean value) {
        getValue(p);
        // Builds a new state each call that matches only by record equality, where Minecraft
        // returns one shared instance for each combination of values.
        Map<BooleanProperty, Boolean> copy = new LinkedHashMap<>(values);
        copy.put(p, value);
        return new BlockState(block, copy);
    }

    /** Stand-in only: reads "namespace:path[prop=value,...]" as the game's block state syntax does. */
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        Identifier id = Identifier.parse(bracket < 0 ? text : text.substring(0, bracket));
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        if (block == null) throw new IllegalArgumentException("Unknown block " + id);
        BlockState state = block.defaultBlockState();
        if (bracket >= 0) {
            for (String pair : text.substring(bracket + 1, text.lastIndexOf(']')).split(",")) {
                if (pair.isBlank()) continue;
                String[] kv = pair.split("=");
                // Any value other than true, ignoring case, becomes false here, where the game
                // rejects values it does not know.
                state = state.setValue(BooleanProperty.create(kv[0].trim()), Boolean.parseBoolean(kv[1].trim()));
            }
        }
        return state;
    }

    private static synchronized Set<String> tagMembers(Identifier tag) {
        return TAGS.computeIfAbsent(tag, t -> {
            Set<String> ids = new HashSet<>();
            String path = "data/" + t.getNamespace() + "/tags/block/" + t.getPath() + ".json";
            try (InputStream in = BlockState.class.getClassLoader().getResourceAsStream(path)) {
                if (in == null) return ids;
                for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonArray("values")) {
                    // Each entry is taken as a plain id: a nested tag beginning with # is kept as
                    // text and matches no block, and an object entry throws, whereas Minecraft
                    // resolves both.
                    ids.add(e.getAsString());
                }
            } catch (java.io.IOException ex) {
                throw new IllegalStateException("Cannot read tag " + path, ex);
            }
            return ids;
        });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(BuiltInRegistries.BLOCK.getKey(block)));
        if (!values.isEmpty()) {
            sb.append('[');
            values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.name()).append('=').append(v));
            sb.append(']');
        }
        return sb.toString();
    }
}
