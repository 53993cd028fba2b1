// Stand-in for Fabric API's AttachmentRegistry: builds and registers attachment types.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
    private AttachmentRegistry() {}

    private static final Map<Identifier, AttachmentType<?>> TYPES = new HashMap<>();

    public static <A> Builder<A> builder() { return new Builder<>(); }

    /** The registered type with that id, or null; the stand-in's world loading looks them up. */
    public static AttachmentType<?> get(Identifier id) { return TYPES.get(id); }

    public static final class Builder<A> {
        private Codec<A> codec;
        private Supplier<A> initializer;

        public Builder<A> persistent(Codec<A> codec) { this.codec = codec; return this; }

        public Builder<A> initializer(Supplier<A> initializer) { this.initializer = initializer; return this; }

        public AttachmentType<A> buildAndRegister(Identifier id) {
            AttachmentType<A> type = new AttachmentType<>(id, codec, initializer);
            TYPES.put(id, type);
            System.out.println("[registry] attachment " + id);
            return type;
        }
    }
}
