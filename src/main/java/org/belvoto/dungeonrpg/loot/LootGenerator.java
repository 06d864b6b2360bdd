/*
 * Builds random RPG drops as item stacks: a rarity roll and then a category roll choose between
 * weapon, armor, shield and material generators. The equipment generators pick a base item from
 * level-gated, weighted tier tables. They hand Unique rarity to UniqueItemRegistry when it can
 * supply an item, and otherwise roll numeric stats into an ItemStats record. createStack attaches
 * those stats, a rarity-coloured name with optional affixes, and lore lines built from the stats.
 * All randomness comes from the caller's RandomSource, and how many draws are made, and in what
 * order, depends on the branches taken.
 */
package org.belvoto.dungeonrpg.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.stat.ItemRarity;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

/**
 * Generates RPG loot using a rarity roll followed by a category roll.
 *
 * <p>For regular drops the category roll maps {@code 0-39} to a weapon, {@code 40-74} to
 * armor, {@code 75-87} to a shield and the rest to materials. Boss drops use wider weapon,
 * armor and shield bands, and Unique drops never become materials. The rarity odds are
 * Unique {@code 0.5%}, Rare {@code 9.5%}, Magic {@code 30.0%} and Common {@code 60.0%}.
 * A base item is then picked for the category and its stats are rolled for that rarity.
 */
public final class LootGenerator {
    /**
     * Percent chance that a weapon roll uses a special weapon instead of a tiered sword or axe. It
     * applies only when at least one special weapon is eligible for the item level.
     */
    private static final int SPECIAL_WEAPON_CHANCE_PERCENT = 18;

    /**
     * Ordered by ascending minimumLevel, because rollWeaponTier stops scanning at the first tier
     * above the item level. Index 0 is always eligible, so it is the floor for every level. Two
     * tiers share minimum level 2 and are both unlocked together.
     */
    private static final List<WeaponTier> WEAPON_TIERS = List.of(
        new WeaponTier(1, 0, List.of(new BaseWeapon(Items.WOODEN_SWORD, "Wooden Long Sword"), new BaseWeapon(Items.WOODEN_AXE, "Wooden Battle Axe"))),
        new WeaponTier(2, 0, List.of(new BaseWeapon(Items.GOLDEN_SWORD, "Golden Long Sword"), new BaseWeapon(Items.GOLDEN_AXE, "Golden Battle Axe"))),
        new WeaponTier(2, 1, List.of(new BaseWeapon(Items.STONE_SWORD, "Stone Long Sword"), new BaseWeapon(Items.STONE_AXE, "Stone Battle Axe"))),
        new WeaponTier(4, 1, List.of(new BaseWeapon(Items.COPPER_SWORD, "Copper Long Sword"), new BaseWeapon(Items.COPPER_AXE, "Copper Battle Axe"))),
        new WeaponTier(5, 2, List.of(new BaseWeapon(Items.IRON_SWORD, "Iron Long Sword"), new BaseWeapon(Items.IRON_AXE, "Iron Battle Axe"))),
        new WeaponTier(10, 3, List.of(new BaseWeapon(Items.DIAMOND_SWORD, "Diamond Long Sword"), new BaseWeapon(Items.DIAMOND_AXE, "Diamond Battle Axe"))),
        new WeaponTier(20, 4, List.of(new BaseWeapon(Items.NETHERITE_SWORD, "Netherite Long Sword"), new BaseWeapon(Items.NETHERITE_AXE, "Netherite Battle Axe")))
    );

    /**
     * Must stay in ascending minimumLevel order, because rollBaseWeapon counts eligible entries
     * until the first one above the level and then draws only from that prefix.
     */
    private static final List<SpecialWeapon> SPECIAL_WEAPONS = List.of(
        new SpecialWeapon(2, 0, Items.BOW, "Long Bow"),
        new SpecialWeapon(4, 1, Items.CROSSBOW, "Siege Crossbow"),
        new SpecialWeapon(7, 2, Items.MACE, "War Hammer"),
        new SpecialWeapon(12, 3, Items.TRIDENT, "Arcane Staff")
    );

