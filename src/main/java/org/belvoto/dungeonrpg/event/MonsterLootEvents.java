/*
 * Hooks two Fabric server events. A tick callback scans each online player's inventory every 20
 * ticks and swaps tagged vanilla material stacks for mod items. A death callback handles only
 * entities the spawner marks as RPG monsters: it reads their level, boss flag and dungeon
 * instance, tells the dungeon manager about boss kills, awards experience, rolls a recovery drop
 * and then rolls generated loot. Every drop goes through dropStack at the corpse. The only shared
 * state is the static tick counter, which only the tick callback touches.
 */
package org.belvoto.dungeonrpg.event;

import java.util.List;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.belvoto.dungeonrpg.dungeon.DungeonInstanceManager;
import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.loot.LootGenerator;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

public final class MonsterLootEvents {
    /**
     * Each chance is compared against a nextFloat roll in [0, 1), so 0.15F means about a 15% drop
     * rate.
     */
    private static final float NORMAL_HEALTH_ORB_CHANCE = 0.15F;
    private static final float NORMAL_FOOD_CHANCE = 0.12F;
    private static final float BOSS_HEALTH_ORB_CHANCE = 0.4F;
    private static final float BOSS_FOOD_CHANCE = 0.25F;
    private static final double NORMAL_XP_PER_LEVEL = 0.75D;
    private static final int NORMAL_BASE_XP = 2;
    private static final int BOSS_XP_PER_LEVEL = 3;
    private static final int BOSS_BASE_XP = 15;
    private static final int LEGACY_MIGRATION_INTERVAL_TICKS = 20;
    /**
     * Goes up once per server tick and is never reset; a long keeps the modulo test valid over
     * very long uptimes.
     */
    private static long serverTickCounter;

    private MonsterLootEvents() {
    }

