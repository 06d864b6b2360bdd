/*
 * Builds a six-room ice-themed dungeon: entrance, hall and central room in a straight line, two
 * side rooms branching off the central room, and a boss room beyond. create places every room box
 * first and then cuts corridors whose ends sit on room wall rows, which opens the doorways. Next
 * it adds floor inlays and ice spires, and only then places the salvage station, five chests and
 * the monsters. Successful placements are counted, and together with the spawn point, portal
 * anchor and boss data they form the DungeonBuildResult.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

/**
 * Static-only builder that writes blocks directly into the level it is given.
 */
public final class FrostboundDungeon {

    public static final String DISPLAY_NAME = "Frostbound Bastion";

    /**
     * Room air fills y offsets 0..7, the ceiling is at 8, and the floor is at -1.
     */
    private static final int ROOM_HEIGHT = 8;
    private static final int CORRIDOR_HALF_WIDTH = 2;
    /**
     * Five-tall corridor openings below eight-tall rooms leave wall blocks above each doorway.
     */
    private static final int CORRIDOR_HEIGHT = 5;

    private static final int ENTRANCE_HALF_SIZE = 8;
    /**
     * The hall's footprint is 21 by 21, with open floor from offset -9 to 9.
     */
    private static final int HALL_HALF_SIZE = 10;
    private static final int CENTRAL_HALF_SIZE = 12;
    private static final int SIDE_HALF_SIZE = 10;
    private static final int BOSS_HALF_SIZE = 15;

    private FrostboundDungeon() {
    }

