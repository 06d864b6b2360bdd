/*
 * Tests what dying monsters leave behind. kill snapshots the level's entities, lands one player
 * attack and returns only the entities that appeared, so orbs and drops are counted exactly.
 * Dungeon monsters give experience based on the level read from their name, and bosses also drop
 * RPG or mod items. A plain zombie leaves nothing. Emeralds carrying material stats turn into
 * dungeon coins, while plain emeralds stay as they are.
 */
package org.belvoto.dungeonrpg.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;
import org.junit.jupiter.api.Test;

class MonsterLootTest {
    /** Kills the target with one hit and returns what appeared in the level. */
    private static List<Entity> kill(ServerPlayer player, LivingEntity target) {
        List<Entity> before = player.level().getAllEntities();
        player.attack(target);
        assertTrue(target.isDeadOrDying());
        List<Entity> after = new ArrayList<>(player.level().getAllEntities());
        // Removing the pre-attack list leaves only new entities; the dead target was already in
        // that list, so it is excluded.
        after.removeAll(before);
        return after;
    }

    private static int xp(List<Entity> drops) {
        return drops.stream().filter(ExperienceOrb.class::isInstance).mapToInt(e -> ((ExperienceOrb) e).getValue()).sum();
    }

    private static int level(LivingEntity monster) {
        // The level is the second space-separated word of the custom name; a name whose second
        // word is not a number throws here.
        return Integer.parseInt(monster.getCustomName().getString().split(" ")[1]);
    }

    @Test
    void dungeonMonstersDropTheModsExperienceAndBossesLoot() {
        try (TestGame.Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            assertTrue(List.of("Hollow Crypt", "Ember Sanctum").contains(game.openDungeon(1).group(2)));
            // Rolls of 1000 make every attack a one-hit kill, which kill asserts.
            player.setItemSlot(EquipmentSlot.MAINHAND, TestGame.rpg(Items.IRON_SWORD,
                    new ItemStats("rare", "weapon", 1, 1000, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0), null));
            List<LivingEntity> monsters = player.level().getAllEntities().stream()
                    .filter(e -> e.entityTags().contains(DemoMonsterSpawner.RPG_MONSTER_TAG)).map(LivingEntity.class::cast).toList();
            LivingEntity normal = monsters.stream().filter(e -> !e.entityTags().contains(DemoMonsterSpawner.RPG_BOSS_TAG)).findFirst().orElseThrow();
            LivingEntity boss = monsters.stream().filter(e -> e.entityTags().contains(DemoMonsterSpawner.RPG_BOSS_TAG)).findFirst().orElseThrow();

            // Normal monsters give 2 + ceil(0.75 x level); for example, level 3 gives 2 +
            // ceil(2.25) = 5.
            assertEquals(2 + (int) Math.ceil(level(normal) * 0.75D), xp(kill(player, normal)));

            List<Entity> bossDrops = kill(player, boss);
            // Bosses give 15 + 3 x level, so level 4 gives 27. At least one dropped item must
            // carry RPG stats or come from the dungeonrpg namespace.
            assertEquals(15 + 3 * level(boss), xp(bossDrops));
            assertTrue(bossDrops.stream().filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).getItem())
                    .anyMatch(stack -> stack.get(ModDataComponents.ITEM_STATS) != null
                            || "dungeonrpg".equals(BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace())));

            // A vanilla zombie killed here leaves no new entity at all, neither orb nor item.
            assertEquals(List.of(), kill(player, RpgCombatTest.spawnZombie(player.level())));
        }
    }

    @Test
    void legacyMaterialEmeraldsBecomeDungeonCoins() {
        try (TestGame.Session game = TestGame.start()) {
            Inventory inventory = game.player().getInventory();
            ItemStack legacy = new ItemStack(Items.EMERALD, 7);
            legacy.set(ModDataComponents.ITEM_STATS, new ItemStats("common", "material", 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
            inventory.setItem(3, legacy);
            inventory.setItem(4, new ItemStack(Items.EMERALD, 5));
            // After 20 ticks, the emeralds with material stats in slot 3 are coins of the same
            // count, 7, while the plain emeralds in slot 4 are untouched.
            game.tick(20);
            assertTrue(inventory.getItem(3).is(ModItems.DUNGEON_COIN));
            assertEquals(7, inventory.getItem(3).getCount());
            assertTrue(inventory.getItem(4).is(Items.EMERALD));
            assertEquals(5, inventory.getItem(4).getCount());
        }
    }
}
