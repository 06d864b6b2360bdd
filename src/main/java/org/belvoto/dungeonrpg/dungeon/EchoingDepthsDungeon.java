/*
 * Carves a fixed nine-room sculk dungeon into the level around an origin, fills it with chests and
 * monsters, and returns where players enter and leave and where the boss belongs. `create` runs in
 * a set order: hollow every room, cut the corridors between them, decorate each room, then place
 * the chest rolls and monster spawns. The rooms lie on a spine along +Z (entrance, echo hall,
 * crossroads, ritual hall, boss room), and paired side rooms branch along ±X from the echo hall
 * and the crossroads. Each room's loot and monster level is the caller's `monsterLevel` plus a
 * per-room bonus that grows with depth. The boss is only described in the returned
 * `DungeonBuildResult`, not spawned here.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

/**
 * Static-only builder with no state between calls, so each `create` call writes a complete layout
 * at the origin it is given.
 */
public final class EchoingDepthsDungeon {
    public static final String DISPLAY_NAME = "Echoing Depths";

    /**
     * Heights count air layers above the floor. With a height of 9, walls fill y 0..8 and the
     * ceiling sits at y 9; the boss room's ceiling is at y 11.
     */
    private static final int ROOM_HEIGHT = 9;
    private static final int BOSS_ROOM_HEIGHT = 11;
    /**
     * Corridors span offsets -3..3, 7 blocks wide. The two edge columns are wall, which leaves a
     * 5-wide, 6-tall walkway.
     */
    private static final int CORRIDOR_HALF_WIDTH = 3;
    private static final int CORRIDOR_HEIGHT = 6;

    /**
     * A room covers 2*half+1 blocks per side with its outer ring as wall. For example, the
     * entrance is 19x19 with a 17x17 interior.
     */
    private static final int ENTRANCE_HALF_SIZE = 9;
    private static final int ECHO_HALL_HALF_SIZE = 13;
    private static final int DEN_HALF_SIZE = 10;
    private static final int CROSSROADS_HALF_SIZE = 14;
    private static final int VAULT_HALF_SIZE = 11;
    private static final int RITUAL_HALF_SIZE = 14;
    private static final int BOSS_HALF_SIZE = 18;

    /**
     * Resolved once from the block registry by id and shared by every decorate method that lays a
     * floor runner.
     */
    private static final BlockState GRAY_WOOL_STATE = BuiltInRegistries.BLOCK
            .getValue(Identifier.fromNamespaceAndPath("minecraft", "gray_wool"))
            .defaultBlockState();

    private EchoingDepthsDungeon() {
    }

