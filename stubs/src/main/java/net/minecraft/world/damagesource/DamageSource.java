// Stand-in for Minecraft's DamageSource: who caused a hit, what hit directly, and with which weapon.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class DamageSource {
    private final Entity causingEntity;
    private final Entity directEntity;
    private final ItemStack weapon;

    public DamageSource(Entity causingEntity, Entity directEntity, ItemStack weapon) {
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.weapon = weapon;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public ItemStack getWeaponItem() {
        return weapon;
    }
}