    /**
     * Same ordering rule as WEAPON_TIERS, enforced by rollArmorTier. Each entry's baseDefense is
     * the starting point of the armor defense formula, and the boots flag is the only thing that
     * enables a movement speed roll.
     */
    private static final List<ArmorTier> ARMOR_TIERS = List.of(
        new ArmorTier(1, 0, List.of(
            new BaseArmor(Items.LEATHER_HELMET, "Leather Great Helm", 2, false),
            new BaseArmor(Items.LEATHER_CHESTPLATE, "Leather Armor", 6, false),
            new BaseArmor(Items.LEATHER_LEGGINGS, "Leather Leggings", 5, false),
            new BaseArmor(Items.LEATHER_BOOTS, "Leather Boots", 2, true))),
        new ArmorTier(2, 1, List.of(
            new BaseArmor(Items.GOLDEN_HELMET, "Golden Great Helm", 2, false),
            new BaseArmor(Items.GOLDEN_CHESTPLATE, "Golden Plate Armor", 6, false),
            new BaseArmor(Items.GOLDEN_LEGGINGS, "Golden Plate Leggings", 5, false),
            new BaseArmor(Items.GOLDEN_BOOTS, "Golden Sabatons", 2, true))),
        new ArmorTier(3, 1, List.of(
            new BaseArmor(Items.COPPER_HELMET, "Copper Great Helm", 2, false),
            new BaseArmor(Items.COPPER_CHESTPLATE, "Copper Plate Armor", 6, false),
            new BaseArmor(Items.COPPER_LEGGINGS, "Copper Plate Leggings", 5, false),
            new BaseArmor(Items.COPPER_BOOTS, "Copper Sabatons", 2, true))),
        new ArmorTier(4, 1, List.of(
            new BaseArmor(Items.CHAINMAIL_HELMET, "Chain Great Helm", 2, false),
            new BaseArmor(Items.CHAINMAIL_CHESTPLATE, "Chain Armor", 6, false),
            new BaseArmor(Items.CHAINMAIL_LEGGINGS, "Chain Leggings", 5, false),
            new BaseArmor(Items.CHAINMAIL_BOOTS, "Chain Boots", 2, true))),
        new ArmorTier(5, 2, List.of(
            new BaseArmor(Items.IRON_HELMET, "Iron Great Helm", 2, false),
            new BaseArmor(Items.IRON_CHESTPLATE, "Iron Plate Armor", 6, false),
            new BaseArmor(Items.IRON_LEGGINGS, "Iron Plate Leggings", 5, false),
            new BaseArmor(Items.IRON_BOOTS, "Iron Sabatons", 2, true))),
        new ArmorTier(10, 3, List.of(
            new BaseArmor(Items.DIAMOND_HELMET, "Diamond Great Helm", 2, false),
            new BaseArmor(Items.DIAMOND_CHESTPLATE, "Diamond Plate Armor", 6, false),
            new BaseArmor(Items.DIAMOND_LEGGINGS, "Diamond Plate Leggings", 5, false),
            new BaseArmor(Items.DIAMOND_BOOTS, "Diamond Sabatons", 2, true))),
        new ArmorTier(20, 4, List.of(
            new BaseArmor(Items.NETHERITE_HELMET, "Netherite Great Helm", 2, false),
            new BaseArmor(Items.NETHERITE_CHESTPLATE, "Netherite Plate Armor", 6, false),
            new BaseArmor(Items.NETHERITE_LEGGINGS, "Netherite Plate Leggings", 5, false),
            new BaseArmor(Items.NETHERITE_BOOTS, "Netherite Sabatons", 2, true)))
    );

    /**
     * Each affix array must stay non-empty, because createItemName draws an index with nextInt
     * over its length.
     */
    private static final String[] WEAPON_PREFIXES = {
        "Sturdy", "Vicious", "Brutal", "Cruel", "Savage", "Runed"
    };

    private static final String[] WEAPON_SUFFIXES = {
        "of Strength", "of Embers", "of Frost", "of Precision", "of Ruin"
    };

    /**
     * Shields reuse the armor affix arrays rather than having their own.
     */
    private static final String[] ARMOR_PREFIXES = {
        "Stalwart", "Reinforced", "Warded", "Ancient", "Runed", "Dread"
    };

    private static final String[] ARMOR_SUFFIXES = {
        "of Vitality", "of the Bulwark", "of the Guardian", "of Haste", "of the Colossus"
    };

