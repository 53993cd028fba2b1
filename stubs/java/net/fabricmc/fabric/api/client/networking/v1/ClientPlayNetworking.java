// Stand-in for Fabric API's ClientPlayNetworking: decodes received payload bytes with the
// registered codec and calls the receiver of that type.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    /**
     * Has only client(); Fabric's context also gives player() and responseSender().
     */
    public interface Context {
        Minecraft client();
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Replaces an earlier receiver for the id; Fabric keeps the first and returns false.
        RECEIVERS.put(type.id(), handler);
    }

    /** Stand-in only: the client's side of the connection receives one payload. */
    @SuppressWarnings("unchecked")
    public static void deliver(Minecraft client, Identifier id, byte[] bytes) {
        if (client.level == null) return;
        CustomPacketPayload payload = PayloadTypeRegistry.clientboundPlay().codec(id).decode(FriendlyByteBuf.wrap(bytes));
        System.out.println("[client] received " + id + " (" + bytes.length + " bytes): " + payload);
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) handler.receive(payload, () -> client);
    }
}
