// Stand-in for Minecraft's EntityHitResult: the entity an attack is aimed at.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/**
 * Keeps no hit location, unlike Minecraft's.
 */
public record EntityHitResult(Entity entity) {
}