    /**
     * Private so the class is used only through its static methods.
     */
    private LootGenerator() {
    }

    /** Generates a full random loot drop appropriate for the monster level. */
    public static ItemStack generateLoot(final int monsterLevel, final RandomSource random, final boolean bossDrop) {
        // NONE makes any material drop fall back to dungeon coins unless the type supplies a
        // themed material.
        return generateLoot(monsterLevel, random, bossDrop, DungeonMaterialType.NONE);
    }

    /** Generates a full random loot drop with a dungeon-aware material substitution. */
    public static ItemStack generateLoot(final int monsterLevel, final RandomSource random, final boolean bossDrop,
                                         final DungeonMaterialType dungeonMaterialType) {
        // Levels of zero or below are clamped to 1, so tier scans and stat bounds always see a
        // positive level.
        int itemLevel = Math.max(1, monsterLevel);
        // The rarity is drawn before the category, so the category roll is the second draw from
        // the sequence.
        ItemRarity rarity = bossDrop ? rollBossRarity(random) : rollRarity(random);
        int category = random.nextInt(100);

        // Unique drops are always equipment; boss drops favour equipment over materials.
        if (rarity == ItemRarity.UNIQUE) {
            // Unique split is 45% weapon, 40% armor and 15% shield, with no material branch.
            if (category < 45) {
                return generateWeapon(itemLevel, random, rarity);
            }

            if (category < 85) {
                return generateArmor(itemLevel, random, rarity);
            }

            return generateShield(itemLevel, random, rarity);
        }

        // Because rollBossRarity yields only Unique or Rare and Unique has already returned, boss
        // drops reaching here are always Rare. The split is 45% weapon, 40% armor, 11% shield and
        // 4% material.
        if (bossDrop) {
            if (category < 45) {
                return generateWeapon(itemLevel, random, rarity);
            }

            if (category < 85) {
                return generateArmor(itemLevel, random, rarity);
            }

            if (category < 96) {
                return generateShield(itemLevel, random, rarity);
            }

            return generateMaterial(random, true, dungeonMaterialType);
        }

        if (category < 40) {
            return generateWeapon(itemLevel, random, rarity);
        }

        if (category < 75) {
            return generateArmor(itemLevel, random, rarity);
        }

        if (category < 88) {
            return generateShield(itemLevel, random, rarity);
        }

        return generateMaterial(random, false, dungeonMaterialType);
    }

    /** Generates a weapon with a random rarity modified by the boss flag. */
    public static ItemStack generateWeapon(final int monsterLevel, final RandomSource random, final boolean bossDrop) {
        ItemRarity rarity = bossDrop ? rollBossRarity(random) : rollRarity(random);
        // Unlike generateLoot, these single-category entry points skip the category roll. The
        // rarity is still drawn first and the level clamped to at least 1.
        return generateWeapon(Math.max(1, monsterLevel), random, rarity);
    }

    /** Generates an armor item with a random rarity modified by the boss flag. */
    public static ItemStack generateArmor(final int monsterLevel, final RandomSource random, final boolean bossDrop) {
        ItemRarity rarity = bossDrop ? rollBossRarity(random) : rollRarity(random);
        return generateArmor(Math.max(1, monsterLevel), random, rarity);
    }

    /** Generates a shield with a random rarity modified by the boss flag. */
    public static ItemStack generateShield(final int monsterLevel, final RandomSource random, final boolean bossDrop) {
        ItemRarity rarity = bossDrop ? rollBossRarity(random) : rollRarity(random);
        return generateShield(Math.max(1, monsterLevel), random, rarity);
    }

    /** Generates a material stack without a dungeon material type. */
    public static ItemStack generateMaterial(final int monsterLevel, final RandomSource random, final boolean bossDrop) {
        return generateMaterial(random, bossDrop, DungeonMaterialType.NONE);
    }

    /** Generates a material stack for the given dungeon material type. */
    public static ItemStack generateMaterial(final int monsterLevel, final RandomSource random, final boolean bossDrop,
                                             final DungeonMaterialType dungeonMaterialType) {
        return generateMaterial(random, bossDrop, dungeonMaterialType);
    }

