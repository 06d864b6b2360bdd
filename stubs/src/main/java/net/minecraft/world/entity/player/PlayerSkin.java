// Stand-in for Minecraft's PlayerSkin: the player's body texture.
package net.minecraft.world.entity.player;

import net.minecraft.core.ClientAsset;

/**
 * Minecraft's record has more fields.
 */
public record PlayerSkin(ClientAsset.Texture body) {
}
