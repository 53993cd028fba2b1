// Stand-in for Fabric API's AttachmentType: an id, its persistent codec and its initializer.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

public record AttachmentType<A>(Identifier identifier, Codec<A> persistentCodec, Supplier<A> initializer) {}