    /** Generates a random unique item eligible for the requested level. */
    public static ItemStack generateUnique(final int monsterLevel, final RandomSource random) {
        // The level is clamped the same way as in generateLoot before it is passed to the
        // registry.
        return UniqueItemRegistry.createRandomEligible(Math.max(1, monsterLevel), random);
    }

    /**
     * Picks the base weapon before checking rarity, so a Unique item is built on the same base
     * that a rolled weapon would have used.
     */
    private static ItemStack generateWeapon(final int itemLevel, final RandomSource random, final ItemRarity rarity) {
        WeaponRoll weaponRoll = rollBaseWeapon(itemLevel, random);
        BaseWeapon baseWeapon = weaponRoll.weapon();

        if (rarity == ItemRarity.UNIQUE) {
            // A null result means the registry had nothing for this base. In that case execution
            // falls through and a normally rolled weapon is still labelled Unique.
            ItemStack unique = UniqueItemRegistry.createForBase(baseWeapon.item(), itemLevel, random);
            if (unique != null) {
                return unique;
            }
        }

        int rarityRank = rarity.powerRank();
        // For example, at level 5 with a rank of 1 and an iron tier bonus of 2, the minimum is 5 +
        // 0..3 + 2 + 2, which gives 9..12. The outer max keeps damage at least 1.
        int minimumDamage = Math.max(1, itemLevel + random.nextInt(4) + rarityRank * 2 + weaponRoll.powerBonus());
        // The maximum is built on top of the minimum, so it adds 3 + 0..5 + rank*2 to it and with
        // a non-negative rank can never fall below it.
        int maximumDamage = minimumDamage + 3 + random.nextInt(6) + rarityRank * 2;
        int strength = rollStat(rarity, itemLevel, random);
        int vitality = rollStat(rarity, itemLevel, random);
        // Common weapons get no critical chance. Otherwise the chance lies in [0.01, 0.035 +
        // 0.025*rank), and the lore shows it multiplied by 100.
        double criticalChance = rarity == ItemRarity.COMMON ? 0.0D : 0.01D + random.nextDouble() * (0.025D * rarityRank + 0.025D);
        // Fire and frost are rolled independently, so a weapon can have neither, one or both.
        int fireDamage = rollElementalDamage(rarity, itemLevel, random);
        int frostDamage = rollElementalDamage(rarity, itemLevel, random);

        // Parameter order must match the ItemStats record. Weapon-only fields are filled here, and
        // defense, health, speed and block are zeroed.
        ItemStats stats = new ItemStats(
            rarityKey(rarity), LootKind.WEAPON.id(), itemLevel, minimumDamage, maximumDamage,
            0, strength, vitality, 0, 0.0D, criticalChance, 0.0D, fireDamage, frostDamage
        );
        return createStack(baseWeapon.item(), baseWeapon.displayName(), LootKind.WEAPON, rarity, stats, random, WEAPON_PREFIXES, WEAPON_SUFFIXES);
    }

    private static ItemStack generateArmor(final int itemLevel, final RandomSource random, final ItemRarity rarity) {
        // Draws the tier and piece first, so the Unique lookup can reuse the chosen base item.
        ArmorRoll armorRoll = rollBaseArmor(itemLevel, random);
        BaseArmor baseArmor = armorRoll.armor();

        if (rarity == ItemRarity.UNIQUE) {
            ItemStack unique = UniqueItemRegistry.createForBase(baseArmor.item(), itemLevel, random);
            if (unique != null) {
                return unique;
            }
        }

        int rarityRank = rarity.powerRank();
        // Integer division makes level/2 zero at level 1, and the max lifts it to 1. For example,
        // an iron chest at level 5 gets 6 + 2 + 3*rank + 2 + 0..2.
        int defense = baseArmor.baseDefense() + Math.max(1, itemLevel / 2) + rarityRank * 3 + armorRoll.powerBonus() + random.nextInt(3);
        // Strength on armor is optional and appears on only about half of non-Common pieces, while
        // vitality is always rolled for non-Common ones.
        int strength = rollOptionalStat(rarity, itemLevel, random);
        int vitality = rollStat(rarity, itemLevel, random);
        // The doubling means armor health bonuses are always even. Common armor skips the roll, so
        // it consumes no random draw here.
        int maxHealth = rarity == ItemRarity.COMMON ? 0 : rollStat(rarity, itemLevel, random) * 2;
        // Only pieces flagged as boots can roll movement speed, and all other pieces store 0.
        double movementSpeed = baseArmor.boots() ? rollMovementSpeed(rarity, random) : 0.0D;

        ItemStats stats = new ItemStats(
            rarityKey(rarity), LootKind.ARMOR.id(), itemLevel, 0, 0,
            defense, strength, vitality, maxHealth, movementSpeed, 0.0D, 0.0D, 0, 0
        );
        return createStack(baseArmor.item(), baseArmor.displayName(), LootKind.ARMOR, rarity, stats, random, ARMOR_PREFIXES, ARMOR_SUFFIXES);
    }