    /**
     * Delegates with instance id 0.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        return create(level, origin, monsterLevel, 0);
    }

    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        BlockPos entranceCore = origin;
        // Centres along z are 0, 38, 76 and 116, and the side rooms sit 38 blocks to either side
        // of the central room.
        BlockPos hallCore = origin.offset(0, 0, 38);
        BlockPos centralCore = origin.offset(0, 0, 76);
        BlockPos leftCore = origin.offset(-38, 0, 76);
        BlockPos rightCore = origin.offset(38, 0, 76);
        BlockPos bossCore = origin.offset(0, 0, 116);

        // Rooms go first; a room built after a corridor would rewrite its wall row and close the
        // doorway.
        buildRoom(level, entranceCore, ENTRANCE_HALF_SIZE, ENTRANCE_HALF_SIZE);

        buildRoom(level, hallCore, HALL_HALF_SIZE, HALL_HALF_SIZE);
        buildRoom(level, centralCore, CENTRAL_HALF_SIZE, CENTRAL_HALF_SIZE);
        buildRoom(level, leftCore, SIDE_HALF_SIZE, SIDE_HALF_SIZE);
        buildRoom(level, rightCore, SIDE_HALF_SIZE, SIDE_HALF_SIZE);

        buildRoom(level, bossCore, BOSS_HALF_SIZE, BOSS_HALF_SIZE);

        // Entrance wall row z 8 to hall near wall z 28 (hall spans 28..48), both ends included.
        buildZCorridor(
                level,
                entranceCore.getX(),
                entranceCore.getZ() + ENTRANCE_HALF_SIZE,
                hallCore.getZ() - HALL_HALF_SIZE,
                origin.getY()
        );

        // Hall far wall z 48 to central near wall z 64 (central spans 64..88), 17 slices.
        buildZCorridor(
                level,
                hallCore.getX(),
                hallCore.getZ() + HALL_HALF_SIZE,
                centralCore.getZ() - CENTRAL_HALF_SIZE,
                origin.getY()
        );

        // Runs along z 76 from the left room's wall at x -28 to the central wall at x -12.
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

        // Central far wall z 88 to boss near wall z 101 (boss spans 101..131), 14 slices.
        buildZCorridor(
                level,
                centralCore.getX(),
                centralCore.getZ() + CENTRAL_HALF_SIZE,
                bossCore.getZ() - BOSS_HALF_SIZE,
                origin.getY()
        );

        // Decoration follows the corridors, so its floor inlays replace the laid floor and its
        // spires stand inside finished rooms.
        decorateEntrance(level, entranceCore);
        decorateFrozenHall(level, hallCore);
        decorateSideRoom(level, leftCore);
        decorateSideRoom(level, rightCore);
        decorateBossRoom(level, bossCore);

        // Offset (-11, 9) is within the boss interior of -14..14, next to the spire at (-10, 8).
        DungeonSalvageStation.place(level, bossCore.offset(-11, 0, 9));

        // Counts only chests whose placement call returned true, so the result ranges from 0 to 5.
        int chestsGenerated = 0;

        // The hall chest uses the base level, the lowest here; side chests use +2 and the boss
        // chest uses +5.
        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                hallCore,
                HALL_HALF_SIZE,
                HALL_HALF_SIZE,
                monsterLevel,
                DungeonMaterialType.FROST
        ) ? 1 : 0;

        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                centralCore,
                CENTRAL_HALF_SIZE,
                CENTRAL_HALF_SIZE,
                monsterLevel + 1,
                DungeonMaterialType.FROST
        ) ? 1 : 0;

        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                leftCore,
                SIDE_HALF_SIZE,
                SIDE_HALF_SIZE,
                monsterLevel + 2,
                DungeonMaterialType.FROST
        ) ? 1 : 0;

        chestsGenerated += DungeonChestGenerator.tryPlaceNormalChest(
                level,
                rightCore,
                SIDE_HALF_SIZE,
                SIDE_HALF_SIZE,
                monsterLevel + 2,
                DungeonMaterialType.FROST
        ) ? 1 : 0;

        // Centre minus 11 on z puts it at z 105, between the boss room's corridor wall at 101 and
        // its centre.
        chestsGenerated += DungeonChestGenerator.placeBossChest(
                level,
                bossCore.offset(0, 0, -11),
                monsterLevel + 5,
                DungeonMaterialType.FROST
        ) ? 1 : 0;

        // Adds up the return values of 18 spawn calls: 3 in the hall, 4 central, 3 in each side
        // room, 4 boss guards and the boss.
        int monstersSpawned = 0;

        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, hallCore.offset(-5, 0, -4), monsterLevel);
        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, hallCore.offset(5, 0, -4), monsterLevel);
        monstersSpawned += DemoMonsterSpawner.spawnIceArcher(level, hallCore.offset(0, 0, 5), monsterLevel + 1);

        monstersSpawned += DemoMonsterSpawner.spawnFrostCrawler(level, centralCore.offset(-7, 0, -5), monsterLevel + 1);
        monstersSpawned += DemoMonsterSpawner.spawnFrostCrawler(level, centralCore.offset(7, 0, -5), monsterLevel + 1);
        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, centralCore.offset(-5, 0, 6), monsterLevel + 1);
        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, centralCore.offset(5, 0, 6), monsterLevel + 1);

        monstersSpawned += DemoMonsterSpawner.spawnIceArcher(level, leftCore.offset(-5, 0, -4), monsterLevel + 2);
        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, leftCore.offset(5, 0, 4), monsterLevel + 2);
        // Each side room's crawler stands at the room centre, over the blue ice strip that
        // decorateSideRoom lays at z 0.
        monstersSpawned += DemoMonsterSpawner.spawnFrostCrawler(level, leftCore.offset(0, 0, 0), monsterLevel + 2);

        monstersSpawned += DemoMonsterSpawner.spawnIceArcher(level, rightCore.offset(5, 0, -4), monsterLevel + 2);
        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, rightCore.offset(-5, 0, 4), monsterLevel + 2);
        monstersSpawned += DemoMonsterSpawner.spawnFrostCrawler(level, rightCore.offset(0, 0, 0), monsterLevel + 2);

        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, bossCore.offset(-8, 0, -5), monsterLevel + 3);
        monstersSpawned += DemoMonsterSpawner.spawnFrozenThrall(level, bossCore.offset(8, 0, -5), monsterLevel + 3);
        monstersSpawned += DemoMonsterSpawner.spawnIceArcher(level, bossCore.offset(-7, 0, 6), monsterLevel + 3);
        monstersSpawned += DemoMonsterSpawner.spawnIceArcher(level, bossCore.offset(7, 0, 6), monsterLevel + 3);

        // Four blocks past the boss room centre; the boss level equals the boss chest's level.
        BlockPos bossAnchor = bossCore.offset(0, 0, 4);
        int bossLevel = monsterLevel + 5;

        monstersSpawned += DemoMonsterSpawner.spawnFrostBoss(level, bossAnchor, bossLevel, instanceId);

        // The portal anchor lies in the floor layer at z -5, outside the blue ice cross. The spawn
        // point at z 3 stands right above the cross's end block.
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
     * Sets every column of the box: floor below, wall or air for eight layers depending on whether
     * the column is on the border, and a ceiling block on top. A half size of 10 means 441
     * columns.
     */
    private static void buildRoom(ServerLevel level, BlockPos core, int halfX, int halfZ) {
        BlockState floor = Blocks.POLISHED_DIORITE.defaultBlockState();
        BlockState wall = Blocks.PACKED_ICE.defaultBlockState();
        BlockState ceiling = Blocks.SNOW_BLOCK.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfX; x <= halfX; x++) {
            for (int z = -halfZ; z <= halfZ; z++) {
                DungeonStructureSafety.placeProtectedFloor(level, core.offset(x, -1, z), floor);

                // Border test: either offset equal to its half size.
                boolean isWall = Math.abs(x) == halfX || Math.abs(z) == halfZ;

                for (int y = 0; y < ROOM_HEIGHT; y++) {
                    level.setBlockAndUpdate(core.offset(x, y, z), isWall ? wall : air);
                }

                // Lights go at offsets that are multiples of 6 on both axes, so the room centre
                // always has one.
                BlockState ceilingBlock = isRoomLight(x, z) ? light : ceiling;
                level.setBlockAndUpdate(core.offset(x, ROOM_HEIGHT, z), ceilingBlock);
            }
        }
    }

    /**
     * Sorting the endpoints makes the loop inclusive and independent of argument order.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int y) {
        int min = Math.min(startZ, endZ);
        int max = Math.max(startZ, endZ);

        for (int z = min; z <= max; z++) {
            buildCorridorSlice(level, centerX, y, z, true);
        }
    }

    /**
     * Same inclusive, order-free range for corridors that run along x.
     */
    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int y) {
        int min = Math.min(startX, endX);
        int max = Math.max(startX, endX);

        for (int x = min; x <= max; x++) {
            buildCorridorSlice(level, x, y, centerZ, false);
        }
    }

    /**
     * Builds one five-wide cross-section: fixed is the centre across the corridor, moving is the
     * position along it, and alongZ chooses the axis the side offset applies to.
     */
    private static void buildCorridorSlice(
            ServerLevel level,
            int fixed,
            int y,
            int moving,
            boolean alongZ
    ) {
        BlockState floor = Blocks.POLISHED_DIORITE.defaultBlockState();
        BlockState wall = Blocks.PACKED_ICE.defaultBlockState();
        BlockState ceiling = Blocks.SNOW_BLOCK.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int side = -CORRIDOR_HALF_WIDTH; side <= CORRIDOR_HALF_WIDTH; side++) {
            int x = alongZ ? fixed + side : fixed;
            int z = alongZ ? moving : moving + side;

            // The floor goes one block below the walking level y.
            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, y - 1, z), floor);

            // Only the two outermost lanes become wall.
            boolean isEdge = Math.abs(side) == CORRIDOR_HALF_WIDTH;

            for (int offset = 0; offset < CORRIDOR_HEIGHT; offset++) {
                level.setBlockAndUpdate(new BlockPos(x, y + offset, z), isEdge ? wall : air);
            }

            // A middle-lane light every 7 blocks of absolute x+z. With origin at 0,0 the first
            // corridor along x 0 gets lights at z 14, 21 and 28.
            BlockState ceilingBlock = side == 0 && Math.floorMod(x + z, 7) == 0 ? light : ceiling;
            level.setBlockAndUpdate(new BlockPos(x, y + CORRIDOR_HEIGHT, z), ceilingBlock);
        }
    }

    /**
     * The two strips share the centre block, so the cross is 13 blue ice blocks.
     */
    private static void decorateEntrance(ServerLevel level, BlockPos core) {
        for (int x = -3; x <= 3; x++) {
            level.setBlockAndUpdate(core.offset(x, -1, 0), Blocks.BLUE_ICE.defaultBlockState());
        }

        for (int z = -3; z <= 3; z++) {
            level.setBlockAndUpdate(core.offset(0, -1, z), Blocks.BLUE_ICE.defaultBlockState());
        }
    }

    /**
     * Four spires sit in the hall interior: the pair at z -5 is height 4 and the pair at z 5 is
     * height 3.
     */
    private static void decorateFrozenHall(ServerLevel level, BlockPos core) {
        placeIceSpire(level, core.offset(-6, 0, -5), 4);
        placeIceSpire(level, core.offset(6, 0, -5), 4);
        placeIceSpire(level, core.offset(-6, 0, 5), 3);
        placeIceSpire(level, core.offset(6, 0, 5), 3);
    }

    /**
     * Nine blue ice blocks across the floor at z 0.
     */
    private static void decorateSideRoom(ServerLevel level, BlockPos core) {
        for (int x = -4; x <= 4; x++) {
            level.setBlockAndUpdate(core.offset(x, -1, 0), Blocks.BLUE_ICE.defaultBlockState());
        }
    }

    private static void decorateBossRoom(ServerLevel level, BlockPos core) {
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                // Ring at offset 5: 11×11 minus 9×9 leaves 40 blocks.
                boolean border = Math.abs(x) == 5 || Math.abs(z) == 5;

                if (border) {
                    level.setBlockAndUpdate(core.offset(x, -1, z), Blocks.BLUE_ICE.defaultBlockState());
                }
            }
        }

        // Corner spires at x ±10, z ±8 stand five tall, below the ceiling at 8.
        placeIceSpire(level, core.offset(-10, 0, -8), 5);
        placeIceSpire(level, core.offset(10, 0, -8), 5);
        placeIceSpire(level, core.offset(-10, 0, 8), 5);
        placeIceSpire(level, core.offset(10, 0, 8), 5);
    }

    /**
     * Stacks height blocks upward from base with packed ice, capped by one blue ice block. Height
     * 1 gives a single blue block, and height 0 or less places nothing.
     */
    private static void placeIceSpire(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(
                    base.above(y),
                    y == height - 1
                            ? Blocks.BLUE_ICE.defaultBlockState()
                            : Blocks.PACKED_ICE.defaultBlockState()
            );
        }
    }

    /**
     * True for offsets that are both multiples of 6, so the light grid is centred on the core.
     */
    private static boolean isRoomLight(int x, int z) {
        return Math.floorMod(x, 6) == 0 && Math.floorMod(z, 6) == 0;
    }
}
