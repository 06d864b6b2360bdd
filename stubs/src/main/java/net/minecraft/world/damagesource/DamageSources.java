// Stand-in for Minecraft's DamageSources: makes mob and player attack sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(mob, mob, mob.getItemBySlot(EquipmentSlot.MAINHAND));
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(player, player, player.getItemBySlot(EquipmentSlot.MAINHAND));
    }
}