    private static ItemStack generateShield(final int itemLevel, final RandomSource random, final ItemRarity rarity) {
        if (rarity == ItemRarity.UNIQUE) {
            // Shields have a single fixed base item, so there is no base roll before the Unique
            // lookup.
            ItemStack unique = UniqueItemRegistry.createForBase(Items.SHIELD, itemLevel, random);
            if (unique != null) {
                return unique;
            }
        }

        int rarityRank = rarity.powerRank();
        // Uses level/3 instead of armor's level/2, so shield defense grows more slowly. At level 5
        // that term is 1, and it stays 1 for levels 1 through 5.
        int defense = 3 + Math.max(1, itemLevel / 3) + rarityRank * 3 + random.nextInt(3);
        int vitality = rollStat(rarity, itemLevel, random);
        // Shield health is optional, unlike armor health, so about half of non-Common shields
        // carry none.
        int maxHealth = rarity == ItemRarity.COMMON ? 0 : rollOptionalStat(rarity, itemLevel, random) * 2;
        // Block chance is rolled for every rarity, Common included, within [0.05 + 0.02*rank, 0.08
        // + 0.02*rank).
        double blockChance = 0.05D + rarityRank * 0.02D + random.nextDouble() * 0.03D;

        ItemStats stats = new ItemStats(
            rarityKey(rarity), LootKind.SHIELD.id(), itemLevel, 0, 0,
            defense, 0, vitality, maxHealth, 0.0D, 0.0D, blockChance, 0, 0
        );
        return createStack(Items.SHIELD, "Tower Shield", LootKind.SHIELD, rarity, stats, random, ARMOR_PREFIXES, ARMOR_SUFFIXES);
    }

    private static ItemStack generateMaterial(final RandomSource random, final boolean bossDrop,
                                              final DungeonMaterialType dungeonMaterialType) {
        // A null type is treated as NONE.
        DungeonMaterialType materialType = dungeonMaterialType == null ? DungeonMaterialType.NONE : dungeonMaterialType;
        // When the type has no themed material, the result is always a coin and no float is drawn.
        // Otherwise a coin comes up 55% of the time.
        boolean dungeonCoin = !materialType.hasThemedMaterial() || random.nextFloat() < 0.55F;
        ItemStack stack = new ItemStack(dungeonCoin ? ModItems.DUNGEON_COIN : materialType.item());
        // Boss drops yield larger stacks; coins stack higher than themed materials.
        int minimumCount = bossDrop ? 2 : 1;
        // The resulting ranges are 1..3 coins or 1..2 themed items for regular drops, and 2..6
        // coins or 2..4 themed items for boss drops.
        int randomBonus = dungeonCoin ? (bossDrop ? 5 : 3) : (bossDrop ? 3 : 2);
        stack.setCount(minimumCount + random.nextInt(randomBonus));
        return stack;
    }

    private static WeaponRoll rollBaseWeapon(final int itemLevel, final RandomSource random) {
        // Counts the eligible prefix of SPECIAL_WEAPONS. At level 5 the bow and crossbow qualify
        // and the mace stops the scan, giving 2.
        int eligibleSpecialWeapons = 0;
        for (SpecialWeapon specialWeapon : SPECIAL_WEAPONS) {
            if (specialWeapon.minimumLevel() > itemLevel) {
                break;
            }
            eligibleSpecialWeapons++;
        }

        // Short-circuiting means the percent roll is drawn only when a special weapon is eligible,
        // so below level 2 no extra draw happens.
        if (eligibleSpecialWeapons > 0 && random.nextInt(100) < SPECIAL_WEAPON_CHANCE_PERCENT) {
            SpecialWeapon specialWeapon = SPECIAL_WEAPONS.get(random.nextInt(eligibleSpecialWeapons));
            // Special weapons are wrapped as a BaseWeapon so the rest of generateWeapon treats
            // them like tiered ones. They carry their own power bonus.
            return new WeaponRoll(new BaseWeapon(specialWeapon.item(), specialWeapon.displayName()), specialWeapon.powerBonus());
        }

        WeaponTier tier = rollWeaponTier(itemLevel, random);
        // Both the sword and the axe of the chosen tier are equally likely.
        BaseWeapon weapon = tier.weapons().get(random.nextInt(tier.weapons().size()));
        return new WeaponRoll(weapon, tier.powerBonus());
    }

