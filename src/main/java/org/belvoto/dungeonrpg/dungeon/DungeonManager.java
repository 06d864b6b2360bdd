/*
 * Opens a new dungeon instance for a player standing in the Overworld. It asks
 * DungeonInstanceManager whether a new dungeon may start, then finds a clear portal spot near the
 * player, and returns a failure message if any of these checks fails. Once all checks pass, it
 * allocates an instance id and maps that id to a grid slot far out in the world. It then picks a
 * dungeon type by a weighted roll that depends on monster level, builds the dungeon there and
 * registers the finished instance.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DungeonManager {
    /**
     * Instance origins form a grid that starts at (500000, 96, 500000), with slots 512 blocks
     * apart and 64 slots to a row.
     */
    private static final int INSTANCE_REGION_X = 500_000;
    private static final int INSTANCE_REGION_Z = 500_000;
    private static final int INSTANCE_Y = 96;
    private static final int INSTANCE_SPACING = 512;
    private static final int INSTANCES_PER_ROW = 64;
    /**
     * Minimum monster levels at which each type joins the draw pool; Hollow and Ember are in the
     * pool at every level.
     */
    private static final int VERDANT_MINIMUM_LEVEL = 3;
    private static final int FROSTBOUND_MINIMUM_LEVEL = 5;
    private static final int SUNKEN_MINIMUM_LEVEL = 8;
    private static final int ECHOING_DEPTHS_MINIMUM_LEVEL = 10;
    private static final int CASTLE_MINIMUM_LEVEL = 20;

    private DungeonManager() {
    }

    public static DungeonInstanceResult createPortalDungeon(ServerLevel level, ServerPlayer player, int monsterLevel) {
        // Compares by identity against the server's own Overworld level object.
        if (level != level.getServer().getLevel(ServerLevel.OVERWORLD)) {
            return DungeonInstanceResult.failure("Dungeon gateways can currently only be opened in the Overworld.");
        }

        String blockedReason = DungeonInstanceManager.prepareForNewDungeon(level, player);
        if (blockedReason != null) {
            return DungeonInstanceResult.failure(blockedReason);
        }

        BlockPos entrancePortalBase = DungeonPortalManager.findSafeEntrancePortalBase(level, player.blockPosition());
        if (entrancePortalBase == null) {
            return DungeonInstanceResult.failure("No clear portal area was found nearby. Move to a flat open area and try again.");
        }

        // Reached only after all three checks above have passed, so a refused request never gets
        // to the replacement step.
        DungeonInstanceManager.replacePreviousEmptyDungeon(level, player);
        int instanceId = DungeonInstanceManager.allocateInstanceId(level.getServer());
        // Three blocks toward -Z from the portal base, the same spot that isSafePortalArea already
        // checked for headroom and a floor.
        BlockPos returnPosition = entrancePortalBase.offset(0, 0, -3);
        BlockPos dungeonOrigin = dungeonOriginFor(instanceId);
        // Choosing a dungeon also builds it in the world at dungeonOrigin, so the build happens
        // before the instance is registered.
        DungeonChoice choice = chooseDungeon(level, dungeonOrigin, monsterLevel, instanceId);

        DungeonInstanceManager.registerInstance(
            level,
            instanceId,
            player.getUUID(),
            choice.name(),
            entrancePortalBase,
            returnPosition,
            dungeonOrigin,
            choice.result()
        );

        return DungeonInstanceResult.success(
            instanceId,
            choice.name(),
            entrancePortalBase,
            dungeonOrigin,
            choice.result().monsterCount(),
            choice.result().chestCount()
        );
    }

    /**
     * Weights shift as tiers unlock, so older dungeons get rarer. At level 5 the weights are
     * Hollow 33, Ember 33, Verdant 33 and Frost 25, for a total of 124. From level 8 up, the
     * pool's total is 100. Below level 3 only Hollow and Ember remain, at 33 each.
     */
    private static DungeonChoice chooseDungeon(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        final boolean verdantUnlocked = monsterLevel >= VERDANT_MINIMUM_LEVEL;
        final boolean frostUnlocked = monsterLevel >= FROSTBOUND_MINIMUM_LEVEL;
        final boolean sunkenUnlocked = monsterLevel >= SUNKEN_MINIMUM_LEVEL;
        final boolean echoUnlocked = monsterLevel >= ECHOING_DEPTHS_MINIMUM_LEVEL;
        final boolean castleUnlocked = monsterLevel >= CASTLE_MINIMUM_LEVEL;

        List<WeightedDungeon> pool = new ArrayList<>();
        pool.add(new WeightedDungeon(
            DemoDungeon.DISPLAY_NAME,
            castleUnlocked ? 10 : echoUnlocked ? 13 : sunkenUnlocked ? 19 : 33,
            DungeonKind.HOLLOW
        ));
        pool.add(new WeightedDungeon(
            EmberDungeon.DISPLAY_NAME,
            castleUnlocked ? 10 : echoUnlocked ? 14 : sunkenUnlocked ? 19 : 33,
            DungeonKind.EMBER
        ));

        if (verdantUnlocked) {
            pool.add(new WeightedDungeon(
                VerdantOssuaryDungeon.DISPLAY_NAME,
                castleUnlocked ? 11 : echoUnlocked ? 14 : sunkenUnlocked ? 20 : 33,
                DungeonKind.VERDANT
            ));
        }
        if (frostUnlocked) {
            pool.add(new WeightedDungeon(
                FrostboundDungeon.DISPLAY_NAME,
                castleUnlocked ? 13 : echoUnlocked ? 16 : sunkenUnlocked ? 20 : 25,
                DungeonKind.FROST
            ));
        }
        if (sunkenUnlocked) {
            pool.add(new WeightedDungeon(
                SunkenReliquaryDungeon.DISPLAY_NAME,
                castleUnlocked ? 16 : echoUnlocked ? 19 : 22,
                DungeonKind.SUNKEN
            ));
        }
        if (echoUnlocked) {
            pool.add(new WeightedDungeon(EchoingDepthsDungeon.DISPLAY_NAME, castleUnlocked ? 20 : 24, DungeonKind.ECHO));
        }
        if (castleUnlocked) {
            pool.add(new WeightedDungeon(CastleNightspireDungeon.DISPLAY_NAME, 20, DungeonKind.CASTLE));
        }

        int totalWeight = 0;
        for (WeightedDungeon entry : pool) {
            totalWeight += entry.weight();
        }

        // The roll runs from 0 to total minus 1, and Math.max keeps nextInt from getting a zero
        // bound. At level 5, with a total of 124 and a roll of 70, the steps are 70-33=37, then
        // 37-33=4, then 4-33=-29, so Verdant is chosen.
        int roll = level.getRandom().nextInt(Math.max(1, totalWeight));
        // This fallback is replaced inside the loop whenever the roll goes negative, which happens
        // for any roll below the summed weights.
        WeightedDungeon selected = pool.get(pool.size() - 1);
        for (WeightedDungeon entry : pool) {
            roll -= entry.weight();
            if (roll < 0) {
                selected = entry;
                break;
            }
        }

        return new DungeonChoice(selected.name(), build(selected.kind(), level, origin, monsterLevel, instanceId));
    }

    /**
     * The switch covers every DungeonKind value, so adding a kind without a case here fails to
     * compile.
     */
    private static DungeonBuildResult build(DungeonKind kind, ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        return switch (kind) {
            case HOLLOW -> DemoDungeon.create(level, origin, monsterLevel, instanceId);
            case EMBER -> EmberDungeon.create(level, origin, monsterLevel, instanceId);
            case VERDANT -> VerdantOssuaryDungeon.create(level, origin, monsterLevel, instanceId);
            case FROST -> FrostboundDungeon.create(level, origin, monsterLevel, instanceId);
            case SUNKEN -> SunkenReliquaryDungeon.create(level, origin, monsterLevel, instanceId);
            case ECHO -> EchoingDepthsDungeon.create(level, origin, monsterLevel, instanceId);
            case CASTLE -> CastleNightspireDungeon.create(level, origin, monsterLevel, instanceId);
        };
    }

    /**
     * Ids count from 1, and ids of 0 or less clamp to slot 0. For example, id 1 gives (500000, 96,
     * 500000), and id 66 gives slot 65, column 1, row 1, which is (500512, 96, 500512).
     */
    private static BlockPos dungeonOriginFor(int instanceId) {
        int slot = Math.max(0, instanceId - 1);
        int column = Math.floorMod(slot, INSTANCES_PER_ROW);
        int row = Math.floorDiv(slot, INSTANCES_PER_ROW);
        return new BlockPos(
            INSTANCE_REGION_X + column * INSTANCE_SPACING,
            INSTANCE_Y,
            INSTANCE_REGION_Z + row * INSTANCE_SPACING
        );
    }

    private enum DungeonKind {
        HOLLOW,
        EMBER,
        VERDANT,
        FROST,
        SUNKEN,
        ECHO,
        CASTLE
    }

    /**
     * One entry in the draw pool, pairing a display name and a relative weight with the builder to
     * call.
     */
    private record WeightedDungeon(String name, int weight, DungeonKind kind) {
    }

    /**
     * The chosen display name together with the result of building that dungeon.
     */
    private record DungeonChoice(String name, DungeonBuildResult result) {
    }
}
