/*
 * Builds a fixed, flooded prismarine dungeon around a given origin and returns a
 * DungeonBuildResult with its entry spawn, exit portal base, boss room, boss spawn and level, and
 * the counts of mobs and chests placed. create carves six rooms, joins them with five corridors,
 * then decorates, furnishes and populates them, all by direct block writes. The order matters:
 * rooms fill their interiors with air and their edges with walls, corridors then overwrite those
 * wall edges to cut doorways, and decorations come last so the room fill does not erase them.
 * Monster and chest levels are monsterLevel plus a bonus that grows toward the boss room.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

/**
 * Flooded prismarine dungeon built from Minecraft blocks, ending in a boss room
 * with a sunken water basin.
 */
public final class SunkenReliquaryDungeon {

    /**
     * Public name for this dungeon; no code in this class reads it.
     */
    public static final String DISPLAY_NAME = "Sunken Reliquary";

    /**
     * Interior heights in blocks; the ceiling is written at this y offset, above the air rows 0 to
     * height-1.
     */
    private static final int ROOM_HEIGHT = 9;
    private static final int BOSS_ROOM_HEIGHT = 12;
    /**
     * A corridor slice spans offsets -2..2, so it is five blocks wide with walls at ±2 and a
     * three-wide walkway.
     */
    private static final int CORRIDOR_HALF_WIDTH = 2;
    private static final int CORRIDOR_HEIGHT = 6;

    /**
     * Half sizes give odd room widths of 2*half+1, e.g. 9 gives a 19 by 19 room including its
     * walls.
     */
    private static final int ANTECHAMBER_HALF_SIZE = 9;
    private static final int NAVE_HALF_SIZE = 12;
    private static final int CISTERN_HALF_SIZE = 9;
    private static final int VAULT_HALF_SIZE = 12;
    private static final int BOSS_HALF_SIZE = 16;

    /**
     * The boss basin holds water where x²+z² <= 81 and has a brick rim out to x²+z² <= 100.
     */
    private static final int BASIN_RADIUS = 9;
    private static final int BASIN_DEPTH = 4;

    private SunkenReliquaryDungeon() {
    }