    private static WeaponTier rollWeaponTier(final int itemLevel, final RandomSource random) {
        // Starts at 0 and scans from index 1, because the first tier is eligible at every clamped
        // level.
        int highestEligibleIndex = 0;
        for (int index = 1; index < WEAPON_TIERS.size(); index++) {
            if (WEAPON_TIERS.get(index).minimumLevel() > itemLevel) {
                break;
            }
            highestEligibleIndex = index;
        }

        // Sums the weights of all eligible tiers. At level 5 the highest eligible index is 4,
        // giving 60+25+10+4+1 = 100.
        int totalWeight = 0;
        for (int index = 0; index <= highestEligibleIndex; index++) {
            int distanceFromHighest = highestEligibleIndex - index;
            totalWeight += tierWeight(distanceFromHighest);
        }

        // Walks down from the highest tier, subtracting each weight until the roll fits. With a
        // total of 100, a roll of 70 passes index 4 (70-60 = 10) and lands on index 3, since 10 <
        // 25.
        int roll = random.nextInt(totalWeight);
        for (int index = highestEligibleIndex; index >= 0; index--) {
            int distanceFromHighest = highestEligibleIndex - index;
            int weight = tierWeight(distanceFromHighest);
            if (roll < weight) {
                return WEAPON_TIERS.get(index);
            }
            roll -= weight;
        }
        // The descending loop returns before this point because the roll is always below the
        // summed weights. This return keeps the method total.
        return WEAPON_TIERS.get(0);
    }

    private static ArmorRoll rollBaseArmor(final int itemLevel, final RandomSource random) {
        ArmorTier tier = rollArmorTier(itemLevel, random);
        // Each of the four armor slots in the chosen tier is equally likely.
        BaseArmor armor = tier.armor().get(random.nextInt(tier.armor().size()));
        return new ArmorRoll(armor, tier.powerBonus());
    }

    private static ArmorTier rollArmorTier(final int itemLevel, final RandomSource random) {
        // Same eligibility scan as rollWeaponTier, applied to the armor table. At level 3 it
        // reaches the copper tier, index 2.
        int highestEligibleIndex = 0;
        for (int index = 1; index < ARMOR_TIERS.size(); index++) {
            if (ARMOR_TIERS.get(index).minimumLevel() > itemLevel) {
                break;
            }
            highestEligibleIndex = index;
        }

        // At level 3 the weights are 60 for copper, 25 for golden and 10 for leather, for a total
        // of 95.
        int totalWeight = 0;
        for (int index = 0; index <= highestEligibleIndex; index++) {
            int distanceFromHighest = highestEligibleIndex - index;
            totalWeight += tierWeight(distanceFromHighest);
        }

        // Same descending walk as rollWeaponTier, favouring the highest eligible armor tier.
        int roll = random.nextInt(totalWeight);
        for (int index = highestEligibleIndex; index >= 0; index--) {
            int distanceFromHighest = highestEligibleIndex - index;
            int weight = tierWeight(distanceFromHighest);
            if (roll < weight) {
                return ARMOR_TIERS.get(index);
            }
            roll -= weight;
        }
        return ARMOR_TIERS.get(0);
    }

    /**
     * Maps a tier's distance below the highest eligible tier to its weight. Every tier four or
     * more steps down shares the minimum weight of 1.
     */
    private static int tierWeight(final int distanceFromHighestTier) {
        return switch (distanceFromHighestTier) {
            case 0 -> 60;
            case 1 -> 25;
            case 2 -> 10;
            case 3 -> 4;
            default -> 1;
        };
    }

