/*
 * Places loot chests in generated dungeon rooms and fills them with random items. The
 * random-in-room, fixed-position normal and boss entry points all go through placeChest.
 * placeChest checks the spot, sets the chest block and hands it to the normal or boss fill
 * routine. The fill routines draw equipment from LootGenerator at a level derived from the monster
 * level and mix in food, arrows, torches or golden apples, each put in a random empty slot. All
 * randomness comes from the level's RandomSource, and the overloads without a material type pass
 * DungeonMaterialType.NONE.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.loot.LootGenerator;

public final class DungeonChestGenerator {
    /**
     * A room gets a chest on 38% of calls; the rest return false before any position is tried.
     */
    private static final float NORMAL_CHEST_CHANCE = 0.38F;
    private static final int CHEST_SLOT_COUNT = 27;

    private DungeonChestGenerator() {
    }

    public static boolean tryPlaceNormalChest(
            ServerLevel level,
            BlockPos roomCenter,
            int roomHalfWidth,
            int roomHalfLength,
            int monsterLevel
    ) {
        return tryPlaceNormalChest(
                level,
                roomCenter,
                roomHalfWidth,
                roomHalfLength,
                monsterLevel,
                DungeonMaterialType.NONE
        );
    }

    /**
     * Offsets stay 2 blocks inside the room's half-size, so each half-size must be at least 2 for
     * the range to be non-empty; e.g. half-width 6 gives x from -4 to 4.
     */
    public static boolean tryPlaceNormalChest(
            ServerLevel level,
            BlockPos roomCenter,
            int roomHalfWidth,
            int roomHalfLength,
            int monsterLevel,
            DungeonMaterialType dungeonMaterialType
    ) {
        RandomSource random = level.getRandom();

        if (random.nextFloat() >= NORMAL_CHEST_CHANCE) {
            return false;
        }

        // Up to 12 tries. A try fails when the spot lies near the centre or placeChest rejects it,
        // and if all tries fail no chest is placed.
        for (int attempt = 0; attempt < 12; attempt++) {
            int x = randomBetween(random, -roomHalfWidth + 2, roomHalfWidth - 2);
            int z = randomBetween(random, -roomHalfLength + 2, roomHalfLength - 2);

            // Both coordinates under 3 means the spot lies in the central 5 by 5 area, which is
            // skipped.
            if (Math.abs(x) < 3 && Math.abs(z) < 3) {
                continue;
            }

            BlockPos chestPos = roomCenter.offset(x, 0, z);

            if (placeChest(level, chestPos, monsterLevel, false, dungeonMaterialType)) {
                return true;
            }
        }

        return false;
    }

    public static boolean placeGuaranteedNormalChest(
            ServerLevel level,
            BlockPos chestPos,
            int monsterLevel
    ) {
        return placeGuaranteedNormalChest(level, chestPos, monsterLevel, DungeonMaterialType.NONE);
    }

    /**
     * Places the chest without the 38% roll or a random offset, but still subject to placeChest's
     * air checks.
     */
    public static boolean placeGuaranteedNormalChest(
            ServerLevel level,
            BlockPos chestPos,
            int monsterLevel,
            DungeonMaterialType dungeonMaterialType
    ) {
        return placeChest(level, chestPos, monsterLevel, false, dungeonMaterialType);
    }

    public static boolean placeBossChest(
            ServerLevel level,
            BlockPos chestPos,
            int monsterLevel
    ) {
        return placeBossChest(level, chestPos, monsterLevel, DungeonMaterialType.NONE);
    }

    public static boolean placeBossChest(
            ServerLevel level,
            BlockPos chestPos,
            int monsterLevel,
            DungeonMaterialType dungeonMaterialType
    ) {
        return placeChest(level, chestPos, monsterLevel, true, dungeonMaterialType);
    }

    /**
     * Needs air at the spot and a non-air block below, so the chest neither overwrites a block nor
     * floats. Returns true only when the block entity is a chest and has been filled.
     */
    private static boolean placeChest(
            ServerLevel level,
            BlockPos chestPos,
            int monsterLevel,
            boolean bossChest,
            DungeonMaterialType dungeonMaterialType
    ) {
        if (!level.getBlockState(chestPos).isAir() || level.getBlockState(chestPos.below()).isAir()) {
            return false;
        }

        level.setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());

        BlockEntity blockEntity = level.getBlockEntity(chestPos);

        if (blockEntity instanceof ChestBlockEntity chest) {
            if (bossChest) {
                fillBossChest(level, chest, monsterLevel, dungeonMaterialType);
            } else {
                fillNormalChest(level, chest, monsterLevel, dungeonMaterialType);
            }

            // Marks the block entity as changed so the filled inventory is saved.
            chest.setChanged();
            return true;
        }

        return false;
    }

    private static void fillNormalChest(
            ServerLevel level,
            ChestBlockEntity chest,
            int monsterLevel,
            DungeonMaterialType dungeonMaterialType
    ) {
        RandomSource random = level.getRandom();
        // Makes 1 to 3 rolls, each 72% equipment and 28% supplies.
        int lootRolls = 1 + random.nextInt(3);

        for (int roll = 0; roll < lootRolls; roll++) {
            ItemStack stack;

            if (random.nextFloat() < 0.72F) {
                // The item level is the monster level plus -1, 0 or +1, clamped to at least 1;
                // e.g. monster level 5 gives 4, 5 or 6, and level 1 gives 1 or 2.
                stack = LootGenerator.generateLoot(
                        Math.max(1, monsterLevel + random.nextInt(3) - 1),
                        random,
                        false,
                        dungeonMaterialType
                );
            } else {
                stack = createSupplyStack(random, false);
            }

            putInRandomEmptySlot(chest, stack, random);
        }

        // 35% chance of 4 to 12 extra arrows.
        if (random.nextFloat() < 0.35F) {
            ItemStack arrows = new ItemStack(Items.ARROW);
            arrows.setCount(4 + random.nextInt(9));
            putInRandomEmptySlot(chest, arrows, random);
        }
    }

    private static void fillBossChest(
            ServerLevel level,
            ChestBlockEntity chest,
            int monsterLevel,
            DungeonMaterialType dungeonMaterialType
    ) {
        RandomSource random = level.getRandom();

        // One guaranteed item at monster level plus 2, with the elevated flag set, comes before
        // the extra rolls.
        ItemStack primaryLoot = LootGenerator.generateLoot(
                Math.max(1, monsterLevel + 2),
                random,
                true,
                dungeonMaterialType
        );
        putInRandomEmptySlot(chest, primaryLoot, random);

        // Makes 2 to 5 extra rolls. Each is 78% equipment at monster level plus 0 to 3, of which
        // 45% are elevated, and otherwise a larger supply stack.
        int additionalRolls = 2 + random.nextInt(4);

        for (int roll = 0; roll < additionalRolls; roll++) {
            ItemStack stack;

            if (random.nextFloat() < 0.78F) {
                boolean elevatedRarity = random.nextFloat() < 0.45F;

                stack = LootGenerator.generateLoot(
                        Math.max(1, monsterLevel + random.nextInt(4)),
                        random,
                        elevatedRarity,
                        dungeonMaterialType
                );
            } else {
                stack = createSupplyStack(random, true);
            }

            putInRandomEmptySlot(chest, stack, random);
        }

        // Half of boss chests also get 1 or 2 golden apples.
        if (random.nextFloat() < 0.50F) {
            ItemStack goldenApples = new ItemStack(Items.GOLDEN_APPLE);
            goldenApples.setCount(1 + random.nextInt(2));
            putInRandomEmptySlot(chest, goldenApples, random);
        }
    }

    private static ItemStack createSupplyStack(RandomSource random, boolean bossChest) {
        // Rolls 0 to 3 pick food or arrows; roll 4 falls to the default branch and gives torches.
        Item item = switch (random.nextInt(5)) {
            case 0 -> Items.COOKED_BEEF;
            case 1 -> Items.BREAD;
            case 2 -> Items.BAKED_POTATO;
            case 3 -> Items.ARROW;
            default -> Items.TORCH;
        };

        ItemStack stack = new ItemStack(item);
        // Counts run from 1 to 3 for normal chests and from 1 to 6 for boss chests.
        int maximum = bossChest ? 6 : 3;
        stack.setCount(1 + random.nextInt(maximum));
        return stack;
    }

    /**
     * Tries up to 54 random slots, then scans from slot 0. If all 27 slots are full, the stack is
     * not placed.
     */
    private static void putInRandomEmptySlot(ChestBlockEntity chest, ItemStack stack, RandomSource random) {
        for (int attempt = 0; attempt < CHEST_SLOT_COUNT * 2; attempt++) {
            int slot = random.nextInt(CHEST_SLOT_COUNT);

            if (chest.getItem(slot).isEmpty()) {
                chest.setItem(slot, stack);
                return;
            }
        }

        for (int slot = 0; slot < CHEST_SLOT_COUNT; slot++) {
            if (chest.getItem(slot).isEmpty()) {
                chest.setItem(slot, stack);
                return;
            }
        }
    }

    /**
     * Inclusive at both ends: minimum -4 and maximum 4 draw from nine values.
     */
    private static int randomBetween(RandomSource random, int minimum, int maximum) {
        return minimum + random.nextInt(maximum - minimum + 1);
    }
}
