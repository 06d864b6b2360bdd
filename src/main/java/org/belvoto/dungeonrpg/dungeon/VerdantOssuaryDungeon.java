/*
 * Builds a fixed-layout, moss-and-bone dungeon into a server level around an origin, then adds
 * loot and monsters and reports what was placed. create carves six rooms with buildRoom, joins
 * them with axis-aligned corridors, decorates each room, and finally places chests and spawns
 * monsters. The order matters because each step writes blocks over the previous ones: corridor
 * slices open doorways in room walls, and decorations replace floor and interior blocks. All rooms
 * share the origin's Y and lie along +Z. The chest and monster totals come from the helpers'
 * return values and are passed into DungeonBuildResult.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

public final class VerdantOssuaryDungeon {
    public static final String DISPLAY_NAME = "Verdant Ossuary";

    /**
     * The room interior is air from y 0 to ROOM_HEIGHT-1 above the centre, and the ceiling sits at
     * y = ROOM_HEIGHT.
     */
    private static final int ROOM_HEIGHT = 9;
    /**
     * Each corridor slice is 2*2+1 = 5 blocks wide. The two outer blocks are wall, which leaves a
     * 3-block walkway.
     */
    private static final int CORRIDOR_HALF_WIDTH = 2;
    private static final int CORRIDOR_HEIGHT = 5;

    /**
     * A room with half size h spans 2h+1 blocks per axis, for example 17x17 for the entrance and
     * 31x31 for the boss room.
     */
    private static final int ENTRANCE_HALF_SIZE = 8;
    private static final int ROOT_HALL_HALF_SIZE = 11;
    private static final int ALCOVE_HALF_SIZE = 9;
    private static final int GARDEN_HALF_SIZE = 13;
    private static final int BOSS_HALF_SIZE = 15;

    private VerdantOssuaryDungeon() {
    }

    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        // Delegates with instance id 0.
        return create(level, origin, monsterLevel, 0);
    }

    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        // Room centres are offsets from origin. The gaps between their extents are sized so that
        // no two rooms overlap. For example, the root hall covers z 27..49 and the garden z
        // 65..91, while the alcoves sit at x 29..47 on either side.
        BlockPos entranceRoom = origin;
        BlockPos rootHall = origin.offset(0, 0, 38);
        BlockPos westAlcove = origin.offset(-38, 0, 58);
        BlockPos eastAlcove = origin.offset(38, 0, 58);
        BlockPos sunkenGarden = origin.offset(0, 0, 78);
        BlockPos bossRoom = origin.offset(0, 0, 120);

        buildRoom(level, entranceRoom, ENTRANCE_HALF_SIZE, ENTRANCE_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, rootHall, ROOT_HALL_HALF_SIZE, ROOT_HALL_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, westAlcove, ALCOVE_HALF_SIZE, ALCOVE_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, eastAlcove, ALCOVE_HALF_SIZE, ALCOVE_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, sunkenGarden, GARDEN_HALF_SIZE, GARDEN_HALF_SIZE, ROOM_HEIGHT);
        // The boss room is 11 high instead of ROOM_HEIGHT. This leaves room for its 10-block
        // trunks.
        buildRoom(level, bossRoom, BOSS_HALF_SIZE, BOSS_HALF_SIZE, 11);

        // Branches: one main root hall, two side alcoves, a garden junction, and a final boss ossuary.
        buildZCorridor(level, entranceRoom.getX(), entranceRoom.getZ() + ENTRANCE_HALF_SIZE, rootHall.getZ() - ROOT_HALL_HALF_SIZE, origin.getY());
        // An alcove is reached through two legs: an X leg along the root hall's centre line out to
        // the alcove's X, then a Z leg up to the alcove's south wall. The Z leg starts on the X
        // leg's centre line so the two legs join.
        buildXCorridor(level, rootHall.getZ(), westAlcove.getX(), rootHall.getX() - ROOT_HALL_HALF_SIZE, origin.getY());
        buildXCorridor(level, rootHall.getZ(), rootHall.getX() + ROOT_HALL_HALF_SIZE, eastAlcove.getX(), origin.getY());
        buildZCorridor(level, westAlcove.getX(), rootHall.getZ(), westAlcove.getZ() - ALCOVE_HALF_SIZE, origin.getY());
        buildZCorridor(level, eastAlcove.getX(), rootHall.getZ(), eastAlcove.getZ() - ALCOVE_HALF_SIZE, origin.getY());
        // The return path to the garden mirrors this: a Z leg from the alcove's north wall to the
        // garden's centre Z, then an X leg into the garden's side wall.
        buildZCorridor(level, westAlcove.getX(), westAlcove.getZ() + ALCOVE_HALF_SIZE, sunkenGarden.getZ(), origin.getY());
        buildZCorridor(level, eastAlcove.getX(), eastAlcove.getZ() + ALCOVE_HALF_SIZE, sunkenGarden.getZ(), origin.getY());
        buildXCorridor(level, sunkenGarden.getZ(), westAlcove.getX(), sunkenGarden.getX() - GARDEN_HALF_SIZE, origin.getY());
        buildXCorridor(level, sunkenGarden.getZ(), sunkenGarden.getX() + GARDEN_HALF_SIZE, eastAlcove.getX(), origin.getY());
        buildZCorridor(level, rootHall.getX(), rootHall.getZ() + ROOT_HALL_HALF_SIZE, sunkenGarden.getZ() - GARDEN_HALF_SIZE, origin.getY());
        buildZCorridor(level, sunkenGarden.getX(), sunkenGarden.getZ() + GARDEN_HALF_SIZE, bossRoom.getZ() - BOSS_HALF_SIZE, origin.getY());

        // Decoration runs after rooms and corridors because buildRoom fills every interior block
        // with air, which would erase anything placed earlier.
        decorateEntrance(level, entranceRoom);
        decorateRootHall(level, rootHall);
        decorateAlcove(level, westAlcove);
        decorateAlcove(level, eastAlcove);
        decorateSunkenGarden(level, sunkenGarden);
        decorateBossRoom(level, bossRoom);
        // The offset (-11, 0, 10) stays inside the boss room's half size of 15.
        DungeonSalvageStation.place(level, bossRoom.offset(-11, 0, 10));

        // Each boolean result adds 1 or 0. If both tryPlaceNormalChest calls return false and the
        // other three return true, chests ends at 3.
        int chests = 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, rootHall, ROOT_HALL_HALF_SIZE, ROOT_HALL_HALF_SIZE, monsterLevel, DungeonMaterialType.VERDANT) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, sunkenGarden, GARDEN_HALF_SIZE, GARDEN_HALF_SIZE, monsterLevel + 2, DungeonMaterialType.VERDANT) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, westAlcove.offset(0, 0, -5), monsterLevel + 2, DungeonMaterialType.VERDANT) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, eastAlcove.offset(0, 0, -5), monsterLevel + 2, DungeonMaterialType.VERDANT) ? 1 : 0;
        chests += DungeonChestGenerator.placeBossChest(level, bossRoom.offset(0, 0, -11), monsterLevel + 5, DungeonMaterialType.VERDANT) ? 1 : 0;

        // Monster levels rise with depth, from the base level in the root hall to +4 in the boss
        // room. The boss itself gets +5.
        int monsters = 0;
        monsters += DemoMonsterSpawner.spawnThornThrall(level, rootHall.offset(-6, 0, -4), monsterLevel);
        monsters += DemoMonsterSpawner.spawnThornThrall(level, rootHall.offset(6, 0, -4), monsterLevel);
        monsters += DemoMonsterSpawner.spawnVineStalker(level, rootHall.offset(0, 0, 6), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnMirebornArcher(level, westAlcove.offset(-5, 0, 4), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnVineStalker(level, westAlcove.offset(5, 0, 4), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnThornThrall(level, westAlcove.offset(0, 0, 0), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnMirebornArcher(level, eastAlcove.offset(5, 0, 4), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnSporeWeaver(level, eastAlcove.offset(-5, 0, 4), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnThornThrall(level, eastAlcove.offset(0, 0, 0), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnSporeWeaver(level, sunkenGarden.offset(-7, 0, -6), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnSporeWeaver(level, sunkenGarden.offset(7, 0, -6), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnVineStalker(level, sunkenGarden.offset(-8, 0, 6), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnVineStalker(level, sunkenGarden.offset(8, 0, 6), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnRootguard(level, sunkenGarden.offset(0, 0, 8), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnMirebornArcher(level, bossRoom.offset(-9, 0, -6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnMirebornArcher(level, bossRoom.offset(9, 0, -6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnRootguard(level, bossRoom.offset(-7, 0, 7), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnRootguard(level, bossRoom.offset(7, 0, 7), monsterLevel + 4);
        // These values are kept in locals because the boss spawn and DungeonBuildResult both need
        // them.
        BlockPos bossSpawnPosition = bossRoom.offset(0, 0, 4);
        int bossMonsterLevel = monsterLevel + 5;
        monsters += DemoMonsterSpawner.spawnVerdantBoss(level, bossSpawnPosition, bossMonsterLevel, instanceId);

        // The exit portal base is one block down, in the floor layer, 5 blocks behind the entrance
        // centre. Players enter 3 blocks ahead of the centre, toward the root hall.
        BlockPos exitPortalBase = entranceRoom.offset(0, -1, -5);
        BlockPos entrySpawn = entranceRoom.offset(0, 0, 3);
        return new DungeonBuildResult(entrySpawn, exitPortalBase, bossRoom, bossSpawnPosition, bossMonsterLevel, false, monsters, chests);
    }

    /**
     * For every column of the (2*halfWidth+1) by (2*halfLength+1) footprint, buildRoom writes a
     * floor block at y-1, then perimeter wall or interior air for y 0..height-1, then a ceiling
     * block at y = height. Because interior blocks are set to air, any existing terrain inside the
     * volume is cleared.
     */
    private static void buildRoom(ServerLevel level, BlockPos center, int halfWidth, int halfLength, int height) {
        BlockState floor = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        BlockState mossFloor = Blocks.MOSS_BLOCK.defaultBlockState();
        BlockState rootFloor = Blocks.ROOTED_DIRT.defaultBlockState();
        BlockState wall = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        BlockState crackedWall = Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.MOSS_BLOCK.defaultBlockState();
        BlockState light = Blocks.SHROOMLIGHT.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfLength; z <= halfLength; z++) {
                // The pattern is fixed and position-based. Results 0..2 give moss, 3..4 give
                // rooted dirt, and 5..16 give cobblestone. For example, x=1, z=1 gives 18 mod 17 =
                // 1, so moss. x=2, z=0 gives 14, so cobblestone.
                int noise = Math.floorMod(x * 7 + z * 11, 17);
                BlockState chosenFloor = noise < 3 ? mossFloor : noise < 5 ? rootFloor : floor;
                DungeonStructureSafety.placeProtectedFloor(level, center.offset(x, -1, z), chosenFloor);
                boolean perimeter = Math.abs(x) == halfWidth || Math.abs(z) == halfLength;
                for (int y = 0; y < height; y++) {
                    // About one wall block in nine is cracked. For example, x=8, z=0, y=5 gives 45
                    // mod 9 = 0, so cracked.
                    BlockState wallState = Math.floorMod(x * 5 + z * 3 + y, 9) == 0 ? crackedWall : wall;
                    level.setBlockAndUpdate(center.offset(x, y, z), perimeter ? wallState : air);
                }
                level.setBlockAndUpdate(center.offset(x, height, z), isRoomLight(x, z) ? light : ceiling);
            }
        }
    }

    /**
     * The range is inclusive at both ends and uses min/max, so start and end can be given in
     * either order. One slice is built per Z.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int floorY) {
        for (int z = Math.min(startZ, endZ); z <= Math.max(startZ, endZ); z++) {
            buildCorridorSlice(level, centerX, floorY, z, true);
        }
    }

    /**
     * Same as buildZCorridor, but this version steps along X and places each slice across Z.
     */
    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int floorY) {
        for (int x = Math.min(startX, endX); x <= Math.max(startX, endX); x++) {
            buildCorridorSlice(level, x, floorY, centerZ, false);
        }
    }

    /**
     * firstCoordinate is always the world X and secondCoordinate the world Z. alongZ picks which
     * of them the -2..2 offset widens, so the slice lies across the direction of travel.
     */
    private static void buildCorridorSlice(ServerLevel level, int firstCoordinate, int floorY, int secondCoordinate, boolean alongZ) {
        BlockState floor = Blocks.MOSSY_COBBLESTONE.defaultBlockState();
        BlockState mossFloor = Blocks.MOSS_BLOCK.defaultBlockState();
        BlockState wall = Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        BlockState root = Blocks.MANGROVE_ROOTS.defaultBlockState();
        BlockState ceiling = Blocks.MOSS_BLOCK.defaultBlockState();
        BlockState light = Blocks.SHROOMLIGHT.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int offset = -CORRIDOR_HALF_WIDTH; offset <= CORRIDOR_HALF_WIDTH; offset++) {
            int x = alongZ ? firstCoordinate + offset : firstCoordinate;
            int z = alongZ ? secondCoordinate : secondCoordinate + offset;
            // The centre line of the floor is moss and the other four blocks are mossy
            // cobblestone.
            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, floorY - 1, z), offset == 0 ? mossFloor : floor);
            boolean edge = Math.abs(offset) == CORRIDOR_HALF_WIDTH;
            for (int y = 0; y < CORRIDOR_HEIGHT; y++) {
                // Side-wall blocks become mangrove roots where (x + 3z + y) mod 11 is 0. This uses
                // world coordinates, so the pattern continues smoothly across slices.
                BlockState wallState = Math.floorMod(x + z * 3 + y, 11) == 0 ? root : wall;
                level.setBlockAndUpdate(new BlockPos(x, floorY + y, z), edge ? wallState : air);
            }
            // Lights appear only on the centre line, where (x + z) mod 8 is 0. A Z corridor at x=0
            // therefore gets a light every 8 blocks of Z.
            level.setBlockAndUpdate(new BlockPos(x, floorY + CORRIDOR_HEIGHT, z), offset == 0 && Math.floorMod(x + z, 8) == 0 ? light : ceiling);
        }
    }

    /**
     * Lays a 9-block muddy-roots strip in the floor across the entrance centre. It then places
     * four root pillars at the corners of a 10x9 block rectangle.
     */
    private static void decorateEntrance(ServerLevel level, BlockPos center) {
        for (int x = -4; x <= 4; x++) {
            level.setBlockAndUpdate(center.offset(x, -1, 0), Blocks.MUDDY_MANGROVE_ROOTS.defaultBlockState());
        }
        placeRootPillar(level, center.offset(-5, 0, -4), 4);
        placeRootPillar(level, center.offset(5, 0, -4), 4);
        placeRootPillar(level, center.offset(-5, 0, 5), 4);
        placeRootPillar(level, center.offset(5, 0, 5), 4);
    }

    /**
     * The four trunks are 9 tall, equal to ROOM_HEIGHT, so they fill the space from floor to
     * ceiling. The loop replaces the 24 floor blocks at Chebyshev distance 3 with moss, forming a
     * square ring. Finally, a bone block and a shroomlight are stacked at the centre.
     */
    private static void decorateRootHall(ServerLevel level, BlockPos center) {
        placeJungleTrunk(level, center.offset(-6, 0, -5), 9);
        placeJungleTrunk(level, center.offset(6, 0, -5), 9);
        placeJungleTrunk(level, center.offset(-6, 0, 5), 9);
        placeJungleTrunk(level, center.offset(6, 0, 5), 9);
        for (int x = -3; x <= 3; x++) {
            for (int z = -3; z <= 3; z++) {
                if (Math.abs(x) == 3 || Math.abs(z) == 3) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }
        level.setBlockAndUpdate(center, Blocks.BONE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(center.above(), Blocks.SHROOMLIGHT.defaultBlockState());
    }

    private static void decorateAlcove(ServerLevel level, BlockPos center) {
        // x takes the values -6, -3, 0, 3 and 6, giving five 3-high bone pillars along each of the
        // z = -6 and z = 6 rows.
        for (int x = -6; x <= 6; x += 3) {
            placeBonePillar(level, center.offset(x, 0, -6), 3);
            placeBonePillar(level, center.offset(x, 0, 6), 3);
        }
        // The mud strip runs under the row where create places the guaranteed alcove chest, at
        // offset (0, 0, -5).
        for (int x = -4; x <= 4; x++) {
            level.setBlockAndUpdate(center.offset(x, -1, -5), Blocks.MUD.defaultBlockState());
        }
    }

    /**
     * Concentric square floor rings by Chebyshev distance: cobblestone at 6, podzol at 4..5, and
     * moss at 0..3. An 8-high trunk stands at the centre, leaving one air block below the ceiling,
     * and four 7-high trunks stand at the (±9, ±9) corners.
     */
    private static void decorateSunkenGarden(ServerLevel level, BlockPos center) {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                int distance = Math.max(Math.abs(x), Math.abs(z));
                if (distance <= 6) {
                    if (distance == 6) {
                        level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.MOSSY_COBBLESTONE.defaultBlockState());
                    } else {
                        level.setBlockAndUpdate(center.offset(x, -1, z), distance >= 4 ? Blocks.PODZOL.defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState());
                    }
                }
            }
        }
        placeJungleTrunk(level, center.offset(0, 0, 0), 8);
        placeJungleTrunk(level, center.offset(-9, 0, -9), 7);
        placeJungleTrunk(level, center.offset(9, 0, -9), 7);
        placeJungleTrunk(level, center.offset(-9, 0, 9), 7);
        placeJungleTrunk(level, center.offset(9, 0, 9), 7);
    }

    /**
     * Replaces floor blocks on two square rings: 64 bone blocks at distance 8 and 40 moss blocks
     * at distance 5. The boss spawn at (0, 0, 4) lies inside the moss ring. The 10-high corner
     * trunks leave one air block under the 11-high ceiling.
     */
    private static void decorateBossRoom(ServerLevel level, BlockPos center) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                int distance = Math.max(Math.abs(x), Math.abs(z));
                if (distance == 8) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.BONE_BLOCK.defaultBlockState());
                } else if (distance == 5) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.MOSS_BLOCK.defaultBlockState());
                }
            }
        }
        placeJungleTrunk(level, center.offset(-12, 0, -12), 10);
        placeJungleTrunk(level, center.offset(12, 0, -12), 10);
        placeJungleTrunk(level, center.offset(-12, 0, 12), 10);
        placeJungleTrunk(level, center.offset(12, 0, 12), 10);
        placeBonePillar(level, center.offset(-6, 0, 0), 4);
        placeBonePillar(level, center.offset(6, 0, 0), 4);
    }

    /**
     * The pillar is height+1 blocks tall. Roots fill y 0..height-1 and a shroomlight caps it at y
     * = height.
     */
    private static void placeRootPillar(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y), Blocks.MANGROVE_ROOTS.defaultBlockState());
        }
        level.setBlockAndUpdate(base.above(height), Blocks.SHROOMLIGHT.defaultBlockState());
    }

    private static void placeBonePillar(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y), Blocks.BONE_BLOCK.defaultBlockState());
        }
    }

    /**
     * The top two blocks are moss and the rest are jungle log. For a height of 9, logs fill y 0..6
     * and moss fills y 7..8. A height of 2 or less gives only moss.
     */
    private static void placeJungleTrunk(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y), y < height - 2 ? Blocks.JUNGLE_LOG.defaultBlockState() : Blocks.MOSS_BLOCK.defaultBlockState());
        }
    }

    /**
     * This marks room-local positions where x and z are both multiples of 7. floorMod keeps
     * negative values aligned, so -7 counts. A half size of 8 gets a 3x3 grid of lights and the
     * boss room a 5x5 grid.
     */
    private static boolean isRoomLight(int x, int z) {
        return Math.floorMod(x, 7) == 0 && Math.floorMod(z, 7) == 0;
    }
}
