/*
 * Tests how generated stats act in combat. Worn gear adds armor, max health, speed and a unique
 * passive effect, and taking it off removes them within one tick, bringing health down to the
 * lower maximum. Weapon hits deal their roll plus strength, fire and frost, with lifesteal, crits,
 * burning and slowness. An offhand shield blocks according to its block chance. spawnZombie is
 * also used by MonsterLootTest.
 */
package org.belvoto.dungeonrpg.event;

import static org.belvoto.dungeonrpg.TestGame.rpg;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.junit.jupiter.api.Test;

class RpgCombatTest {
    /**
     * Creates a vanilla zombie through the entity registry at one fixed spot, so repeated calls
     * put new zombies in the same place.
     */
    static LivingEntity spawnZombie(ServerLevel level) {
        LivingEntity zombie = (LivingEntity) BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("zombie"))
                .create(level, EntitySpawnReason.COMMAND);
        zombie.setPos(2.5D, 64.0D, 0.5D);
        level.addFreshEntity(zombie);
        return zombie;
    }

    @Test
    void wornGearSetsModifiersAndUniquePassiveUntilItComesOff() {
        try (TestGame.Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            // defense 20 -> +2 armor; max health 6 + vitality 8 x 0.25 -> +8; speed +10% of 0.1
            player.setItemSlot(EquipmentSlot.HEAD, rpg(Items.LEATHER_HELMET,
                    new ItemStats("unique", "armor", 1, 0, 0, 20, 0, 8, 6, 0.10D, 0, 0, 0, 0), "wolf_eye_hood"));
            // Twenty ticks pass before the worn item's modifiers and effect are checked.
            game.tick(20);
            assertEquals(2.0D, player.getAttributeValue(Attributes.ARMOR), 1e-9);
            assertEquals(28.0F, player.getMaxHealth(), 1e-6);
            assertEquals(0.11D, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
            // Night vision comes from the wolf_eye_hood unique passive.
            assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));

            // Health at the raised maximum of 28 drops to 20 once the helmet's bonus is gone,
            // which one tick is enough to show.
            player.setHealth(28.0F);
            player.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
            game.tick(1);
            assertEquals(0.0D, player.getAttributeValue(Attributes.ARMOR), 1e-9);
            assertEquals(20.0F, player.getMaxHealth(), 1e-6);
            assertEquals(20.0F, player.getHealth(), 1e-6);
            assertEquals(0.1D, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        }
    }

    @Test
    void rpgWeaponsDealTheirRollAndEffectsAndAShieldBlocks() {
        try (TestGame.Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            ServerLevel level = player.level();
            // Gravetongue (Lifesteal): roll 7 + strength 10 x 0.1 = 8, heals 12% of it.
            player.setItemSlot(EquipmentSlot.MAINHAND, rpg(Items.STONE_SWORD,
                    new ItemStats("unique", "weapon", 2, 7, 7, 0, 10, 0, 0, 0, 0, 0, 0, 0), "gravetongue"));
            player.setHealth(10.0F);
            LivingEntity first = spawnZombie(level);
            player.attack(first);
            // The zombie starts at 20 health, so the hit of 8 leaves 20 - 8 = 12. Lifesteal heals
            // 12% of 8 = 0.96, taking the player from 10 to 10.96.
            assertEquals(12.0F, first.getHealth(), 1e-4);
            assertEquals(10.96F, player.getHealth(), 1e-4);
            // With fire and frost at 0, the hit neither burns nor slows.
            assertFalse(first.getRemainingFireTicks() > 0 || first.hasEffect(MobEffects.SLOWNESS));

            // Certain crit doubles the roll 4, then fire 2 + frost 3 are added: 13; fire ignites, frost slows.
            player.setItemSlot(EquipmentSlot.MAINHAND, rpg(Items.IRON_SWORD,
                    new ItemStats("epic", "weapon", 5, 4, 4, 0, 0, 0, 0, 0, 1.0D, 0, 2, 3), null));
            LivingEntity second = spawnZombie(level);
            player.attack(second);
            // 20 - 13 = 7. The fire bonus leaves 60 burning ticks and the frost bonus adds
            // slowness.
            assertEquals(7.0F, second.getHealth(), 1e-4);
            assertEquals(60, second.getRemainingFireTicks());
            assertTrue(second.hasEffect(MobEffects.SLOWNESS));

            // A shield with block chance 1.0 cancels a mob's hit; one with 0.0 lets it through.
            player.setHealth(20.0F);
            player.setItemSlot(EquipmentSlot.OFFHAND, rpg(Items.SHIELD,
                    new ItemStats("rare", "shield", 5, 0, 0, 0, 0, 0, 0, 0, 0, 1.0D, 0, 0), null));
            // A blocked hit makes hurtServer return false and leaves health at 20. The player
            // wears no armor in this test, so the unblocked 5 damage later takes health from 20 to
            // 15.
            assertFalse(player.hurtServer(level, level.damageSources().mobAttack(second), 5.0F));
            assertEquals(20.0F, player.getHealth(), 1e-6);
            player.setItemSlot(EquipmentSlot.OFFHAND, rpg(Items.SHIELD,
                    new ItemStats("rare", "shield", 5, 0, 0, 0, 0, 0, 0, 0, 0, 0.0D, 0, 0), null));
            assertTrue(player.hurtServer(level, level.damageSources().mobAttack(second), 5.0F));
            assertEquals(15.0F, player.getHealth(), 1e-6);
        }
    }
}
