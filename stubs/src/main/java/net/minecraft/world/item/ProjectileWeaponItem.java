// Stand-in for Minecraft's ProjectileWeaponItem: bows and crossbows.
package net.minecraft.world.item;

/**
 * Concrete and empty here; the game's class is abstract and chooses ammunition.
 */
public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
