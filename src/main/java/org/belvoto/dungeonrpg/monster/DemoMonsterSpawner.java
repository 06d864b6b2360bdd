/*
 * Creates vanilla Minecraft mobs as levelled RPG dungeon monsters and bosses, and reads their
 * level, boss status and dungeon instance back from the entities. Each spawn method takes the same
 * path. createMob looks up a vanilla entity type. configure sets the position, level-scaled stats,
 * a "Level N Name" custom name, tags and persistence. Gear or attribute overrides are then
 * applied, and the mob is added to the world, giving 1 on success and 0 on failure. The query
 * methods read the same tags and name format, so changing either side means changing the other.
 * Overrides must come after configure, because configure writes the base values they replace.
 */
package org.belvoto.dungeonrpg.monster;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Static-only holder of spawn recipes and entity queries; the private constructor keeps it from
 * being instantiated.
 */
public final class DemoMonsterSpawner {
    /**
     * Every custom name written by configure starts with this text. readMonsterLevel parses the
     * number right after it, and isRpgMonster accepts it as a fallback when the tag is missing.
     */
    public static final String RPG_NAME_PREFIX = "Level ";
    /**
     * Added to every mob that passes through configure, whether boss or not.
     */
    public static final String RPG_MONSTER_TAG = "dungeonrpg.monster";
    /**
     * Added only when configure is called with boss set to true. Sigil-warden bosses are
     * configured as non-bosses, so they never get this tag.
     */
    public static final String RPG_BOSS_TAG = "dungeonrpg.boss";
    /**
     * Combined with a positive instance id by tagDungeonBoss; readDungeonInstanceId parses the
     * digits after it.
     */
    public static final String DUNGEON_INSTANCE_TAG_PREFIX = "dungeonrpg.instance.";
    /**
     * Added only by configureSigilWarden and checked by isSigilWarden.
     */
    public static final String CASTLE_WARDEN_TAG = "dungeonrpg.castle.warden";
    /**
     * isBoss compares the end of a custom name against each of these boss names. A renamed boss is
     * still recognised if its name keeps the ending.
     */
    public static final String BOSS_NAME = "The Hollow Warden";
    public static final String EMBER_BOSS_NAME = "The Ashen Behemoth";
    public static final String FROST_BOSS_NAME = "The Frozen Colossus";
    public static final String SCULK_BOSS_NAME = "The Warden Below";
    public static final String VERDANT_BOSS_NAME = "The Bloomseer";
    public static final String TIDAL_BOSS_NAME = "The Abyssal Sovereign";
    public static final String CASTLE_BOSS_NAME = "Malachar, Sovereign of Nightspire";

    private DemoMonsterSpawner() {
    }

