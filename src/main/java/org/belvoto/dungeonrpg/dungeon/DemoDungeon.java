/*
 * Builds the Hollow Crypt at origin: five square rooms joined by four straight corridors into a
 * U-shaped path. The path runs from the entrance, 42 blocks along +z to combat room one, 38 blocks
 * along +x to combat room two, 44 blocks along +z to the elite room, and back along -x to the boss
 * room. Rooms are carved first and corridors after, because each corridor slice overwrites the
 * room wall where the two meet and so cuts the doorway. Decoration, the salvage station, chests
 * and monsters follow. Their levels climb from monsterLevel up to monsterLevel + 4 in the boss
 * room, and the counts go into the returned DungeonBuildResult with the spawn and portal
 * positions.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

public final class DemoDungeon {
    public static final String DISPLAY_NAME = "Hollow Crypt";

    private static final int ROOM_HEIGHT = 7;
    private static final int CORRIDOR_HALF_WIDTH = 2;
    private static final int CORRIDOR_HEIGHT = 5;
    private static final int ENTRANCE_HALF_SIZE = 8;
    private static final int COMBAT_ONE_HALF_SIZE = 10;
    private static final int COMBAT_TWO_HALF_SIZE = 11;
    private static final int ELITE_HALF_SIZE = 11;
    private static final int BOSS_HALF_SIZE = 14;

    private DemoDungeon() {
    }

    /**
     * Passes instanceId 0 through to spawnBoss.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        return create(level, origin, monsterLevel, 0);
    }

    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        BlockPos entranceRoom = origin;
        // The offsets leave gaps between the room walls that the corridors fill. Combat room one
        // spans z 32..52, so the entrance corridor runs from z 8 to z 32.
        BlockPos combatRoomOne = origin.offset(0, 0, 42);
        BlockPos combatRoomTwo = origin.offset(38, 0, 42);
        BlockPos eliteRoom = origin.offset(38, 0, 86);
        BlockPos bossRoom = origin.offset(0, 0, 86);

        buildRoom(level, entranceRoom, ENTRANCE_HALF_SIZE, ENTRANCE_HALF_SIZE);
        buildRoom(level, combatRoomOne, COMBAT_ONE_HALF_SIZE, COMBAT_ONE_HALF_SIZE);
        buildRoom(level, combatRoomTwo, COMBAT_TWO_HALF_SIZE, COMBAT_TWO_HALF_SIZE);
        buildRoom(level, eliteRoom, ELITE_HALF_SIZE, ELITE_HALF_SIZE);
        buildRoom(level, bossRoom, BOSS_HALF_SIZE, BOSS_HALF_SIZE);

        // Each corridor starts at one room's wall and ends at the next room's wall. Because both
        // end slices are carved, each doorway is 3 blocks wide and 5 tall, leaving the upper two
        // wall rows of the 7-high room intact.
        buildZCorridor(level, entranceRoom.getX(), entranceRoom.getZ() + ENTRANCE_HALF_SIZE,
                combatRoomOne.getZ() - COMBAT_ONE_HALF_SIZE, origin.getY());
        buildXCorridor(level, combatRoomOne.getZ(), combatRoomOne.getX() + COMBAT_ONE_HALF_SIZE,
                combatRoomTwo.getX() - COMBAT_TWO_HALF_SIZE, origin.getY());
        buildZCorridor(level, combatRoomTwo.getX(), combatRoomTwo.getZ() + COMBAT_TWO_HALF_SIZE,
                eliteRoom.getZ() - ELITE_HALF_SIZE, origin.getY());
        // Covers x 14..27 at the elite room's z, from the boss room's east wall to the elite
        // room's west wall. The corridor builders accept their ends in either order.
        buildXCorridor(level, eliteRoom.getZ(), bossRoom.getX() + BOSS_HALF_SIZE,
                eliteRoom.getX() - ELITE_HALF_SIZE, origin.getY());

        decorateEntrance(level, entranceRoom);
        decorateBossRoom(level, bossRoom);
        // The offset of (-10, 0, 10) stays inside the boss room, whose interior spans -13..13.
        DungeonSalvageStation.place(level, bossRoom.offset(-10, 0, 10));

        // Only placements that succeed are counted. Chest levels step up with the rooms: with
        // monsterLevel 5 they are 5, 6 and 7, and 9 for the boss chest.
        int chests = 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, combatRoomOne, COMBAT_ONE_HALF_SIZE, COMBAT_ONE_HALF_SIZE,
                monsterLevel, DungeonMaterialType.ARCANE) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, combatRoomTwo, COMBAT_TWO_HALF_SIZE, COMBAT_TWO_HALF_SIZE,
                monsterLevel + 1, DungeonMaterialType.ARCANE) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, eliteRoom, ELITE_HALF_SIZE, ELITE_HALF_SIZE,
                monsterLevel + 2, DungeonMaterialType.ARCANE) ? 1 : 0;
        chests += DungeonChestGenerator.placeBossChest(level, bossRoom.offset(0, 0, -10), monsterLevel + 4,
                DungeonMaterialType.ARCANE) ? 1 : 0;

        // Sums the counts that the spawner returns rather than the number of calls, so a spawn
        // that fails adds nothing.
        int monsters = 0;
        monsters += DemoMonsterSpawner.spawnFallen(level, combatRoomOne.offset(-5, 0, -4), monsterLevel);
        monsters += DemoMonsterSpawner.spawnFallen(level, combatRoomOne.offset(5, 0, -3), monsterLevel);
        monsters += DemoMonsterSpawner.spawnSkeletonKnight(level, combatRoomOne.offset(0, 0, 5), monsterLevel + 1);

        monsters += DemoMonsterSpawner.spawnPlagueCrawler(level, combatRoomTwo.offset(-6, 0, -5), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnPlagueCrawler(level, combatRoomTwo.offset(6, 0, -5), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnFallen(level, combatRoomTwo.offset(-5, 0, 6), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnFallen(level, combatRoomTwo.offset(5, 0, 6), monsterLevel + 1);

        monsters += DemoMonsterSpawner.spawnSkeletonKnight(level, eliteRoom.offset(-6, 0, -5), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnSkeletonKnight(level, eliteRoom.offset(6, 0, -5), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnPlagueCrawler(level, eliteRoom.offset(-5, 0, 6), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnPlagueCrawler(level, eliteRoom.offset(5, 0, 6), monsterLevel + 2);

        monsters += DemoMonsterSpawner.spawnFallen(level, bossRoom.offset(-8, 0, -6), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnFallen(level, bossRoom.offset(8, 0, -6), monsterLevel + 2);
        BlockPos bossSpawnPosition = bossRoom.offset(0, 0, 5);
        int bossMonsterLevel = monsterLevel + 4;
        monsters += DemoMonsterSpawner.spawnBoss(level, bossSpawnPosition, bossMonsterLevel, instanceId);

        // One block below floor level, 5 blocks behind the entrance center, while players enter 3
        // blocks ahead of it.
        BlockPos exitPortalBase = entranceRoom.offset(0, -1, -5);
        BlockPos entrySpawn = entranceRoom.offset(0, 0, 3);

        return new DungeonBuildResult(entrySpawn, exitPortalBase, bossRoom, bossSpawnPosition, bossMonsterLevel,
                false, monsters, chests);
    }

    /**
     * Carves a box centered on center. The floor sits at y -1, walls or air fill y 0..6, and the
     * roof is at y 7. The perimeter is the outermost ring, so a half size of 8 gives a 17 by 17
     * footprint with a 15 by 15 interior. Every position inside the box is overwritten with air,
     * which clears whatever stood there.
     */
    private static void buildRoom(ServerLevel level, BlockPos center, int halfWidth, int halfLength) {
        BlockState floor = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfLength; z <= halfLength; z++) {
                DungeonStructureSafety.placeProtectedFloor(level, center.offset(x, -1, z), floor);

                boolean perimeter = Math.abs(x) == halfWidth || Math.abs(z) == halfLength;
                for (int y = 0; y < ROOM_HEIGHT; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), perimeter ? wall : air);
                }

                BlockState roof = isRoomLight(x, z) ? light : ceiling;
                level.setBlockAndUpdate(center.offset(x, ROOM_HEIGHT, z), roof);
            }
        }
    }

    /**
     * The corridor is 5 blocks wide across x (walls at ±2, 3 air columns) and runs from the
     * smaller z to the larger one inclusive.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int floorY) {
        int minimumZ = Math.min(startZ, endZ);
        int maximumZ = Math.max(startZ, endZ);

        for (int z = minimumZ; z <= maximumZ; z++) {
            buildCorridorSlice(level, centerX, floorY, z, true);
        }
    }

    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int floorY) {
        int minimumX = Math.min(startX, endX);
        int maximumX = Math.max(startX, endX);

        for (int x = minimumX; x <= maximumX; x++) {
            buildCorridorSlice(level, x, floorY, centerZ, false);
        }
    }

    /**
     * firstCoordinate is always x and secondCoordinate is always z. alongZ chooses which of the
     * two the slice widens across.
     */
    private static void buildCorridorSlice(ServerLevel level, int firstCoordinate, int floorY, int secondCoordinate,
            boolean alongZ) {
        BlockState floor = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int offset = -CORRIDOR_HALF_WIDTH; offset <= CORRIDOR_HALF_WIDTH; offset++) {
            int x = alongZ ? firstCoordinate + offset : firstCoordinate;
            int z = alongZ ? secondCoordinate : secondCoordinate + offset;

            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, floorY - 1, z), floor);

            boolean edge = Math.abs(offset) == CORRIDOR_HALF_WIDTH;
            for (int y = 0; y < CORRIDOR_HEIGHT; y++) {
                level.setBlockAndUpdate(new BlockPos(x, floorY + y, z), edge ? wall : air);
            }

            // The test uses absolute world coordinates, so lamps fall on the center line every 7
            // blocks along a corridor, whatever its start.
            BlockState roof = offset == 0 && Math.floorMod(x + z, 7) == 0 ? light : ceiling;
            level.setBlockAndUpdate(new BlockPos(x, floorY + CORRIDOR_HEIGHT, z), roof);
        }
    }

    private static void decorateEntrance(ServerLevel level, BlockPos center) {
        BlockState accent = Blocks.CHISELED_DEEPSLATE.defaultBlockState();
        // Overwrites the floor layer with a 7-block cross through the room center, using plain
        // setBlockAndUpdate rather than the protected floor placement.
        for (int x = -3; x <= 3; x++) {
            level.setBlockAndUpdate(center.offset(x, -1, 0), accent);
        }
        for (int z = -3; z <= 3; z++) {
            level.setBlockAndUpdate(center.offset(0, -1, z), accent);
        }
    }

    private static void decorateBossRoom(ServerLevel level, BlockPos center) {
        BlockState accent = Blocks.GILDED_BLACKSTONE.defaultBlockState();
        // Only the border of the 9 by 9 square passes the test, which gives a ring of 32 accent
        // blocks in the boss room floor.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (Math.abs(x) == 4 || Math.abs(z) == 4) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), accent);
                }
            }
        }
    }

    private static boolean isRoomLight(int x, int z) {
        // floorMod keeps negative offsets on the grid, since floorMod(-6, 6) is 0. In a room with
        // half size 8, lamps sit at -6, 0 and 6 on each axis, 9 in all; the boss room with half
        // size 14 gets 25.
        return Math.floorMod(x, 6) == 0 && Math.floorMod(z, 6) == 0;
    }
}