    private static ItemStack createStack(final Item item, final String baseName, final LootKind lootKind,
                                         final ItemRarity rarity, final ItemStats stats, final RandomSource random,
                                         final String[] prefixes, final String[] suffixes) {
        ItemStack stack = new ItemStack(item);
        // The ITEM_STATS component carries the rolled numbers, while the name and lore are display
        // text derived from them.
        stack.set(ModDataComponents.ITEM_STATS, stats);
        stack.set(DataComponents.CUSTOM_NAME, createItemName(baseName, rarity, random, prefixes, suffixes));
        stack.set(DataComponents.LORE, new ItemLore(createLore(stats, rarity, lootKind)));

        return stack;
    }

    /**
     * Rolls 0.5% Unique, 9.5% Rare, 30.0% Magic and 60.0% Common from a single
     * 10,000-point roll.
     */
    private static ItemRarity rollRarity(final RandomSource random) {
        // Bands are [0,50) Unique, [50,1000) Rare, [1000,4000) Magic and the rest Common.
        int value = random.nextInt(10_000);
        if (value < 50) {
            return ItemRarity.UNIQUE;
        }
        if (value < 1_000) {
            return ItemRarity.RARE;
        }
        if (value < 4_000) {
            return ItemRarity.MAGIC;
        }
        return ItemRarity.COMMON;
    }

    /** Boss drops are always Unique (15%) or Rare (85%). */
    private static ItemRarity rollBossRarity(final RandomSource random) {
        // A single percent roll decides it, with 0..14 giving Unique.
        return random.nextInt(100) < 15 ? ItemRarity.UNIQUE : ItemRarity.RARE;
    }

    private static int rollStat(final ItemRarity rarity, final int level, final RandomSource random) {
        if (rarity == ItemRarity.COMMON) {
            return 0;
        }

        // The max keeps the nextInt bound at least 2, so the result is always 1..bound. For
        // example, at level 5 with a rank of 2 the bound is 11, giving 1..11.
        int bound = Math.max(2, level * rarity.powerRank() + 1);
        return 1 + random.nextInt(bound);
    }

    private static int rollOptionalStat(final ItemRarity rarity, final int level, final RandomSource random) {
        // Common returns 0 without drawing. Otherwise a coin flip decides whether the full
        // rollStat draw happens at all.
        return rarity == ItemRarity.COMMON || random.nextBoolean() ? 0 : rollStat(rarity, level, random);
    }

    private static int rollElementalDamage(final ItemRarity rarity, final int level, final RandomSource random) {
        if (rarity == ItemRarity.COMMON || random.nextBoolean()) {
            return 0;
        }
        // Elemental damage scales with level plus rank, not their product. At level 5 with a rank
        // of 2 the bound is 7, giving 1..7.
        return 1 + random.nextInt(Math.max(2, level + rarity.powerRank()));
    }

    private static double rollMovementSpeed(final ItemRarity rarity, final RandomSource random) {
        if (rarity == ItemRarity.COMMON || random.nextBoolean()) {
            return 0.0D;
        }
        // Yields a value in [0.01, 0.02 + 0.005*rank). The lore prints it as a percentage with one
        // decimal, for example 0.015 as +1.5%.
        return 0.01D + random.nextDouble() * (0.01D + rarity.powerRank() * 0.005D);
    }

    private static String rarityKey(final ItemRarity rarity) {
        // Locale.ROOT keeps the lowercase key identical across system locales, so the stored
        // rarity string does not vary with the server's language settings.
        return rarity.name().toLowerCase(Locale.ROOT);
    }

    private static Component createItemName(final String baseName, final ItemRarity rarity, final RandomSource random,
                                             final String[] prefixes, final String[] suffixes) {
        String name = baseName;

        // Every non-Common rarity gets a random prefix.
        if (rarity != ItemRarity.COMMON) {
            name = prefixes[random.nextInt(prefixes.length)] + " " + name;
        }

        // A suffix is added for any rarity ranked at least as high as Rare, so those names carry
        // both a prefix and a suffix.
        if (rarity.powerRank() >= ItemRarity.RARE.powerRank()) {
            name = name + " " + suffixes[random.nextInt(suffixes.length)];
        }

        return Component.literal(name)
            .withStyle(rarity.color())
            .withStyle(style -> style.withItalic(false));
    }

