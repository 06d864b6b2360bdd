// Stand-in for Minecraft's LocalPlayer: the client's own player, with the client-only members the HUD reads.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.PlayerRideableJumping;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public class LocalPlayer extends Player {
    private static final PlayerSkin DEFAULT_SKIN =
            new PlayerSkin(new ClientAsset.Texture(Identifier.withDefaultNamespace("textures/entity/player/wide/steve.png")));

    public LocalPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    public PlayerSkin getSkin() {
        return DEFAULT_SKIN;
    }

    /**
     * Always null here, while the game returns the vehicle being ridden when it can jump.
     */
    public PlayerRideableJumping jumpableVehicle() {
        return null;
    }

    public float getJumpRidingScale() {
        return 0.0F;
    }
}
