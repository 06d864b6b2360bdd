// Stand-in for Fabric API's ServerPlayNetworking: encodes a payload to bytes and delivers it, synchronously, to the local client when it is addressed to that client's own player.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec<? super RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                PayloadTypeRegistry.clientboundPlay().codec(id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        LocalPlayer local = Minecraft.getInstance().player;
        // Delivered at once here, not queued as in Fabric; payloads for other players are dropped.
        if (local != null && local.getUUID().equals(player.getUUID())) {
            ClientPlayNetworking.receive(id, bytes);
        }
    }
}
