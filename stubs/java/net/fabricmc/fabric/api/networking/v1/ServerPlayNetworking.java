// Stand-in for Fabric API's ServerPlayNetworking: encodes a payload with its registered codec and
// hands the bytes to the player's connected client.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        PayloadTypeRegistry.clientboundPlay().codec(id).encode(buf, payload);
        byte[] bytes = buf.toBytes();
        if (player.client != null) ClientPlayNetworking.deliver(player.client, id, bytes);
    }
}
