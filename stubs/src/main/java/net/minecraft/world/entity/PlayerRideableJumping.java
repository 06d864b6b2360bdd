// Stand-in for Minecraft's PlayerRideableJumping: a mount the rider can make jump.
package net.minecraft.world.entity;

/**
 * Minecraft's interface declares jump methods.
 */
public interface PlayerRideableJumping {
}
