// Stand-in for Minecraft's CompoundTag: named values, kept as a JSON object.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class CompoundTag {
    /**
     * Values are Gson JSON elements here, where Minecraft's CompoundTag holds NBT Tag values.
     */
    private final JsonObject data;

    public CompoundTag() { this(new JsonObject()); }

    public CompoundTag(JsonObject data) { this.data = data; }

    public static CompoundTag parse(String json) {
        return new CompoundTag(JsonParser.parseString(json).getAsJsonObject());
    }

    public void put(String key, JsonElement value) { data.add(key, value); }

    public JsonElement get(String key) { return data.get(key); }

    public boolean isEmpty() { return data.size() == 0; }

    public JsonObject json() { return data; }

    @Override public String toString() { return data.toString(); }
}
