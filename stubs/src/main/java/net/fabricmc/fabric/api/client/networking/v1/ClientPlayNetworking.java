// Stand-in for Fabric API's ClientPlayNetworking: the client's payload receivers; decodes delivered bytes and calls them.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Context CONTEXT = new Context() {
    };
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    /** False when a receiver is already registered for the type; the type's codec must be registered first (else it throws). */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        PayloadTypeRegistry.clientboundPlay().codec(type.id());
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** Host side: decodes the bytes sent for a payload id and hands the payload to its receiver, if any. */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier id, byte[] bytes) {
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                PayloadTypeRegistry.clientboundPlay().codec(id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        CustomPacketPayload payload = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than expected: "
                    + buf.readableBytes() + " bytes extra");
        }
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) {
            // Runs on this thread; Fabric API uses the client thread.
            handler.receive(payload, CONTEXT);
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Empty; Fabric API's Context gives client, player and response sender.
     */
    public interface Context {
    }
}
