// Stand-in for Minecraft's ExtraCodecs: bytes as a Base64 string.
package net.minecraft.util;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.Base64;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<byte[]> BASE64_STRING = Codec.of(
            bytes -> new JsonPrimitive(Base64.getEncoder().encodeToString(bytes)),
            json -> Base64.getDecoder().decode(json.getAsString()));
}
