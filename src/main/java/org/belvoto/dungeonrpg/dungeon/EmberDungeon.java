/*
 * Carves a fixed five-room fire-themed dungeon into the world around an origin, fills it with
 * chests and monsters, and reports what it made. create fixes each room centre as an offset from
 * origin and builds every room box. It then cuts corridors whose end slices land on room wall
 * rows, so each corridor opens its own doorway, and then overwrites floor patches with decoration.
 * The salvage station, chests and monsters come only after all of that, and the successful
 * placements are counted into the returned DungeonBuildResult. All geometry is relative to origin
 * except corridor lighting, which uses absolute coordinates.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

/**
 * Stateless builder with static entry points only; every call writes blocks straight into the
 * given level.
 */
public final class EmberDungeon {

    public static final String DISPLAY_NAME = "Ember Sanctum";

    /**
     * Open air spans y offsets 0 to 7 and the ceiling sits at 8, so with the floor at -1 a room is
     * ten layers tall.
     */
    private static final int ROOM_HEIGHT = 8;
    /**
     * A corridor is five blocks across: offsets -2 and +2 are wall, and the three between are
     * open.
     */
    private static final int CORRIDOR_HALF_WIDTH = 2;
    /**
     * Corridors are shorter than rooms, so where one meets a room wall, the wall blocks above the
     * corridor ceiling stay in place. The result is a doorway 3 wide and 5 tall.
     */
    private static final int CORRIDOR_HEIGHT = 5;

    /**
     * Half sizes count the wall ring, so 8 gives a 17 by 17 footprint with a 15 by 15 open floor.
     */
    private static final int ENTRANCE_HALF_SIZE = 8;
    private static final int CENTRAL_HALF_SIZE = 12;
    private static final int SIDE_HALF_SIZE = 10;
    private static final int BOSS_HALF_SIZE = 15;

    private EmberDungeon() {
    }

