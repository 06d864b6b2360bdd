/*
 * Carries dungeon HUD state from server to client as a record whose four fields go on the wire in
 * a fixed order: name, level, state and active flag. The compact constructor normalizes values
 * before they are stored. initialize must register TYPE with CODEC on the clientbound play
 * registry before any payload of this type is sent.
 */
package org.belvoto.dungeonrpg.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server-to-client payload that drives the dungeon HUD. {@link #inactive()} clears the HUD.
 */
public record DungeonHudPayload(
        String dungeonName,
        int dungeonLevel,
        String state,
        boolean active
) implements CustomPacketPayload {

    public static final Type<DungeonHudPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("dungeonrpg", "dungeon_hud")
    );

    /**
     * Both ends must use this same field order. Decoding hands the four values to the canonical
     * constructor, so received payloads are normalized too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DungeonHudPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DungeonHudPayload::dungeonName,
            ByteBufCodecs.VAR_INT, DungeonHudPayload::dungeonLevel,
            ByteBufCodecs.STRING_UTF8, DungeonHudPayload::state,
            ByteBufCodecs.BOOL, DungeonHudPayload::active,
            DungeonHudPayload::new
    );

    /**
     * Null strings become empty strings and negative levels clamp to zero, so a level of -3 is
     * stored as 0 and the UTF-8 codec is never given null.
     */
    public DungeonHudPayload {
        dungeonName = dungeonName == null ? "" : dungeonName;
        dungeonLevel = Math.max(0, dungeonLevel);
        state = state == null ? "" : state;
    }

    public static DungeonHudPayload inactive() {
        return new DungeonHudPayload("", 0, "", false);
    }

    public static void initialize() {
        PayloadTypeRegistry.clientboundPlay().register(TYPE, CODEC);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
