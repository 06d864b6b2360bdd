// Stand-in for Fabric API's PayloadTypeRegistry: keeps the StreamCodec of each registered payload type, by type id.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>();

    private final Map<Identifier, StreamCodec<? super B, ? extends CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    /** Host side: the codec registered for this payload id; an unregistered id is an IllegalArgumentException. */
    @SuppressWarnings("unchecked")
    public StreamCodec<? super B, CustomPacketPayload> codec(Identifier id) {
        StreamCodec<? super B, ? extends CustomPacketPayload> codec = codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered");
        }
        return (StreamCodec<? super B, CustomPacketPayload>) codec;
    }
}