    private static List<Component> createLore(final ItemStats stats, final ItemRarity rarity, final LootKind lootKind) {
        List<Component> lore = new ArrayList<>();
        // The header line always comes first, followed by the item level. Each stat line after
        // that is added only when its value is positive, so zeroed stats never show.
        lore.add(line(rarity.displayName() + " RPG " + lootKind.displayName(), rarity.color()));
        lore.add(line("Item Level: " + stats.itemLevel(), ChatFormatting.DARK_GRAY));

        // Only weapons set damage, so this line marks a weapon.
        if (stats.minimumDamage() > 0 || stats.maximumDamage() > 0) {
            lore.add(line("Damage: " + stats.minimumDamage() + "-" + stats.maximumDamage(), ChatFormatting.GRAY));
        }

        if (stats.defense() > 0) {
            lore.add(line("Defense: " + stats.defense(), ChatFormatting.GRAY));
        }

        if (stats.strength() > 0) {
            lore.add(line("+" + stats.strength() + " Strength", ChatFormatting.RED));
        }

        if (stats.vitality() > 0) {
            lore.add(line("+" + stats.vitality() + " Vitality", ChatFormatting.GREEN));
        }

        if (stats.maxHealth() > 0) {
            lore.add(line("+" + stats.maxHealth() + " Maximum Health", ChatFormatting.DARK_GREEN));
        }

        if (stats.movementSpeed() > 0.0D) {
            lore.add(line(String.format(Locale.ROOT, "+%.1f%% Movement Speed", stats.movementSpeed() * 100.0D), ChatFormatting.AQUA));
        }

        if (stats.criticalChance() > 0.0D) {
            lore.add(line(String.format(Locale.ROOT, "+%.1f%% Critical Chance", stats.criticalChance() * 100.0D), ChatFormatting.YELLOW));
        }

        if (stats.blockChance() > 0.0D) {
            lore.add(line(String.format(Locale.ROOT, "+%.1f%% Block Chance", stats.blockChance() * 100.0D), ChatFormatting.BLUE));
        }

        if (stats.fireDamage() > 0) {
            lore.add(line("Adds " + stats.fireDamage() + " Fire Damage", ChatFormatting.GOLD));
        }

        if (stats.frostDamage() > 0) {
            lore.add(line("Adds " + stats.frostDamage() + " Frost Damage", ChatFormatting.AQUA));
        }

        // A fixed closing line that is added to every generated item's lore.
        lore.add(line("Dungeon RPG Demo Item", ChatFormatting.DARK_PURPLE));
        return lore;
    }

    /**
     * Shared helper that makes every lore line a coloured, non-italic literal.
     */
    private static Component line(final String text, final ChatFormatting color) {
        return Component.literal(text)
            .withStyle(color)
            .withStyle(style -> style.withItalic(false));
    }

    /**
     * The id is stored in ItemStats as the item kind, and the displayName forms the lore header.
     */
    private enum LootKind {
        WEAPON("weapon", "Weapon"),
        ARMOR("armor", "Armor"),
        SHIELD("shield", "Shield");

        private final String id;
        private final String displayName;

        LootKind(final String id, final String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String id() {
            return this.id;
        }

        public String displayName() {
            return this.displayName;
        }
    }

    private record WeaponTier(int minimumLevel, int powerBonus, List<BaseWeapon> weapons) {
    }

    private record ArmorTier(int minimumLevel, int powerBonus, List<BaseArmor> armor) {
    }

    private record SpecialWeapon(int minimumLevel, int powerBonus, Item item, String displayName) {
    }

    /**
     * Carries the chosen weapon together with the power bonus of its tier or special entry, which
     * feeds the minimum damage.
     */
    private record WeaponRoll(BaseWeapon weapon, int powerBonus) {
    }

    /**
     * Carries the chosen armor piece and its tier's power bonus, which is added to defense.
     */
    private record ArmorRoll(BaseArmor armor, int powerBonus) {
    }

    private record BaseWeapon(Item item, String displayName) {
    }

    /**
     * baseDefense is the defense starting value, and boots marks the slot that may roll movement
     * speed.
     */
    private record BaseArmor(Item item, String displayName, int baseDefense, boolean boots) {
    }
}
