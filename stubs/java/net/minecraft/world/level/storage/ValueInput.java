// Stand-in for Minecraft's ValueInput: reads codec-decoded values from a tag.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;

public final class ValueInput {
    private final CompoundTag tag;

    public ValueInput(CompoundTag tag) { this.tag = tag; }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement e = tag.get(key);
        return e == null ? Optional.empty() : Optional.of(codec.decode(e));
    }
}