    /**
     * Level 5 example through configure: health 18 + 5*4 = 38, damage 3 + 5*0.45 = 5.25, armor
     * 5*0.25 = 1.25.
     */
    public static int spawnFallen(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "zombie");
        // A null mob means the type lookup failed or gave a non-Mob, so nothing is spawned and the
        // count is 0.
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Fallen", ChatFormatting.RED, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_SWORD));
        // The equipment is set before the entity enters the world, so it spawns already holding
        // it.
        return add(level, monster);
    }

    public static int spawnSkeletonKnight(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "skeleton");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Skeleton Knight", ChatFormatting.GRAY, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        monster.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        monster.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        return add(level, monster);
    }

    public static int spawnPlagueCrawler(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "cave_spider");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Plague Crawler", ChatFormatting.DARK_GREEN, false);
        // configure never sets movement speed, so this replaces the type's own base. Level 10
        // gives 0.38 + 0.02 = 0.40.
        setAttribute(monster, Attributes.MOVEMENT_SPEED, 0.38D + (monsterLevel * 0.002D));
        return add(level, monster);
    }

    public static int spawnBoss(ServerLevel level, BlockPos pos, int monsterLevel) {
        // Instance id 0 means tagDungeonBoss adds no instance tag.
        return spawnBoss(level, pos, monsterLevel, 0);
    }

    public static int spawnBoss(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "wither_skeleton");
        if (boss == null) {
            return 0;
        }

        // Boss formulas at level 10: health 80 + 120 = 200, damage 7 + 9 = 16, armor 8 + 6 = 14.
        configure(boss, pos, monsterLevel, BOSS_NAME, ChatFormatting.DARK_PURPLE, true);
        // Must come after configure, which gives the boss its general tags. This call only adds
        // the instance tag, and only for positive ids.
        tagDungeonBoss(boss, instanceId);
        boss.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_AXE));
        boss.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.NETHERITE_HELMET));
        return add(level, boss);
    }

    public static int spawnAshenRaider(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "husk");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Ashen Raider", ChatFormatting.GOLD, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.GOLDEN_AXE));
        monster.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
        return add(level, monster);
    }

    public static int spawnCinderArcher(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "stray");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Cinder Archer", ChatFormatting.YELLOW, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        return add(level, monster);
    }

    public static int spawnFlameCaller(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "blaze");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Flame Caller", ChatFormatting.RED, false);
        return add(level, monster);
    }

    public static int spawnEmberBoss(ServerLevel level, BlockPos pos, int monsterLevel) {
        return spawnEmberBoss(level, pos, monsterLevel, 0);
    }

    public static int spawnEmberBoss(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "ravager");
        if (boss == null) {
            return 0;
        }

        configure(boss, pos, monsterLevel, EMBER_BOSS_NAME, ChatFormatting.DARK_RED, true);
        tagDungeonBoss(boss, instanceId);
        // Level 20 gives a speed of 0.30 + 0.02 = 0.32.
        setAttribute(boss, Attributes.MOVEMENT_SPEED, 0.30D + (monsterLevel * 0.001D));
        return add(level, boss);
    }

    public static int spawnFrozenThrall(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "zombie");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Frozen Thrall", ChatFormatting.AQUA, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        monster.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
        return add(level, monster);
    }

    public static int spawnIceArcher(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "stray");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Ice Archer", ChatFormatting.BLUE, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        return add(level, monster);
    }

    public static int spawnFrostCrawler(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "spider");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Frost Crawler", ChatFormatting.AQUA, false);
        setAttribute(monster, Attributes.MOVEMENT_SPEED, 0.36D + (monsterLevel * 0.0015D));
        return add(level, monster);
    }

    /**
     * Has no overload without an instance id, so callers must always supply one, using 0 for none.
     */
    public static int spawnFrostBoss(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "ravager");
        if (boss == null) {
            return 0;
        }

        configure(boss, pos, monsterLevel, FROST_BOSS_NAME, ChatFormatting.AQUA, true);
        tagDungeonBoss(boss, instanceId);
        setAttribute(boss, Attributes.MOVEMENT_SPEED, 0.28D + (monsterLevel * 0.001D));
        // Replaces the boss armor from configure. At level 10 it is 12 + 7 = 19 instead of 14.
        setAttribute(boss, Attributes.ARMOR, 12.0D + (monsterLevel * 0.7D));
        return add(level, boss);
    }

    public static int spawnSculkThrall(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "zombie");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Sculk Thrall", ChatFormatting.DARK_AQUA, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        monster.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.CHAINMAIL_CHESTPLATE));
        return add(level, monster);
    }

    public static int spawnEchoArcher(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "stray");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Echo Archer", ChatFormatting.AQUA, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        monster.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
        return add(level, monster);
    }

    public static int spawnDeepStalker(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "enderman");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Deep Stalker", ChatFormatting.DARK_PURPLE, false);
        setAttribute(monster, Attributes.MOVEMENT_SPEED, 0.31D + (monsterLevel * 0.001D));
        return add(level, monster);
    }

    public static int spawnSculkMite(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "silverfish");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Sculk Mite", ChatFormatting.BLUE, false);
        setAttribute(monster, Attributes.MOVEMENT_SPEED, 0.34D + (monsterLevel * 0.0015D));
        return add(level, monster);
    }

    public static int spawnSculkWardenBoss(ServerLevel level, BlockPos pos, int monsterLevel) {
        // Instance 0 and a null target spawn an untagged warden that starts with no target.
        return spawnSculkWardenBoss(level, pos, monsterLevel, 0, null);
    }

    public static int spawnSculkWardenBoss(ServerLevel level, BlockPos pos, int monsterLevel, ServerPlayer target) {
        return spawnSculkWardenBoss(level, pos, monsterLevel, 0, target);
    }

    public static int spawnSculkWardenBoss(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId, ServerPlayer target) {
        // Collapses the returned entity into the 1/0 count the other spawn methods use.
        return spawnSculkWardenBossEntity(level, pos, monsterLevel, instanceId, target) != null ? 1 : 0;
    }

    public static Warden spawnSculkWardenBossEntity(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId, ServerPlayer target) {
        Mob monster = createMob(level, "warden");
        // The pattern test also fails for null, so a failed lookup and a non-warden type both
        // return null.
        if (!(monster instanceof Warden warden)) {
            return null;
        }

        configure(warden, pos, monsterLevel, SCULK_BOSS_NAME, ChatFormatting.DARK_AQUA, true);
        tagDungeonBoss(warden, instanceId);
        // Warden-specific stats replace the configure values. At level 10: health 180 + 160 = 340,
        // damage 9 + 7.5 = 16.5, armor 12 + 5.5 = 17.5.
        double maxHealth = 180.0D + (monsterLevel * 16.0D);
        double attackDamage = 9.0D + (monsterLevel * 0.75D);
        double armor = 12.0D + (monsterLevel * 0.55D);
        setAttribute(warden, Attributes.MAX_HEALTH, maxHealth);
        setAttribute(warden, Attributes.ATTACK_DAMAGE, attackDamage);
        setAttribute(warden, Attributes.ARMOR, armor);
        // The speed bonus is capped at 0.08, reached at level 100. From then on the speed stays at
        // 0.31.
        setAttribute(warden, Attributes.MOVEMENT_SPEED, 0.23D + Math.min(0.08D, monsterLevel * 0.0008D));
        // Health is refilled here because configure filled it to its own lower maximum before this
        // override.
        warden.setHealth((float) maxHealth);
        warden.setPose(Pose.STANDING);

        // Adds the entity directly instead of through add, because the caller needs the warden
        // itself and not a count.
        if (!level.addFreshEntity(warden)) {
            return null;
        }
        // Anger and target are applied only after the warden is in the world. If adding fails,
        // null is returned and no player is targeted.
        if (target != null) {
            warden.increaseAngerAt(target, 150, false);
            warden.setTarget(target);
        }
        return warden;
    }

    public static int spawnThornThrall(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "zombie");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Thorn Thrall", ChatFormatting.DARK_GREEN, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.STONE_AXE));
        monster.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        return add(level, monster);
    }

    public static int spawnMirebornArcher(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "bogged");
        // Falls back to a plain skeleton when the bogged lookup gives no Mob. The result is null
        // only if both types fail.
        if (monster == null) {
            monster = createMob(level, "skeleton");
        }
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Mireborn Archer", ChatFormatting.GREEN, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        return add(level, monster);
    }

    public static int spawnVineStalker(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "cave_spider");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Vine Stalker", ChatFormatting.DARK_GREEN, false);
        setAttribute(monster, Attributes.MOVEMENT_SPEED, 0.40D + (monsterLevel * 0.002D));
        return add(level, monster);
    }

    public static int spawnSporeWeaver(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "witch");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Spore Weaver", ChatFormatting.GREEN, false);
        return add(level, monster);
    }

    public static int spawnRootguard(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "vindicator");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Rootguard", ChatFormatting.DARK_GREEN, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        return add(level, monster);
    }

    public static int spawnVerdantBoss(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "evoker");
        if (boss == null) {
            return 0;
        }

        configure(boss, pos, monsterLevel, VERDANT_BOSS_NAME, ChatFormatting.DARK_GREEN, true);
        tagDungeonBoss(boss, instanceId);
        // Level 10 example: health 150 + 140 = 290, armor 6 + 4 = 10, speed 0.32 + 0.01 = 0.33.
        setAttribute(boss, Attributes.MAX_HEALTH, 150.0D + (monsterLevel * 14.0D));
        setAttribute(boss, Attributes.ARMOR, 6.0D + (monsterLevel * 0.4D));
        setAttribute(boss, Attributes.MOVEMENT_SPEED, 0.32D + (monsterLevel * 0.001D));
        // Uses the same expression as the max-health override, so the evoker spawns at full health
        // rather than at configure's 200.
        boss.setHealth((float) (150.0D + (monsterLevel * 14.0D)));
        return add(level, boss);
    }

    public static int spawnTideThrall(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "drowned");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Tide Thrall", ChatFormatting.BLUE, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        return add(level, monster);
    }

    public static int spawnTideLancer(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "drowned");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Tide Lancer", ChatFormatting.AQUA, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
        monster.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CHAINMAIL_HELMET));
        return add(level, monster);
    }

    public static int spawnReefSentinel(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "guardian");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Reef Sentinel", ChatFormatting.DARK_AQUA, false);
        return add(level, monster);
    }

    public static int spawnBrineHexer(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "witch");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Brine Hexer", ChatFormatting.DARK_AQUA, false);
        return add(level, monster);
    }

    public static int spawnDeepwroughtHusk(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "drowned");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Deepwrought Husk", ChatFormatting.DARK_BLUE, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        monster.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        // Replaces configure's non-boss armor of level*0.25. At level 10 that is 9.5 instead of
        // 2.5.
        setAttribute(monster, Attributes.ARMOR, 6.0D + (monsterLevel * 0.35D));
        return add(level, monster);
    }

    public static int spawnTidalBoss(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "elder_guardian");
        if (boss == null) {
            return 0;
        }

        configure(boss, pos, monsterLevel, TIDAL_BOSS_NAME, ChatFormatting.DARK_AQUA, true);
        tagDungeonBoss(boss, instanceId);
        // Level 10 example: health 170 + 150 = 320, damage 8 + 8 = 16, armor 10 + 5 = 15.
        double maxHealth = 170.0D + (monsterLevel * 15.0D);
        setAttribute(boss, Attributes.MAX_HEALTH, maxHealth);
        setAttribute(boss, Attributes.ATTACK_DAMAGE, 8.0D + (monsterLevel * 0.8D));
        setAttribute(boss, Attributes.ARMOR, 10.0D + (monsterLevel * 0.5D));
        // Refills health to the new maximum, which is above the 200 configure set at level 10.
        boss.setHealth((float) maxHealth);
        return add(level, boss);
    }

    public static int spawnNightspireSentinel(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "vindicator");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Nightspire Sentinel", ChatFormatting.GRAY, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        monster.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        return add(level, monster);
    }

    public static int spawnNightspireCrossbowman(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "pillager");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Nightspire Crossbowman", ChatFormatting.DARK_GRAY, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
        return add(level, monster);
    }

    public static int spawnGaleSentinel(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "breeze");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Gale Sentinel", ChatFormatting.WHITE, false);
        return add(level, monster);
    }

    public static int spawnBonecageArcher(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "skeleton");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Bonecage Archer", ChatFormatting.DARK_GRAY, false);
        monster.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        return add(level, monster);
    }

    public static int spawnCryptHound(ServerLevel level, BlockPos pos, int monsterLevel) {
        Mob monster = createMob(level, "husk");
        if (monster == null) {
            return 0;
        }

        configure(monster, pos, monsterLevel, "Crypt Hound", ChatFormatting.DARK_PURPLE, false);
        setAttribute(monster, Attributes.MOVEMENT_SPEED, 0.34D + (monsterLevel * 0.0015D));
        return add(level, monster);
    }

    public static int spawnIronMarshal(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "vindicator");
        if (boss == null) {
            return 0;
        }

        // Configured as a non-boss, so it gets no boss tag. Its name also ends with none of the
        // boss-name constants, so isBoss returns false for it; isSigilWarden is the check that
        // identifies it.
        configure(boss, pos, monsterLevel, "The Iron Marshal", ChatFormatting.RED, false);
        boss.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_AXE));
        boss.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        boss.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        // Must come after configure, since it overwrites the health, damage and armor that
        // configure just set.
        configureSigilWarden(boss, monsterLevel, instanceId);
        // Speed is set last and does not conflict with configureSigilWarden, which never touches
        // movement speed.
        setAttribute(boss, Attributes.MOVEMENT_SPEED, 0.36D + (monsterLevel * 0.001D));
        return add(level, boss);
    }

    public static int spawnPaleCantor(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "illusioner");
        // Falls back to an evoker when the illusioner lookup gives no Mob. The bow is still given
        // either way.
        if (boss == null) {
            boss = createMob(level, "evoker");
        }
        if (boss == null) {
            return 0;
        }

        configure(boss, pos, monsterLevel, "The Pale Cantor", ChatFormatting.LIGHT_PURPLE, false);
        boss.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        configureSigilWarden(boss, monsterLevel, instanceId);
        return add(level, boss);
    }

    public static int spawnTheGaoler(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob boss = createMob(level, "ravager");
        if (boss == null) {
            return 0;
        }

        configure(boss, pos, monsterLevel, "The Gaoler", ChatFormatting.DARK_RED, false);
        // The ravager gets the sigil-warden stats plus the castle and instance tags, but not the
        // boss tag.
        configureSigilWarden(boss, monsterLevel, instanceId);
        setAttribute(boss, Attributes.MOVEMENT_SPEED, 0.31D + (monsterLevel * 0.001D));
        return add(level, boss);
    }

    /**
     * Spawns the castle boss first and, only if that works, a skeleton-horse mount for it. The
     * result is 1 once the rider is in the world, even if the mount is never created or added.
     */
    public static int spawnNightspireSovereign(ServerLevel level, BlockPos pos, int monsterLevel, int instanceId) {
        Mob rider = createMob(level, "wither_skeleton");
        if (rider == null) {
            return 0;
        }
        configure(rider, pos, monsterLevel, CASTLE_BOSS_NAME, ChatFormatting.GOLD, true);
        tagDungeonBoss(rider, instanceId);
        rider.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.NETHERITE_SWORD));
        rider.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.GOLDEN_HELMET));
        rider.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.NETHERITE_CHESTPLATE));
        rider.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.NETHERITE_LEGGINGS));
        // Level 10 example: health 320 + 220 = 540, damage 11 + 11 = 22, armor 16 + 7 = 23.
        double maxHealth = 320.0D + (monsterLevel * 22.0D);
        setAttribute(rider, Attributes.MAX_HEALTH, maxHealth);
        setAttribute(rider, Attributes.ATTACK_DAMAGE, 11.0D + (monsterLevel * 1.1D));
        setAttribute(rider, Attributes.ARMOR, 16.0D + (monsterLevel * 0.7D));
        rider.setHealth((float) maxHealth);
        // The rider must be in the world before a mount is made. If it fails, the method stops
        // here with no mount spawned.
        if (add(level, rider) == 0) {
            return 0;
        }
        Mob mount = createMob(level, "skeleton_horse");
        if (mount != null) {
            // The mount skips configure: it gets the same centred position and persistence, but no
            // name, tags or level-scaled damage.
            mount.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
            mount.setPersistenceRequired();
            // Level 10 gives mount health 120 + 80 = 200 and armor 8 + 4 = 12; speed is fixed at
            // 0.26 for every level.
            double mountHealth = 120.0D + (monsterLevel * 8.0D);
            setAttribute(mount, Attributes.MAX_HEALTH, mountHealth);
            setAttribute(mount, Attributes.ARMOR, 8.0D + (monsterLevel * 0.4D));
            setAttribute(mount, Attributes.MOVEMENT_SPEED, 0.26D);
            mount.setHealth((float) mountHealth);
            if (level.addFreshEntity(mount)) {
                // Mounting is attempted only when the mount actually entered the world, so the
                // rider never tries to ride an entity that was refused.
                rider.startRiding(mount, true, true);
            }
        }
        return 1;
    }

    /**
     * Gives the three castle sigil bosses a shared stat block and tags. Level 10: health 120 + 110
     * = 230, damage 7 + 7.5 = 14.5, armor 9 + 5 = 14.
     */
    private static void configureSigilWarden(Mob boss, int monsterLevel, int instanceId) {
        double maxHealth = 120.0D + (monsterLevel * 11.0D);
        setAttribute(boss, Attributes.MAX_HEALTH, maxHealth);
        setAttribute(boss, Attributes.ATTACK_DAMAGE, 7.0D + (monsterLevel * 0.75D));
        setAttribute(boss, Attributes.ARMOR, 9.0D + (monsterLevel * 0.5D));
        // Health is refilled after the max-health change; otherwise the mob would keep the lower
        // non-boss health from configure.
        boss.setHealth((float) maxHealth);
        boss.addTag(CASTLE_WARDEN_TAG);
        tagDungeonBoss(boss, instanceId);
    }

    public static boolean isSigilWarden(LivingEntity entity) {
        // Checks only the tag, so a mob named like a castle boss without it does not count.
        return entity.entityTags().contains(CASTLE_WARDEN_TAG);
    }

    public static boolean isRpgMonster(LivingEntity entity) {
        Component name = entity.getCustomName();
        // True when the tag is present, or when the custom name starts with the prefix. The name
        // check also catches mobs that have the name but lack the tag.
        return entity.entityTags().contains(RPG_MONSTER_TAG)
                || (name != null && name.getString().startsWith(RPG_NAME_PREFIX));
    }

    /**
     * Checks the boss tag first. Without it, the method falls back to the custom name and returns
     * false for unnamed entities.
     */
    public static boolean isBoss(LivingEntity entity) {
        if (entity.entityTags().contains(RPG_BOSS_TAG)) {
            return true;
        }
        Component name = entity.getCustomName();
        if (name == null) {
            return false;
        }
        String text = name.getString();
        // Uses endsWith because configure puts the "Level N " prefix in front of each boss name.
        return text.endsWith(BOSS_NAME)
                || text.endsWith(EMBER_BOSS_NAME)
                || text.endsWith(FROST_BOSS_NAME)
                || text.endsWith(SCULK_BOSS_NAME)
                || text.endsWith(VERDANT_BOSS_NAME)
                || text.endsWith(TIDAL_BOSS_NAME)
                || text.endsWith(CASTLE_BOSS_NAME);
    }

    /**
     * Parses N out of a "Level N ..." custom name. Unnamed, wrongly formatted or unparsable names
     * all give 1.
     */
    public static int readMonsterLevel(LivingEntity entity) {
        Component name = entity.getCustomName();
        if (name == null) {
            return 1;
        }

        String text = name.getString();
        // For "Level 12 Fallen" the start is 6 and the first space from there is at 8, so the
        // substring is "12" and the result is 12.
        int start = RPG_NAME_PREFIX.length();
        // Computed before the prefix check. indexOf returns -1 when no space follows, and that
        // also leads to 1.
        int end = text.indexOf(' ', start);
        if (!text.startsWith(RPG_NAME_PREFIX) || end < 0) {
            return 1;
        }

        try {
            // Levels below 1 are raised: "Level 0 X" and "Level -3 X" both give 1.
            return Math.max(1, Integer.parseInt(text.substring(start, end)));
        } catch (NumberFormatException exception) {
            return 1;
        }
    }

    /**
     * Returns the id from the first instance tag found in the entity's tag set, or -1 if there is
     * none.
     */
    public static int readDungeonInstanceId(LivingEntity entity) {
        for (String tag : entity.entityTags()) {
            if (!tag.startsWith(DUNGEON_INSTANCE_TAG_PREFIX)) {
                continue;
            }
            try {
                // The digits after the prefix are parsed. tagDungeonBoss writes only positive ids,
                // so anything it wrote parses back as the same positive number.
                return Integer.parseInt(tag.substring(DUNGEON_INSTANCE_TAG_PREFIX.length()));
            } catch (NumberFormatException exception) {
                // A malformed instance tag gives -1 right away, without looking at any other tags.
                return -1;
            }
        }
        return -1;
    }

    /**
     * Resolves a path in the "minecraft" namespace to an entity type and creates an instance not
     * yet in the world. Returns null when the lookup gives null or the entity is not a Mob.
     */
    private static Mob createMob(ServerLevel level, String path) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        if (type == null) {
            return null;
        }

        // Created with the command spawn reason and not added to the level; each caller decides
        // when to add it.
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        return entity instanceof Mob mob ? mob : null;
    }

    /**
     * Applies the shared levelled setup. Bosses use higher base values and steeper growth than
     * ordinary mobs.
     */
    private static void configure(Mob monster, BlockPos pos, int monsterLevel, String monsterName, ChatFormatting color,
            boolean boss) {
        // Adding 0.5 to x and z centres the mob on the block. For example, block (10, 64, -3)
        // becomes (10.5, 64, -2.5).
        monster.setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);

        double health = boss ? 80.0D + (monsterLevel * 12.0D) : 18.0D + (monsterLevel * 4.0D);
        double damage = boss ? 7.0D + (monsterLevel * 0.9D) : 3.0D + (monsterLevel * 0.45D);
        // Non-boss armor is pure growth with no base, so level 4 gives 1.0 armor and level 0 gives
        // none.
        double armor = boss ? 8.0D + (monsterLevel * 0.6D) : monsterLevel * 0.25D;

        setAttribute(monster, Attributes.MAX_HEALTH, health);
        setAttribute(monster, Attributes.ATTACK_DAMAGE, damage);
        setAttribute(monster, Attributes.ARMOR, armor);
        // Set after the max-health change, so the mob starts at the new full value.
        monster.setHealth((float) health);
        // Builds names such as "Level 5 Fallen". The number sits between the prefix and the first
        // following space, which is the format readMonsterLevel parses.
        monster.setCustomName(Component.literal(RPG_NAME_PREFIX + monsterLevel + " " + monsterName).withStyle(color));
        monster.setCustomNameVisible(true);
        monster.addTag(RPG_MONSTER_TAG);
        if (boss) {
            monster.addTag(RPG_BOSS_TAG);
        }
        // Persistence keeps the mob from despawning naturally when players move away.
        monster.setPersistenceRequired();
    }

    private static void tagDungeonBoss(LivingEntity boss, int instanceId) {
        // Ids of 0 or below add no tag. That is why the overloads that pass 0 spawn bosses with no
        // instance.
        if (instanceId > 0) {
            boss.addTag(DUNGEON_INSTANCE_TAG_PREFIX + instanceId);
        }
    }

    /**
     * Sets an attribute's base value only if the entity has that attribute. Entity types without
     * it, such as some without attack damage, are silently left unchanged.
     */
    private static void setAttribute(LivingEntity entity, Holder<Attribute> attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /**
     * Gives 1 when the level accepts the entity and 0 when it refuses it, which is the count each
     * spawn method returns.
     */
    private static int add(ServerLevel level, LivingEntity entity) {
        return level.addFreshEntity(entity) ? 1 : 0;
    }
}