    /**
     * Convenience overload that passes 0 as `instanceId`.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        return create(level, origin, monsterLevel, 0);
    }

    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        // Center offsets are picked so rooms never overlap and each gap is bridged by a corridor.
        // For example, the entrance's far wall (z 9) and the echo hall's near wall (42-13 = 29)
        // leave a 21-slice corridor.
        BlockPos entranceRoom = origin;
        BlockPos echoHall = origin.offset(0, 0, 42);
        BlockPos westDen = origin.offset(-44, 0, 42);
        BlockPos eastDen = origin.offset(44, 0, 42);
        BlockPos crossroads = origin.offset(0, 0, 88);
        BlockPos westVault = origin.offset(-46, 0, 88);
        BlockPos eastVault = origin.offset(46, 0, 88);
        BlockPos ritualHall = origin.offset(0, 0, 134);
        BlockPos bossRoom = origin.offset(0, 0, 182);

        // Rooms must be built before corridors. A room writes a full wall ring, and the corridor
        // slices placed afterwards overwrite the wall blocks at their end rows, which opens the
        // doorways.
        buildRoom(level, entranceRoom, ENTRANCE_HALF_SIZE, ENTRANCE_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, echoHall, ECHO_HALL_HALF_SIZE, ECHO_HALL_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, westDen, DEN_HALF_SIZE, DEN_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, eastDen, DEN_HALF_SIZE, DEN_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, crossroads, CROSSROADS_HALF_SIZE, CROSSROADS_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, westVault, VAULT_HALF_SIZE, VAULT_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, eastVault, VAULT_HALF_SIZE, VAULT_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, ritualHall, RITUAL_HALF_SIZE, RITUAL_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, bossRoom, BOSS_HALF_SIZE, BOSS_HALF_SIZE, BOSS_ROOM_HEIGHT);

        // Each corridor starts and ends on the two rooms' wall rows, so both walls get opened. For
        // example, from z 9 (entrance wall) to z 29 (echo hall wall) on the entrance's x.
        buildZCorridor(level, entranceRoom.getX(), entranceRoom.getZ() + ENTRANCE_HALF_SIZE, echoHall.getZ() - ECHO_HALL_HALF_SIZE, origin.getY());
        // West branch from the den's east wall (-44+10 = -34) to the echo hall's west wall (-13).
        // The east branch mirrors it from 13 to 34.
        buildXCorridor(level, echoHall.getZ(), westDen.getX() + DEN_HALF_SIZE, echoHall.getX() - ECHO_HALL_HALF_SIZE, origin.getY());
        buildXCorridor(level, echoHall.getZ(), echoHall.getX() + ECHO_HALL_HALF_SIZE, eastDen.getX() - DEN_HALF_SIZE, origin.getY());

        buildZCorridor(level, echoHall.getX(), echoHall.getZ() + ECHO_HALL_HALF_SIZE, crossroads.getZ() - CROSSROADS_HALF_SIZE, origin.getY());
        buildXCorridor(level, crossroads.getZ(), westVault.getX() + VAULT_HALF_SIZE, crossroads.getX() - CROSSROADS_HALF_SIZE, origin.getY());
        buildXCorridor(level, crossroads.getZ(), crossroads.getX() + CROSSROADS_HALF_SIZE, eastVault.getX() - VAULT_HALF_SIZE, origin.getY());

        buildZCorridor(level, crossroads.getX(), crossroads.getZ() + CROSSROADS_HALF_SIZE, ritualHall.getZ() - RITUAL_HALF_SIZE, origin.getY());
        buildZCorridor(level, ritualHall.getX(), ritualHall.getZ() + RITUAL_HALF_SIZE, bossRoom.getZ() - BOSS_HALF_SIZE, origin.getY());

        // Decoration runs after corridors and overwrites individual floor and interior blocks that
        // `buildRoom` laid down.
        decorateEntrance(level, entranceRoom);
        decorateEchoHall(level, echoHall);
        decorateDen(level, westDen);
        decorateDen(level, eastDen);
        decorateCrossroads(level, crossroads);
        decorateVault(level, westVault);
        decorateVault(level, eastVault);
        decorateRitualHall(level, ritualHall);
        decorateBossRoom(level, bossRoom);
        // Placed 14 blocks west of the boss center. That is inside the 18-half-size walls but
        // outside the 12-radius floor ring that `decorateBossRoom` draws.
        DungeonSalvageStation.place(level, bossRoom.offset(-14, 0, 0));

        // Each placement adds 1 only when its generator call returns true. The five
        // `tryPlaceNormalChest` rooms may contribute nothing, so the total ranges up to 8.
        int chests = 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, echoHall, ECHO_HALL_HALF_SIZE, ECHO_HALL_HALF_SIZE, monsterLevel + 1,
                DungeonMaterialType.ECHO) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, westDen, DEN_HALF_SIZE, DEN_HALF_SIZE, monsterLevel + 2,
                DungeonMaterialType.ECHO) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, eastDen, DEN_HALF_SIZE, DEN_HALF_SIZE, monsterLevel + 2,
                DungeonMaterialType.ECHO) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, crossroads, CROSSROADS_HALF_SIZE, CROSSROADS_HALF_SIZE, monsterLevel + 3,
                DungeonMaterialType.ECHO) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, ritualHall, RITUAL_HALF_SIZE, RITUAL_HALF_SIZE, monsterLevel + 5,
                DungeonMaterialType.ECHO) ? 1 : 0;
        // Vault chests sit at z -5, the middle of the chiseled pad (z -7..-3) laid by
        // `decorateVault`.
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, westVault.offset(0, 0, -5), monsterLevel + 4,
                DungeonMaterialType.ECHO) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, eastVault.offset(0, 0, -5), monsterLevel + 4,
                DungeonMaterialType.ECHO) ? 1 : 0;
        // The boss chest goes at z -14, between the floor's outer ring at 12 and the wall at 18 on
        // the entrance side.
        chests += DungeonChestGenerator.placeBossChest(level, bossRoom.offset(0, 0, -14), monsterLevel + 6,
                DungeonMaterialType.ECHO) ? 1 : 0;

        // Sums whatever each spawner call returns rather than counting calls. There are 27 calls
        // before the boss is added.
        int monsters = 0;
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, echoHall.offset(-7, 0, -5), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, echoHall.offset(7, 0, -5), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, echoHall.offset(-6, 0, 6), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, echoHall.offset(6, 0, 6), monsterLevel + 1);

        monsters += DemoMonsterSpawner.spawnSculkMite(level, westDen.offset(-5, 0, -4), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnSculkMite(level, westDen.offset(5, 0, -3), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnDeepStalker(level, westDen.offset(0, 0, 5), monsterLevel + 2);

        monsters += DemoMonsterSpawner.spawnSculkMite(level, eastDen.offset(-5, 0, -4), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnSculkMite(level, eastDen.offset(5, 0, -3), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnDeepStalker(level, eastDen.offset(0, 0, 5), monsterLevel + 2);

        monsters += DemoMonsterSpawner.spawnSculkThrall(level, crossroads.offset(-8, 0, -6), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, crossroads.offset(8, 0, -6), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, crossroads.offset(-8, 0, 7), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, crossroads.offset(8, 0, 7), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, westVault.offset(-5, 0, 2), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, westVault.offset(5, 0, 2), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnDeepStalker(level, westVault.offset(0, 0, 6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, eastVault.offset(-5, 0, 2), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, eastVault.offset(5, 0, 2), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnDeepStalker(level, eastVault.offset(0, 0, 6), monsterLevel + 4);

        monsters += DemoMonsterSpawner.spawnSculkThrall(level, ritualHall.offset(-8, 0, -5), monsterLevel + 5);
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, ritualHall.offset(8, 0, -5), monsterLevel + 5);
        monsters += DemoMonsterSpawner.spawnDeepStalker(level, ritualHall.offset(-7, 0, 7), monsterLevel + 5);
        monsters += DemoMonsterSpawner.spawnDeepStalker(level, ritualHall.offset(7, 0, 7), monsterLevel + 5);

        monsters += DemoMonsterSpawner.spawnSculkThrall(level, bossRoom.offset(-10, 0, -5), monsterLevel + 6);
        monsters += DemoMonsterSpawner.spawnSculkThrall(level, bossRoom.offset(10, 0, -5), monsterLevel + 6);
        monsters += DemoMonsterSpawner.spawnEchoArcher(level, bossRoom.offset(0, 0, -9), monsterLevel + 6);
        // The boss position lands on the sculk inner ring (|z| = 7) drawn by `decorateBossRoom`.
        // Its level is one above the room's escorts, for example monsterLevel 10 gives escorts at
        // 16 and the boss at 17.
        BlockPos bossSpawnPosition = bossRoom.offset(0, 0, 7);
        int bossMonsterLevel = monsterLevel + 7;
        // The boss is not spawned here but is counted; its position and level go into the result.
        monsters++;

        // The exit portal base is at the floor layer (y -1) at z -6, the end of the entrance's
        // wool runner farthest from the corridor.
        BlockPos exitPortalBase = entranceRoom.offset(0, -1, -ENTRANCE_HALF_SIZE + 3);
        // Players arrive at z 4, on the corridor side of the entrance.
        BlockPos entrySpawn = entranceRoom.offset(0, 0, ENTRANCE_HALF_SIZE - 5);
        return new DungeonBuildResult(entrySpawn, exitPortalBase, bossRoom, bossSpawnPosition, bossMonsterLevel, true, monsters, chests);
    }

    /**
     * Fills the whole footprint in one pass per column: floor, then wall or air up to `height`-1,
     * then ceiling at `height`. This clears anything already in the volume.
     */
    private static void buildRoom(ServerLevel level, BlockPos center, int halfWidth, int halfLength, int height) {
        BlockState floor = Blocks.DEEPSLATE_TILES.defaultBlockState();
        BlockState sculkFloor = Blocks.SCULK.defaultBlockState();
        BlockState wall = Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
        BlockState ceiling = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState lowLight = Blocks.SCULK_CATALYST.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfLength; z <= halfLength; z++) {
                // A diagonal lattice swaps in sculk roughly once every 13 floor tiles. For
                // example, (0,0) and (-5,3) qualify, since -15+15 = 0.
                boolean sculkPatch = Math.floorMod(x * 3 + z * 5, 13) == 0;
                DungeonStructureSafety.placeProtectedFloor(level, center.offset(x, -1, z), sculkPatch ? sculkFloor : floor);

                // Perimeter columns become solid wall for the full height; every other column is
                // carved to air.
                boolean perimeter = Math.abs(x) == halfWidth || Math.abs(z) == halfLength;
                for (int y = 0; y < height; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), perimeter ? wall : air);
                }
                // Ceiling lights use coordinates relative to the room center, so every room gets
                // the same grid around its middle.
                level.setBlockAndUpdate(center.offset(x, height, z), isRoomLight(x, z) ? lowLight : ceiling);
            }
        }
    }

    /**
     * Iterates min..max inclusive, so the argument order of `startZ` and `endZ` does not matter.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int floorY) {
        for (int z = Math.min(startZ, endZ); z <= Math.max(startZ, endZ); z++) {
            buildCorridorSlice(level, centerX, floorY, z, true);
        }
    }

    /**
     * Same inclusive min..max walk as the Z version, with the width spread across Z instead of X.
     */
    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int floorY) {
        for (int x = Math.min(startX, endX); x <= Math.max(startX, endX); x++) {
            buildCorridorSlice(level, x, floorY, centerZ, false);
        }
    }

    /**
     * `firstCoordinate` is always X and `secondCoordinate` is always Z. `alongZ` decides which one
     * the width offset is added to, which is the axis across the direction of travel.
     */
    private static void buildCorridorSlice(ServerLevel level, int firstCoordinate, int floorY, int secondCoordinate, boolean alongZ) {
        BlockState floor = Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        BlockState sculk = Blocks.SCULK.defaultBlockState();
        BlockState wall = Blocks.REINFORCED_DEEPSLATE.defaultBlockState();
        BlockState ceiling = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState lowLight = Blocks.SCULK_CATALYST.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int offset = -CORRIDOR_HALF_WIDTH; offset <= CORRIDOR_HALF_WIDTH; offset++) {
            int x = alongZ ? firstCoordinate + offset : firstCoordinate;
            int z = alongZ ? secondCoordinate : secondCoordinate + offset;
            // Only the centerline floor block is sculk, which draws a strip down each corridor.
            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, floorY - 1, z), offset == 0 ? sculk : floor);

            // At the room ends these edge walls meet the room's wall ring, so the opening is the 5
            // inner columns.
            boolean edge = Math.abs(offset) == CORRIDOR_HALF_WIDTH;
            for (int y = 0; y < CORRIDOR_HEIGHT; y++) {
                level.setBlockAndUpdate(new BlockPos(x, floorY + y, z), edge ? wall : air);
            }
            // Corridor lights use world X+Z, not room-relative values. Where they fall along the
            // centerline therefore shifts with the origin, one every 9 slices.
            level.setBlockAndUpdate(new BlockPos(x, floorY + CORRIDOR_HEIGHT, z),
                    offset == 0 && Math.floorMod(x + z, 9) == 0 ? lowLight : ceiling);
        }
    }

    /**
     * Lays a 13-long gray wool runner down the middle (z -6..6) over the tiled floor, plus four
     * lantern pillars in a rectangle around it.
     */
    private static void decorateEntrance(ServerLevel level, BlockPos center) {
        for (int z = -6; z <= 6; z++) {
            level.setBlockAndUpdate(center.offset(0, -1, z), GRAY_WOOL_STATE);
        }
        placeSoulLanternPillar(level, center.offset(-5, 0, -3));
        placeSoulLanternPillar(level, center.offset(5, 0, -3));
        placeSoulLanternPillar(level, center.offset(-5, 0, 4));
        placeSoulLanternPillar(level, center.offset(5, 0, 4));
    }

    /**
     * Two crossing 21-block runners meet at the center, where a catalyst stands at floor level on
     * top of the wool.
     */
    private static void decorateEchoHall(ServerLevel level, BlockPos center) {
        for (int z = -10; z <= 10; z++) {
            level.setBlockAndUpdate(center.offset(0, -1, z), GRAY_WOOL_STATE);
        }
        for (int x = -10; x <= 10; x++) {
            level.setBlockAndUpdate(center.offset(x, -1, 0), GRAY_WOOL_STATE);
        }
        placeSensor(level, center.offset(-7, 0, -7));
        placeSensor(level, center.offset(7, 0, -7));
        placeSensor(level, center.offset(-7, 0, 7));
        placeSensor(level, center.offset(7, 0, 7));
        level.setBlockAndUpdate(center.offset(0, 0, 0), Blocks.SCULK_CATALYST.defaultBlockState());
    }

    /**
     * Draws a sculk square outline at radius 6 in the floor, with sensors on either side of the
     * center.
     */
    private static void decorateDen(ServerLevel level, BlockPos center) {
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                if (Math.abs(x) == 6 || Math.abs(z) == 6) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.SCULK.defaultBlockState());
                }
            }
        }
        placeSensor(level, center.offset(-4, 0, 0));
        placeSensor(level, center.offset(4, 0, 0));
    }

    /**
     * A plus-shaped runner 23 blocks long on each axis. It stops 3 blocks short of the walls (half
     * size 14), before the corridor doorways.
     */
    private static void decorateCrossroads(ServerLevel level, BlockPos center) {
        for (int offset = -11; offset <= 11; offset++) {
            level.setBlockAndUpdate(center.offset(offset, -1, 0), GRAY_WOOL_STATE);
            level.setBlockAndUpdate(center.offset(0, -1, offset), GRAY_WOOL_STATE);
        }
        placeSoulLanternPillar(level, center.offset(-6, 0, -6));
        placeSoulLanternPillar(level, center.offset(6, 0, -6));
        placeSoulLanternPillar(level, center.offset(-6, 0, 6));
        placeSoulLanternPillar(level, center.offset(6, 0, 6));
    }

    /**
     * The chiseled pad spans x -4..4 and z -7..-3. The catalysts at x ±5 stand just outside it,
     * flanking the vault chest.
     */
    private static void decorateVault(ServerLevel level, BlockPos center) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -7; z <= -3; z++) {
                level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.CHISELED_DEEPSLATE.defaultBlockState());
            }
        }
        // These go at y 0, the first air layer, so they stand on the floor rather than replacing
        // it.
        level.setBlockAndUpdate(center.offset(-5, 0, -5), Blocks.SCULK_CATALYST.defaultBlockState());
        level.setBlockAndUpdate(center.offset(5, 0, -5), Blocks.SCULK_CATALYST.defaultBlockState());
        placeSoulLanternPillar(level, center.offset(-7, 0, 5));
        placeSoulLanternPillar(level, center.offset(7, 0, 5));
    }

    /**
     * Center runner from z -11 to 11, with shriekers at the four diagonal corners and sensors
     * beside the center.
     */
    private static void decorateRitualHall(ServerLevel level, BlockPos center) {
        for (int z = -11; z <= 11; z++) {
            level.setBlockAndUpdate(center.offset(0, -1, z), GRAY_WOOL_STATE);
        }
        placeShrieker(level, center.offset(-7, 0, -7));
        placeShrieker(level, center.offset(7, 0, -7));
        placeShrieker(level, center.offset(-7, 0, 7));
        placeShrieker(level, center.offset(7, 0, 7));
        placeSensor(level, center.offset(-4, 0, 0));
        placeSensor(level, center.offset(4, 0, 0));
    }

    /**
     * Draws two square rings in the floor by Chebyshev distance from the center: reinforced
     * deepslate at 12 and sculk at 7. Tiles elsewhere keep `buildRoom`'s floor.
     */
    private static void decorateBossRoom(ServerLevel level, BlockPos center) {
        for (int x = -12; x <= 12; x++) {
            for (int z = -12; z <= 12; z++) {
                boolean outerRing = Math.abs(x) == 12 || Math.abs(z) == 12;
                // Checked only when the outer-ring test fails. The two radii never coincide, so no
                // tile is written twice.
                boolean innerRing = Math.max(Math.abs(x), Math.abs(z)) == 7;
                if (outerRing) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
                } else if (innerRing) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.SCULK.defaultBlockState());
                }
            }
        }
        // Corner pillars sit at (±11, ±11), just inside the outer ring. Their 6 blocks (y 0..5)
        // fit under the boss ceiling at y 11.
        buildCatalystPillar(level, center.offset(-11, 0, -11));
        buildCatalystPillar(level, center.offset(11, 0, -11));
        buildCatalystPillar(level, center.offset(-11, 0, 11));
        buildCatalystPillar(level, center.offset(11, 0, 11));
        placeShrieker(level, center.offset(-5, 0, 0));
        placeShrieker(level, center.offset(5, 0, 0));
    }

    private static void placeSensor(ServerLevel level, BlockPos position) {
        level.setBlockAndUpdate(position, Blocks.SCULK_SENSOR.defaultBlockState());
    }

    private static void placeShrieker(ServerLevel level, BlockPos position) {
        level.setBlockAndUpdate(position, Blocks.SCULK_SHRIEKER.defaultBlockState());
    }

    /**
     * A two-block pillar: a polished base with a soul lantern resting directly on top.
     */
    private static void placeSoulLanternPillar(ServerLevel level, BlockPos base) {
        level.setBlockAndUpdate(base, Blocks.POLISHED_DEEPSLATE.defaultBlockState());
        level.setBlockAndUpdate(base.above(), Blocks.SOUL_LANTERN.defaultBlockState());
    }

    /**
     * Five reinforced layers from y 0 to y 4, then a catalyst cap at y 5.
     */
    private static void buildCatalystPillar(ServerLevel level, BlockPos base) {
        for (int y = 0; y <= 4; y++) {
            level.setBlockAndUpdate(base.above(y), Blocks.REINFORCED_DEEPSLATE.defaultBlockState());
        }
        level.setBlockAndUpdate(base.above(5), Blocks.SCULK_CATALYST.defaultBlockState());
    }

    /**
     * True where both room-relative coordinates are multiples of 8. For example, the entrance
     * (half 9) gets a 3x3 grid at -8, 0 and 8, and the boss room (half 18) gets 5x5 at -16..16.
     */
    private static boolean isRoomLight(int x, int z) {
        return Math.floorMod(x, 8) == 0 && Math.floorMod(z, 8) == 0;
    }
}