    /**
     * Delegates with instance id 0.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        return create(level, origin, monsterLevel, 0);
    }

    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        BlockPos entranceCore = origin;
        BlockPos centralCore = origin.offset(0, 0, 40);
        BlockPos leftCore = origin.offset(-38, 0, 40);
        BlockPos rightCore = origin.offset(38, 0, 40);
        BlockPos bossCore = origin.offset(0, 0, 88);

        // Every room is built before any corridor because buildRoom writes wall blocks over its
        // whole border and would reseal a doorway cut earlier.
        buildRoom(level, entranceCore, ENTRANCE_HALF_SIZE, ENTRANCE_HALF_SIZE);

        buildRoom(level, centralCore, CENTRAL_HALF_SIZE, CENTRAL_HALF_SIZE);
        buildRoom(level, leftCore, SIDE_HALF_SIZE, SIDE_HALF_SIZE);
        buildRoom(level, rightCore, SIDE_HALF_SIZE, SIDE_HALF_SIZE);

        buildRoom(level, bossCore, BOSS_HALF_SIZE, BOSS_HALF_SIZE);

        // Entrance spans z -8..8 and the central room spans 28..52, so this runs z 8 through 28
        // inclusive. Both end slices fall on wall rows and replace their middle three blocks with
        // air.
        buildZCorridor(
                level,
                entranceCore.getX(),
                entranceCore.getZ() + ENTRANCE_HALF_SIZE,
                centralCore.getZ() - CENTRAL_HALF_SIZE,
                origin.getY()
        );

        // Runs along the central room's centre line, from the left room's wall at x -28 to the
        // central wall at x -12.
        buildXCorridor(
                level,
                centralCore.getZ(),
                leftCore.getX() + SIDE_HALF_SIZE,
                centralCore.getX() - CENTRAL_HALF_SIZE,
                origin.getY()
        );

        buildXCorridor(
                level,
                centralCore.getZ(),
                centralCore.getX() + CENTRAL_HALF_SIZE,
                rightCore.getX() - SIDE_HALF_SIZE,
                origin.getY()
        );

        // Joins the central far wall at z 52 to the boss near wall at z 73.
        buildZCorridor(
                level,
                centralCore.getX(),
                centralCore.getZ() + CENTRAL_HALF_SIZE,
                bossCore.getZ() - BOSS_HALF_SIZE,
                origin.getY()
        );

        // Decoration runs after corridors and writes floor blocks directly, replacing the floor
        // that buildRoom laid at those spots.
        decorateEntrance(level, entranceCore);
        decorateCentralRoom(level, centralCore);
        decorateBossRoom(level, bossCore);

        // Boss interior spans offsets -14 to 14, so the station sits inside the room.
        DungeonSalvageStation.place(level, bossCore.offset(-11, 0, -8));

        // Each chest call adds 1 only when it reports success, so this ends between 0 and 4.
        int chestsGenerated = 0;

        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                centralCore,
                CENTRAL_HALF_SIZE,
                CENTRAL_HALF_SIZE,
                monsterLevel + 1,
                DungeonMaterialType.EMBER
        ) ? 1 : 0;

        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                leftCore,
                SIDE_HALF_SIZE,
                SIDE_HALF_SIZE,
                monsterLevel + 1,
                DungeonMaterialType.EMBER
        ) ? 1 : 0;

        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                rightCore,
                SIDE_HALF_SIZE,
                SIDE_HALF_SIZE,
                monsterLevel + 2,
                DungeonMaterialType.EMBER
        ) ? 1 : 0;

        // Lies at z offset 77 from origin, between the boss room's corridor wall at 73 and its
        // centre. Its loot level of +4 is above every normal chest here.
        chestsGenerated += DungeonChestGenerator.placeBossChest(
                level,
                bossCore.offset(0, 0, -11),
                monsterLevel + 4,
                DungeonMaterialType.EMBER
        ) ? 1 : 0;

        // Sums what each of the 14 spawn calls returns, so the total reflects the spawner's
        // reports rather than the call count.
        int monstersSpawned = 0;

        monstersSpawned += DemoMonsterSpawner.spawnAshenRaider(level, centralCore.offset(-6, 0, -5), monsterLevel);
        monstersSpawned += DemoMonsterSpawner.spawnAshenRaider(level, centralCore.offset(6, 0, -5), monsterLevel);
        monstersSpawned += DemoMonsterSpawner.spawnCinderArcher(level, centralCore.offset(0, 0, 6), monsterLevel + 1);

        monstersSpawned += DemoMonsterSpawner.spawnAshenRaider(level, leftCore.offset(-4, 0, -4), monsterLevel + 1);
        monstersSpawned += DemoMonsterSpawner.spawnCinderArcher(level, leftCore.offset(5, 0, 4), monsterLevel + 1);
        monstersSpawned += DemoMonsterSpawner.spawnFlameCaller(level, leftCore.offset(0, 0, 0), monsterLevel + 2);

        monstersSpawned += DemoMonsterSpawner.spawnCinderArcher(level, rightCore.offset(-5, 0, 4), monsterLevel + 2);
        monstersSpawned += DemoMonsterSpawner.spawnAshenRaider(level, rightCore.offset(5, 0, -4), monsterLevel + 2);
        monstersSpawned += DemoMonsterSpawner.spawnFlameCaller(level, rightCore.offset(0, 0, 1), monsterLevel + 2);

        monstersSpawned += DemoMonsterSpawner.spawnAshenRaider(level, bossCore.offset(-8, 0, -4), monsterLevel + 3);
        monstersSpawned += DemoMonsterSpawner.spawnAshenRaider(level, bossCore.offset(8, 0, -4), monsterLevel + 3);
        monstersSpawned += DemoMonsterSpawner.spawnFlameCaller(level, bossCore.offset(-7, 0, 6), monsterLevel + 3);
        monstersSpawned += DemoMonsterSpawner.spawnFlameCaller(level, bossCore.offset(7, 0, 6), monsterLevel + 3);

        // The boss stands four blocks past the room centre; its anchor and level are both handed
        // back in the result.
        BlockPos bossAnchor = bossCore.offset(0, 0, 4);
        int bossLevel = monsterLevel + 5;

        monstersSpawned += DemoMonsterSpawner.spawnEmberBoss(level, bossAnchor, bossLevel, instanceId);

        // The portal anchor is in the floor layer five blocks behind the entrance core, and the
        // spawn point is three ahead. Both are clear of the magma strip at z 0.
        BlockPos portalAnchor = entranceCore.offset(0, -1, -5);
        BlockPos spawnPoint = entranceCore.offset(0, 0, 3);

        return new DungeonBuildResult(
                spawnPoint,
                portalAnchor,
                bossCore,
                bossAnchor,
                bossLevel,
                false,
                monstersSpawned,
                chestsGenerated
        );
    }

    /**
     * Fills every column of a (2·halfX+1) by (2·halfZ+1) box, for example 289 columns at half size
     * 8. Border columns get wall for all eight layers and the rest get air, so anything already
     * inside is cleared.
     */
    private static void buildRoom(ServerLevel level, BlockPos core, int halfX, int halfZ) {
        BlockState floor = Blocks.NETHER_BRICKS.defaultBlockState();
        BlockState wall = Blocks.RED_NETHER_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.POLISHED_BASALT.defaultBlockState();
        BlockState light = Blocks.SHROOMLIGHT.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                DungeonStructureSafety.placeProtectedFloor(level, core.offset(x, -1, z), floor);

                // A column is wall when either offset reaches the half size; corners satisfy both
                // but are written once.
                boolean isWall = Math.abs(x) == halfX || Math.abs(z) == halfZ;

                for (int y = 0; y < ROOM_HEIGHT; y++) {
                    level.setBlockAndUpdate(core.offset(x, y, z), isWall ? wall : air);
                }

                // Offsets -12, -6, 0, 6, 12 at half size 12 give a 5 by 5 grid of 25 lights, and
                // the outer row and column sit above the wall ring. The centre is always lit.
                BlockState ceilingBlock = isRoomLight(x, z) ? light : ceiling;
                level.setBlockAndUpdate(core.offset(x, ROOM_HEIGHT, z), ceilingBlock);
            }
        }
    }

    /**
     * Endpoints may come in either order, and the loop includes both, so equal endpoints still
     * build one slice.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int y) {
        int min = Math.min(startZ, endZ);
        int max = Math.max(startZ, endZ);

        for (int z = min; z <= max; z++) {
            buildCorridorSlice(level, centerX, y, z, true);
        }
    }

    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int y) {
        int min = Math.min(startX, endX);
        int max = Math.max(startX, endX);

        for (int x = min; x <= max; x++) {
            buildCorridorSlice(level, x, y, centerZ, false);
        }
    }

    /**
     * Writes one cross-section. fixed is the corridor's centre coordinate across its width, moving
     * is its position along its length, and alongZ picks which axis receives the side offset.
     */
    private static void buildCorridorSlice(
            ServerLevel level,
            int fixed,
            int y,
            int moving,
            boolean alongZ
    ) {
        BlockState floor = Blocks.NETHER_BRICKS.defaultBlockState();
        BlockState wall = Blocks.CHISELED_NETHER_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.POLISHED_BASALT.defaultBlockState();
        BlockState light = Blocks.SHROOMLIGHT.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int side = -CORRIDOR_HALF_WIDTH; side <= CORRIDOR_HALF_WIDTH; side++) {
            int x = alongZ ? fixed + side : fixed;
            int z = alongZ ? moving : moving + side;

            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, y - 1, z), floor);

            boolean isEdge = Math.abs(side) == CORRIDOR_HALF_WIDTH;

            for (int offset = 0; offset < CORRIDOR_HEIGHT; offset++) {
                level.setBlockAndUpdate(new BlockPos(x, y + offset, z), isEdge ? wall : air);
            }

            // Only the middle lane can hold a light, and the test uses absolute x+z. Lights stay 6
            // apart along a straight corridor, but where they fall shifts with origin: with origin
            // at 0,0 the first corridor lights z 12, 18 and 24.
            BlockState ceilingBlock = side == 0 && Math.floorMod(x + z, 6) == 0 ? light : ceiling;
            level.setBlockAndUpdate(new BlockPos(x, y + CORRIDOR_HEIGHT, z), ceilingBlock);
        }
    }

    private static void decorateEntrance(ServerLevel level, BlockPos core) {
        for (int x = -3; x <= 3; x++) {
            // Seven magma blocks across the entrance floor at z offset 0.
            level.setBlockAndUpdate(core.offset(x, -1, 0), Blocks.MAGMA_BLOCK.defaultBlockState());
        }
    }

    private static void decorateCentralRoom(ServerLevel level, BlockPos core) {
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // Only the ring where an offset equals 5 changes: 11×11 minus 9×9 leaves 40
                // blackstone blocks.
                if (Math.abs(x) == 5 || Math.abs(z) == 5) {
                    level.setBlockAndUpdate(core.offset(x, -1, z), Blocks.BLACKSTONE.defaultBlockState());
                }
            }
        }
    }

    private static void decorateBossRoom(ServerLevel level, BlockPos core) {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                // Ring at offset 6: 13×13 minus 11×11 gives 48 magma blocks.
                boolean border = Math.abs(x) == 6 || Math.abs(z) == 6;

                if (border) {
                    level.setBlockAndUpdate(core.offset(x, -1, z), Blocks.MAGMA_BLOCK.defaultBlockState());
                }
            }
        }

        // The centre lies inside the ring, so this single block is set separately.
        level.setBlockAndUpdate(core.offset(0, -1, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
    }

    /**
     * True when both offsets are multiples of 6, which anchors the grid on the room core.
     */
    private static boolean isRoomLight(int x, int z) {
        return Math.floorMod(x, 6) == 0 && Math.floorMod(z, 6) == 0;
    }
}