    /**
     * Same as the four-argument create with instanceId 0.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        return create(level, origin, monsterLevel, 0);
    }

    /**
     * Room centres are chosen so that no rooms overlap: the antechamber spans z -9..9 and the nave
     * spans z 28..52, leaving a gap of 28-9 that a corridor bridges. Both ends of each corridor
     * fall on a room's wall line, so the corridor slices replace those wall blocks with air and
     * wall and form doorways.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        BlockPos antechamber = origin;
        BlockPos floodedNave = origin.offset(0, 0, 40);
        BlockPos westCistern = origin.offset(-40, 0, 40);
        BlockPos eastCistern = origin.offset(40, 0, 40);
        BlockPos reliquaryVault = origin.offset(0, 0, 82);
        BlockPos bossRoom = origin.offset(0, 0, 126);

        buildRoom(level, antechamber, ANTECHAMBER_HALF_SIZE, ANTECHAMBER_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, floodedNave, NAVE_HALF_SIZE, NAVE_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, westCistern, CISTERN_HALF_SIZE, CISTERN_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, eastCistern, CISTERN_HALF_SIZE, CISTERN_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, reliquaryVault, VAULT_HALF_SIZE, VAULT_HALF_SIZE, ROOM_HEIGHT);
        buildRoom(level, bossRoom, BOSS_HALF_SIZE, BOSS_HALF_SIZE, BOSS_ROOM_HEIGHT);

        // Corridor ends are the facing wall lines of the two rooms, e.g. z 9 on the antechamber
        // side to z 28 on the nave side, relative to origin.
        buildZCorridor(level, antechamber.getX(), antechamber.getZ() + ANTECHAMBER_HALF_SIZE,
                floodedNave.getZ() - NAVE_HALF_SIZE, origin.getY());
        // The west corridor runs along x from the west cistern's east wall (-31) to the nave's
        // west wall (-12) at the nave's centre z.
        buildXCorridor(level, floodedNave.getZ(), westCistern.getX() + CISTERN_HALF_SIZE,
                floodedNave.getX() - NAVE_HALF_SIZE, origin.getY());
        buildXCorridor(level, floodedNave.getZ(), floodedNave.getX() + NAVE_HALF_SIZE,
                eastCistern.getX() - CISTERN_HALF_SIZE, origin.getY());
        buildZCorridor(level, floodedNave.getX(), floodedNave.getZ() + NAVE_HALF_SIZE,
                reliquaryVault.getZ() - VAULT_HALF_SIZE, origin.getY());
        buildZCorridor(level, reliquaryVault.getX(), reliquaryVault.getZ() + VAULT_HALF_SIZE,
                bossRoom.getZ() - BOSS_HALF_SIZE, origin.getY());

        // Decorations must follow buildRoom and the corridors, because buildRoom would overwrite
        // water, pads and pillars with air or floor tiles.
        decorateAntechamber(level, antechamber);
        decorateFloodedNave(level, floodedNave);
        decorateCistern(level, westCistern);
        decorateCistern(level, eastCistern);
        decorateReliquaryVault(level, reliquaryVault);
        decorateBossRoom(level, bossRoom);

        // Placed in the boss room's south-west area, inside its 16-block half size and clear of
        // the basin and the lantern pillars.
        DungeonSalvageStation.place(level, bossRoom.offset(-13, 0, 11));

        // Each chest call returns a boolean, and each true counts as one, so the total is at most
        // seven.
        int chestsPlaced = 0;
        chestsPlaced += DungeonChestGenerator.tryPlaceNormalChest(level, floodedNave, NAVE_HALF_SIZE, NAVE_HALF_SIZE, monsterLevel + 1, DungeonMaterialType.TIDAL) ? 1 : 0;
        chestsPlaced += DungeonChestGenerator.tryPlaceNormalChest(level, reliquaryVault, VAULT_HALF_SIZE, VAULT_HALF_SIZE, monsterLevel + 4, DungeonMaterialType.TIDAL) ? 1 : 0;
        // Cistern chests sit at (±6, -6), outside the dark-prismarine ring at |x| or |z| = 5 that
        // surrounds each pool.
        chestsPlaced += DungeonChestGenerator.placeGuaranteedNormalChest(level, westCistern.offset(-6, 0, -6), monsterLevel + 3, DungeonMaterialType.TIDAL) ? 1 : 0;
        chestsPlaced += DungeonChestGenerator.placeGuaranteedNormalChest(level, eastCistern.offset(6, 0, -6), monsterLevel + 3, DungeonMaterialType.TIDAL) ? 1 : 0;
        // y+1 places these chests on top of the 3x3 dark prismarine pads that
        // decorateReliquaryVault raises at (±5, 0, 6).
        chestsPlaced += DungeonChestGenerator.placeGuaranteedNormalChest(level, reliquaryVault.offset(-5, 1, 6), monsterLevel + 5, DungeonMaterialType.TIDAL) ? 1 : 0;
        chestsPlaced += DungeonChestGenerator.placeGuaranteedNormalChest(level, reliquaryVault.offset(5, 1, 6), monsterLevel + 5, DungeonMaterialType.TIDAL) ? 1 : 0;
        chestsPlaced += DungeonChestGenerator.placeBossChest(level, bossRoom.offset(0, 0, -13), monsterLevel + 7, DungeonMaterialType.TIDAL) ? 1 : 0;

        // Each spawner call returns a count that is added to the total; the count is not assumed
        // to be 1.
        int spawnedMobs = 0;
        spawnedMobs += DemoMonsterSpawner.spawnTideThrall(level, floodedNave.offset(-7, 0, -5), monsterLevel + 1);
        spawnedMobs += DemoMonsterSpawner.spawnTideThrall(level, floodedNave.offset(7, 0, -5), monsterLevel + 1);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, floodedNave.offset(0, 0, 7), monsterLevel + 1);
        spawnedMobs += DemoMonsterSpawner.spawnBrineHexer(level, floodedNave.offset(-8, 0, 7), monsterLevel + 2);

        spawnedMobs += DemoMonsterSpawner.spawnTideThrall(level, westCistern.offset(5, 0, 4), monsterLevel + 2);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, westCistern.offset(-5, 0, 4), monsterLevel + 2);
        // y-2 puts the sentinel inside the cistern pool, whose water fills y -1 to -4 below the
        // room's centre.
        spawnedMobs += DemoMonsterSpawner.spawnReefSentinel(level, westCistern.offset(0, -2, 0), monsterLevel + 2);

        spawnedMobs += DemoMonsterSpawner.spawnTideThrall(level, eastCistern.offset(-5, 0, 4), monsterLevel + 2);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, eastCistern.offset(5, 0, 4), monsterLevel + 2);
        spawnedMobs += DemoMonsterSpawner.spawnReefSentinel(level, eastCistern.offset(0, -2, 0), monsterLevel + 2);

        spawnedMobs += DemoMonsterSpawner.spawnDeepwroughtHusk(level, reliquaryVault.offset(-7, 0, -6), monsterLevel + 4);
        spawnedMobs += DemoMonsterSpawner.spawnDeepwroughtHusk(level, reliquaryVault.offset(7, 0, -6), monsterLevel + 4);
        spawnedMobs += DemoMonsterSpawner.spawnBrineHexer(level, reliquaryVault.offset(0, 0, -8), monsterLevel + 4);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, reliquaryVault.offset(-8, 0, 8), monsterLevel + 4);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, reliquaryVault.offset(8, 0, 8), monsterLevel + 4);

        spawnedMobs += DemoMonsterSpawner.spawnDeepwroughtHusk(level, bossRoom.offset(-11, 0, -7), monsterLevel + 5);
        spawnedMobs += DemoMonsterSpawner.spawnDeepwroughtHusk(level, bossRoom.offset(11, 0, -7), monsterLevel + 5);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, bossRoom.offset(-12, 0, 9), monsterLevel + 5);
        spawnedMobs += DemoMonsterSpawner.spawnTideLancer(level, bossRoom.offset(12, 0, 9), monsterLevel + 5);
        // Offsets (±5, 3) give x²+z² = 34, inside the basin radius of 81, and y-2 is within the
        // basin's water.
        spawnedMobs += DemoMonsterSpawner.spawnReefSentinel(level, bossRoom.offset(-5, -2, 3), monsterLevel + 5);
        spawnedMobs += DemoMonsterSpawner.spawnReefSentinel(level, bossRoom.offset(5, -2, 3), monsterLevel + 5);

        // y-3 places the boss in the basin's water, one block above the tube coral at y -4.
        BlockPos bossSpawnPosition = bossRoom.offset(0, -3, 0);
        int bossLevel = monsterLevel + 6;
        spawnedMobs += DemoMonsterSpawner.spawnTidalBoss(level, bossSpawnPosition, bossLevel, instanceId);

        // The exit portal base sits in the floor layer at z -6, just past the dark strip that
        // starts at z -5, while the entry spawn stands on that strip at z 4.
        BlockPos exitPortalBase = antechamber.offset(0, -1, -6);
        BlockPos entrySpawn = antechamber.offset(0, 0, 4);
        return new DungeonBuildResult(entrySpawn, exitPortalBase, bossRoom, bossSpawnPosition,
                bossLevel, false, spawnedMobs, chestsPlaced);
    }

    /**
     * Writes the floor at y-1, fills rows 0 to height-1 with air inside and wall blocks on the
     * perimeter, including corners, and then writes a ceiling at y=height. All offsets are
     * relative to center.
     */
    private static void buildRoom(ServerLevel level, BlockPos center, int halfWidth, int halfLength, int height) {
        BlockState floor = Blocks.PRISMARINE.defaultBlockState();
        BlockState darkFloor = Blocks.DARK_PRISMARINE.defaultBlockState();
        BlockState siltFloor = Blocks.SAND.defaultBlockState();
        BlockState wall = Blocks.PRISMARINE_BRICKS.defaultBlockState();
        BlockState accentWall = Blocks.DARK_PRISMARINE.defaultBlockState();
        BlockState ceiling = Blocks.PRISMARINE.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfLength; z <= halfLength; z++) {
                // Deterministic mix of dark, silt and plain floor tiles
                int tile = Math.floorMod(x * 5 + z * 9, 15);
                // Floor tile values 0-2 give dark prismarine and 3-4 give sand, so about 3 in 15
                // tiles are dark and 2 in 15 are sand. For example, x=0 and z=0 gives 0, a dark
                // tile, while x=1 and z=1 gives 14, a plain tile.
                BlockState chosenFloor = tile < 3 ? darkFloor : tile < 5 ? siltFloor : floor;
                DungeonStructureSafety.placeProtectedFloor(level, center.offset(x, -1, z), chosenFloor);

                boolean edge = Math.abs(x) == halfWidth || Math.abs(z) == halfLength;
                for (int y = 0; y < height; y++) {
                    // Wall blocks where (3x+5z+2y) mod 7 == 0 become dark accents. floorMod keeps
                    // negative offsets in the 0-6 range.
                    BlockState wallState = Math.floorMod(x * 3 + z * 5 + y * 2, 7) == 0 ? accentWall : wall;
                    level.setBlockAndUpdate(center.offset(x, y, z), edge ? wallState : air);
                }
                // Lights appear where both offsets are multiples of 6. A half size of 9 gives x
                // and z in {-6, 0, 6}, so there are nine lanterns; the boss room's half size of 16
                // gives 25.
                level.setBlockAndUpdate(center.offset(x, height, z), isRoomLight(x, z) ? light : ceiling);
            }
        }
    }

    /**
     * Sorting the two ends means callers may pass them in either order. The range is inclusive, so
     * both wall lines are carved.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int floorY) {
        int first = Math.min(startZ, endZ);
        int last = Math.max(startZ, endZ);
        for (int z = first; z <= last; z++) {
            buildCorridorSlice(level, centerX, floorY, z, true);
        }
    }

    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int floorY) {
        int first = Math.min(startX, endX);
        int last = Math.max(startX, endX);
        for (int x = first; x <= last; x++) {
            buildCorridorSlice(level, x, floorY, centerZ, false);
        }
    }

    /**
     * The first coordinate is always world X and the second is always world Z. The five-block
     * offset is applied across the run: to X when alongZ is true and to Z otherwise.
     */
    private static void buildCorridorSlice(ServerLevel level, int firstCoordinate, int floorY, int secondCoordinate, boolean alongZ) {
        BlockState floor = Blocks.PRISMARINE_BRICKS.defaultBlockState();
        BlockState channel = Blocks.WATER.defaultBlockState();
        BlockState wall = Blocks.PRISMARINE_BRICKS.defaultBlockState();
        BlockState accent = Blocks.DARK_PRISMARINE.defaultBlockState();
        BlockState ceiling = Blocks.PRISMARINE.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int offset = -CORRIDOR_HALF_WIDTH; offset <= CORRIDOR_HALF_WIDTH; offset++) {
            int x = alongZ ? firstCoordinate + offset : firstCoordinate;
            int z = alongZ ? secondCoordinate : secondCoordinate + offset;
            // The centre column of the floor is a one-block water channel, and the other floor
            // columns are bricks.
            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, floorY - 1, z), offset == 0 ? channel : floor);

            boolean edge = Math.abs(offset) == CORRIDOR_HALF_WIDTH;
            for (int y = 0; y < CORRIDOR_HEIGHT; y++) {
                BlockState wallState = Math.floorMod(x + z + y, 6) == 0 ? accent : wall;
                level.setBlockAndUpdate(new BlockPos(x, floorY + y, z), edge ? wallState : air);
            }
            // The corridor ceiling is at floorY+6. Only centre-column blocks where (x+z) mod 7 ==
            // 0 become lanterns, giving roughly one lantern every seven blocks.
            level.setBlockAndUpdate(new BlockPos(x, floorY + CORRIDOR_HEIGHT, z), offset == 0 && Math.floorMod(x + z, 7) == 0 ? light : ceiling);
        }
    }

    private static void decorateAntechamber(ServerLevel level, BlockPos center) {
        // Overwrites the patterned floor tiles at y-1 with a dark walkway along z -5..6 on the
        // centre line.
        for (int z = -5; z <= 6; z++) {
            level.setBlockAndUpdate(center.offset(0, -1, z), Blocks.DARK_PRISMARINE.defaultBlockState());
        }
        placeLanternPillar(level, center.offset(-6, 0, -4), 3);
        placeLanternPillar(level, center.offset(6, 0, -4), 3);
        placeLanternPillar(level, center.offset(-6, 0, 5), 3);
        placeLanternPillar(level, center.offset(6, 0, 5), 3);
    }

    private static void decorateFloodedNave(ServerLevel level, BlockPos center) {
        // Lays a water cross at floor level from -10 to 10 on both axes, leaving two floor rows
        // before the walls at ±12. The centre block is written twice.
        for (int offset = -NAVE_HALF_SIZE + 2; offset <= NAVE_HALF_SIZE - 2; offset++) {
            level.setBlockAndUpdate(center.offset(offset, -1, 0), Blocks.WATER.defaultBlockState());
            level.setBlockAndUpdate(center.offset(0, -1, offset), Blocks.WATER.defaultBlockState());
        }

        placeLanternPillar(level, center.offset(-6, 0, -6), 5);
        placeLanternPillar(level, center.offset(6, 0, -6), 5);
        placeLanternPillar(level, center.offset(-6, 0, 6), 5);
        placeLanternPillar(level, center.offset(6, 0, 6), 5);

        // The sponges stand on the floor (y 0) at opposite diagonal corners inside the pillars.
        level.setBlockAndUpdate(center.offset(-9, 0, -9), Blocks.WET_SPONGE.defaultBlockState());
        level.setBlockAndUpdate(center.offset(9, 0, 9), Blocks.WET_SPONGE.defaultBlockState());
    }

    /**
     * Digs a 9x9 pool whose water layers run from y -1 to -4, with bedrock at -5 as its bottom.
     */
    private static void decorateCistern(ServerLevel level, BlockPos center) {
        int radius = 4;
        int depth = 3;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                BlockPos rim = center.offset(x, -1, z);
                // rim.below(depth+1) is y -5 relative to center, one below the deepest water
                // layer.
                level.setBlockAndUpdate(rim.below(depth + 1), Blocks.BEDROCK.defaultBlockState());
                for (int y = 0; y <= depth; y++) {
                    level.setBlockAndUpdate(rim.below(y), Blocks.WATER.defaultBlockState());
                }
            }
        }

        // Only the ring at |x| or |z| = 5 is written, from y -1 down to -5, which walls the pool
        // off from the terrain beside it to the depth of the bedrock floor.
        for (int x = -radius - 1; x <= radius + 1; x++) {
            for (int z = -radius - 1; z <= radius + 1; z++) {
                if (Math.abs(x) > radius || Math.abs(z) > radius) {
                    for (int y = 0; y <= depth + 1; y++) {
                        level.setBlockAndUpdate(center.offset(x, -1 - y, z), Blocks.DARK_PRISMARINE.defaultBlockState());
                    }
                }
            }
        }

        // -depth-1 is y -4, the lowest water layer, so the coral blocks replace water at the pool
        // bottom.
        level.setBlockAndUpdate(center.offset(0, -depth - 1, 0), Blocks.TUBE_CORAL_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(center.offset(-2, -depth - 1, 2), Blocks.BRAIN_CORAL_BLOCK.defaultBlockState());
        placeLanternPillar(level, center.offset(-7, 0, 0), 4);
        placeLanternPillar(level, center.offset(7, 0, 0), 4);
    }

    private static void decorateReliquaryVault(ServerLevel level, BlockPos center) {
        // Raises a 3x3 dark pad at y 0 around (±5, 6), which the vault's guaranteed chests rest
        // on.
        for (int x : new int[] {-5, 5}) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    level.setBlockAndUpdate(center.offset(x + dx, 0, 6 + dz), Blocks.DARK_PRISMARINE.defaultBlockState());
                }
            }
        }

        // A water channel in the floor layer runs across the vault at z -9, from x -9 to 9.
        for (int offset = -9; offset <= 9; offset++) {
            level.setBlockAndUpdate(center.offset(offset, -1, -9), Blocks.WATER.defaultBlockState());
        }

        placeLanternPillar(level, center.offset(-9, 0, 0), 5);
        placeLanternPillar(level, center.offset(9, 0, 0), 5);
        placeLanternPillar(level, center.offset(-9, 0, 9), 5);
        placeLanternPillar(level, center.offset(9, 0, 9), 5);
    }

    private static void decorateBossRoom(ServerLevel level, BlockPos center) {
        // The basin is built before the ring so that the ring's condition can exclude the basin
        // and its rim.
        buildBasin(level, center);

        for (int x = -BOSS_HALF_SIZE + 3; x <= BOSS_HALF_SIZE - 3; x++) {
            for (int z = -BOSS_HALF_SIZE + 3; z <= BOSS_HALF_SIZE - 3; z++) {
                int distanceSquared = x * x + z * z;
                // Only floor where 100 < x²+z² <= 169 is rewritten, a band from beyond the rim out
                // to radius 13, which also bounds the loop. For example, (11,0) gives 121 and is
                // paved, while (10,0) gives 100 and is part of the rim, so it is skipped.
                if (distanceSquared > (BASIN_RADIUS + 1) * (BASIN_RADIUS + 1) && distanceSquared <= 169) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.DARK_PRISMARINE.defaultBlockState());
                }
            }
        }

        placeLanternPillar(level, center.offset(-12, 0, -12), 7);
        placeLanternPillar(level, center.offset(12, 0, -12), 7);
        placeLanternPillar(level, center.offset(-12, 0, 12), 7);
        placeLanternPillar(level, center.offset(12, 0, 12), 7);
        // The two shorter pillars flank the boss chest at (0, 0, -13).
        placeLanternPillar(level, center.offset(-6, 0, -13), 6);
        placeLanternPillar(level, center.offset(6, 0, -13), 6);
    }

    private static void buildBasin(ServerLevel level, BlockPos center) {
        // The loop box reaches ±10. Corners where x²+z² > 100 are left untouched.
        for (int x = -BASIN_RADIUS - 1; x <= BASIN_RADIUS + 1; x++) {
            for (int z = -BASIN_RADIUS - 1; z <= BASIN_RADIUS + 1; z++) {
                boolean insideBasin = x * x + z * z <= BASIN_RADIUS * BASIN_RADIUS;
                if (!insideBasin) {
                    if (x * x + z * z <= (BASIN_RADIUS + 1) * (BASIN_RADIUS + 1)) {
                        // The rim bricks run from y -1 down to -6, one block deeper than the
                        // bedrock floor at -5, so the water is enclosed on all sides.
                        for (int y = 0; y <= BASIN_DEPTH + 1; y++) {
                            level.setBlockAndUpdate(center.offset(x, -1 - y, z), Blocks.PRISMARINE_BRICKS.defaultBlockState());
                        }
                    }
                    continue;
                }

                level.setBlockAndUpdate(center.offset(x, -BASIN_DEPTH - 1, z), Blocks.BEDROCK.defaultBlockState());
                for (int y = 0; y < BASIN_DEPTH; y++) {
                    level.setBlockAndUpdate(center.offset(x, -1 - y, z), Blocks.WATER.defaultBlockState());
                }
            }
        }

        // y -BASIN_DEPTH is -4, the bottom water layer, so these blocks replace water on the basin
        // floor.
        level.setBlockAndUpdate(center.offset(0, -BASIN_DEPTH, 0), Blocks.TUBE_CORAL_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(center.offset(-4, -BASIN_DEPTH, 4), Blocks.BRAIN_CORAL_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(center.offset(4, -BASIN_DEPTH, -4), Blocks.SEA_LANTERN.defaultBlockState());
        level.setBlockAndUpdate(center.offset(-4, -BASIN_DEPTH, -4), Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * Writes `height` brick blocks from the base upward and then a sea lantern on top, so the
     * pillar is height+1 blocks tall. The tallest pillars, at 7, end at y 7, under the boss room's
     * 12-block ceiling.
     */
    private static void placeLanternPillar(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y), Blocks.PRISMARINE_BRICKS.defaultBlockState());
        }
        level.setBlockAndUpdate(base.above(height), Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * Takes offsets relative to the room's centre, so the light grid is centred on every room.
     * floorMod makes negative multiples such as -6 count as well.
     */
    private static boolean isRoomLight(int x, int z) {
        return Math.floorMod(x, 6) == 0 && Math.floorMod(z, 6) == 0;
    }
}