    /**
     * Each call registers both callbacks again, so a second call would double every drop and make
     * the inventory scan run twice as often.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            serverTickCounter++;
            // Lets the scan pass only on ticks 20, 40, 60 and so on, which is once a second at the
            // normal 20 ticks per second.
            if (serverTickCounter % LEGACY_MIGRATION_INTERVAL_TICKS != 0L) {
                return;
            }

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                convertLegacyMaterials(player);
            }
        });

        ServerLivingEntityEvents.AFTER_DEATH.register((entity, damageSource) -> {
            // The pattern binds the server level for later use; client-side deaths and ordinary
            // mobs leave at once.
            if (!(entity.level() instanceof ServerLevel level) || !DemoMonsterSpawner.isRpgMonster(entity)) {
                return;
            }

            int monsterLevel = DemoMonsterSpawner.readMonsterLevel(entity);
            boolean boss = DemoMonsterSpawner.isBoss(entity);
            int instanceId = DemoMonsterSpawner.readDungeonInstanceId(entity);
            DungeonMaterialType dungeonMaterialType = DungeonInstanceManager.materialForInstance(level.getServer(), instanceId);
            if (boss) {
                DungeonInstanceManager.onBossDefeated(level, entity);
            }
            awardLevelExperience(level, entity, monsterLevel, boss);
            tryDropRecoveryItem(level, entity, boss);

            // Bosses always drop loot; normal monsters only some of the time.
            if (!boss && level.getRandom().nextFloat() > 0.45F) {
                return;
            }

            ItemStack loot = LootGenerator.generateLoot(monsterLevel, level.getRandom(), boss, dungeonMaterialType);
            dropStack(level, entity, loot);
        });
    }

    private static void convertLegacyMaterials(ServerPlayer player) {
        // Walks every slot the inventory reports, so armor and offhand slots are converted as well
        // as the main grid.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack legacyStack = player.getInventory().getItem(slot);
            Item replacement = legacyMaterialReplacement(legacyStack);
            if (replacement != null) {
                // The new stack keeps only the count; the old stack's ITEM_STATS and other
                // components are not carried over.
                player.getInventory().setItem(slot, new ItemStack(replacement, legacyStack.getCount()));
            }
        }
    }

    private static Item legacyMaterialReplacement(ItemStack stack) {
        ItemStats stats = stack.get(ModDataComponents.ITEM_STATS);
        // Requires the mod's material tag, so plain vanilla emeralds or shards without ITEM_STATS
        // are left alone.
        if (stats == null || !"material".equals(stats.itemType())) {
            return null;
        }
        if (stack.is(Items.EMERALD)) {
            return ModItems.DUNGEON_COIN;
        }
        if (stack.is(Items.AMETHYST_SHARD)) {
            return ModItems.ARCANE_CRYSTAL;
        }
        if (stack.is(Items.ECHO_SHARD)) {
            return ModItems.ECHO_FRAGMENT;
        }
        if (stack.is(Items.BLAZE_POWDER)) {
            return ModItems.EMBER_DUST;
        }
        return null;
    }

    private static void awardLevelExperience(ServerLevel level, LivingEntity entity, int monsterLevel, boolean boss) {
        // For example, a level 10 boss gives 15 + 10 * 3 = 45 and a level 5 normal monster gives 2
        // + ceil(3.75) = 6.
        int bonusExperience = boss
            ? BOSS_BASE_XP + monsterLevel * BOSS_XP_PER_LEVEL
            : NORMAL_BASE_XP + (int) Math.ceil(monsterLevel * NORMAL_XP_PER_LEVEL);
        ExperienceOrb.award(level, entity.position(), bonusExperience);
    }

    private static void tryDropRecoveryItem(ServerLevel level, LivingEntity entity, boolean boss) {
        RandomSource random = level.getRandom();
        float healthOrbChance = boss ? BOSS_HEALTH_ORB_CHANCE : NORMAL_HEALTH_ORB_CHANCE;
        float foodChance = boss ? BOSS_FOOD_CHANCE : NORMAL_FOOD_CHANCE;
        // A single roll against cumulative bands makes the two drops exclusive: for normal
        // monsters, below 0.15 gives an orb, below 0.27 gives food and anything else gives
        // nothing; for bosses the bands end at 0.4 and 0.65.
        float roll = random.nextFloat();
        if (roll < healthOrbChance) {
            dropStack(level, entity, createHealthOrb());
            return;
        }
        if (roll < healthOrbChance + foodChance) {
            dropStack(level, entity, createFoodDrop(random, boss));
        }
    }

    private static ItemStack createHealthOrb() {
        ItemStack orb = new ItemStack(Items.GOLDEN_APPLE);
        // Italic is switched off because custom names and lore otherwise render italic in the
        // tooltip.
        orb.set(DataComponents.CUSTOM_NAME,
            Component.literal("Health Orb")
                .withStyle(ChatFormatting.LIGHT_PURPLE)
                .withStyle(style -> style.withItalic(false)));
        orb.set(DataComponents.LORE,
            new ItemLore(List.of(Component.literal("Consume to recover during a dungeon")
                .withStyle(ChatFormatting.GRAY)
                .withStyle(style -> style.withItalic(false)))));
        return orb;
    }

    private static ItemStack createFoodDrop(RandomSource random, boolean boss) {
        // nextInt(4) returns 0 to 3, so each of the four foods has an equal chance.
        ItemStack food = switch (random.nextInt(4)) {
            case 0 -> new ItemStack(Items.COOKED_BEEF);
            case 1 -> new ItemStack(Items.COOKED_CHICKEN);
            case 2 -> new ItemStack(Items.BAKED_POTATO);
            default -> new ItemStack(Items.BREAD);
        };
        // Bosses drop 2 or 3 of the food and normal monsters drop 1.
        food.setCount(boss ? 2 + random.nextInt(2) : 1);
        return food;
    }

    private static void dropStack(ServerLevel level, LivingEntity entity, ItemStack stack) {
        // Spawns the item half a block above the entity's feet, with the standard pickup delay so
        // it is not grabbed the same instant.
        ItemEntity droppedItem = new ItemEntity(level, entity.getX(), entity.getY() + 0.5D, entity.getZ(), stack);
        droppedItem.setDefaultPickUpDelay();
        level.addFreshEntity(droppedItem);
    }
}
