/*
 * Adds up the stat bonuses from the player's held and worn items for the HUD. Each listed slot's
 * item is checked for the mod's item stats component, and items without it are skipped. Negative
 * values are raised to zero before adding, so only bonuses count. The sums come back as one Totals
 * record.
 */
package org.belvoto.dungeonrpg.client.hud;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

final class RpgHudStats {

    /**
     * Only these six slots count: both hands and the four armor slots. Stats on items in any other
     * slot are ignored.
     */
    private static final EquipmentSlot[] RPG_EQUIPMENT_SLOTS = {
            EquipmentSlot.MAINHAND,
            EquipmentSlot.OFFHAND,
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private RpgHudStats() {
    }

    /**
     * Returns zero for every field when no equipped item has stats.
     */
    static Totals read(Player player) {
        int strength = 0;
        int vitality = 0;
        int defense = 0;
        int bonusHealth = 0;
        double movementSpeed = 0.0D;
        double criticalChance = 0.0D;
        double blockChance = 0.0D;

        for (EquipmentSlot slot : RPG_EQUIPMENT_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            ItemStats stats = stack.get(ModDataComponents.ITEM_STATS);
            if (stats == null) {
                continue;
            }

            // Each item is clamped at zero before adding. Items with strength -2 and +5 give a
            // total of 5, not 3.
            strength += Math.max(0, stats.strength());
            vitality += Math.max(0, stats.vitality());
            defense += Math.max(0, stats.defense());
            bonusHealth += Math.max(0, stats.maxHealth());
            movementSpeed += Math.max(0.0D, stats.movementSpeed());
            criticalChance += Math.max(0.0D, stats.criticalChance());
            blockChance += Math.max(0.0D, stats.blockChance());
        }

        return new Totals(strength, vitality, defense, bonusHealth, movementSpeed, criticalChance, blockChance);
    }

    /**
     * Raw sums with no upper cap; the chance values may go above 1.0 when several items stack
     * them.
     */
    record Totals(
            int strength,
            int vitality,
            int defense,
            int bonusHealth,
            double movementSpeed,
            double criticalChance,
            double blockChance
    ) {
    }
}
