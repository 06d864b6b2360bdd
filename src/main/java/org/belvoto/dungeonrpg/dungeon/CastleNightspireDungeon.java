/*
 * Carves a fixed castle dungeon into a ServerLevel around an origin block, stocks it with chests
 * and monsters, and reports where players enter, leave and fight the boss. create works in a set
 * order: hollow rooms, then corridors that cut doorways through the room walls, then the
 * undercroft stairwell, decorations, sigil braziers, the keep gate seal, salvage stations, chests,
 * garrison and boss. Every position is an offset from origin computed from the constants below,
 * with the rooms chained northward along +Z. The public position helpers therefore let other code
 * find the sigils, wings, undercroft and gate again from the same origin. openKeepGate and
 * isKeepGateSealed act on the gate blocks that create places, and the class keeps no state of its
 * own besides these constants.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

public final class CastleNightspireDungeon {
    public static final String DISPLAY_NAME = "Castle Nightspire";
    /**
     * Added to the caller's monster level for the boss, and used as the base level of the throne
     * and vault chests.
     */
    public static final int BOSS_LEVEL_BONUS = 10;

    /**
     * Corridor slices span offsets -3..3, so each corridor is 7 blocks wide with walls at ±3 and a
     * 5-wide walkable interior. Their interior is 7 blocks tall, with the ceiling at floor + 7.
     */
    private static final int CORRIDOR_HALF_WIDTH = 3;
    private static final int CORRIDOR_HEIGHT = 7;
    private static final int BARBICAN_HALF_SIZE = 9;
    private static final int BARBICAN_HEIGHT = 9;

    /**
     * The layout is a chain along +Z, each room's centre derived from the previous one. The
     * barbican spans z -9..9 and the causeway centre sits at 20, so it spans z 10..30, leaving a
     * 2-block corridor at z 9..10.
     */
    private static final int CAUSEWAY_CENTER_Z = BARBICAN_HALF_SIZE + 11;
    private static final int CAUSEWAY_HALF_X = 15;
    private static final int CAUSEWAY_HALF_Z = 10;
    private static final int CAUSEWAY_HEIGHT = 12;

    /**
     * 20 + 10 + 22 = 52, so the courtyard spans z 30..74 and shares its south wall row (z 30) with
     * the causeway's north wall.
     */
    private static final int COURTYARD_CENTER_Z = CAUSEWAY_CENTER_Z + CAUSEWAY_HALF_Z + 22;
    private static final int COURTYARD_HALF_SIZE = 22;
    private static final int COURTYARD_HEIGHT = 18;

    /**
     * Wing centres sit at x ±56, so each wing spans 40..72 on its side. This leaves the courtyard
     * wall (±22) and the wing wall (±40) joined by corridors 19 blocks long.
     */
    private static final int WING_CENTER_X = COURTYARD_HALF_SIZE + 34;
    private static final int WING_CENTER_Z = COURTYARD_CENTER_Z;
    private static final int WING_HALF_SIZE = 16;
    private static final int ARMORY_HEIGHT = 12;
    private static final int CATHEDRAL_HEIGHT = 16;

    /**
     * The undercroft sits under the courtyard (z 36..68). Its open interior runs from y -16 to -9,
     * and its ceiling is at -16 + 8 = -8.
     */
    private static final int UNDERCROFT_Y = -16;
    private static final int UNDERCROFT_HALF_SIZE = 16;
    private static final int UNDERCROFT_HEIGHT = 8;
    private static final int STAIRWELL_X = -8;
    /**
     * 52 + 22 - 4 = 70, so the stairwell starts inside the courtyard, four blocks short of its
     * north wall.
     */
    private static final int STAIRWELL_TOP_Z = COURTYARD_CENTER_Z + COURTYARD_HALF_SIZE - 4;

    /**
     * 52 + 22 + 40 = 114, so the keep hall spans z 96..132, and the gate corridor fills z 74..96.
     */
    private static final int KEEP_HALL_CENTER_Z = COURTYARD_CENTER_Z + COURTYARD_HALF_SIZE + 40;
    private static final int KEEP_HALL_HALF_SIZE = 18;
    private static final int KEEP_HALL_HEIGHT = 20;
    /**
     * Floor height of the throne room, the royal vault and the corridor joining them to the keep
     * hall. The grand staircase tops out at y 13, so players stand at exactly this height.
     */
    private static final int UPPER_Y = 14;
    /**
     * 114 + 18 + 36 = 168, so the throne room spans z 148..188. The vault centre follows at 168 +
     * 20 + 16 = 204.
     */
    private static final int THRONE_CENTER_Z = KEEP_HALL_CENTER_Z + KEEP_HALL_HALF_SIZE + 36;
    private static final int THRONE_HALF_SIZE = 20;
    private static final int THRONE_HEIGHT = 14;
    private static final int VAULT_CENTER_Z = THRONE_CENTER_Z + THRONE_HALF_SIZE + 16;
    private static final int VAULT_HALF_SIZE = 8;
    private static final int VAULT_HEIGHT = 7;

    /**
     * 52 + 22 = 74, the courtyard's north wall row, where the keep corridor starts. The gate seal
     * occupies this row and the one behind it (z 75).
     */
    public static final int GATE_Z = COURTYARD_CENTER_Z + COURTYARD_HALF_SIZE;
    public static final int GATE_HALF_WIDTH = 2;
    public static final int GATE_HEIGHT = 5;

    /**
     * Sits ten blocks north of the wing and undercroft centres (z 62 against 52), so each sigil
     * lands at (0, 0, 10) inside its room.
     */
    private static final int SIGIL_Z = COURTYARD_CENTER_Z + 10;

    private CastleNightspireDungeon() {
    }

    /**
     * Same x as the armory centre, so this brazier stands inside the west wing.
     */
    public static BlockPos westSigilPosition(BlockPos origin) {
        return origin.offset(-WING_CENTER_X, 0, SIGIL_Z);
    }

    public static BlockPos eastSigilPosition(BlockPos origin) {
        return origin.offset(WING_CENTER_X, 0, SIGIL_Z);
    }

    /**
     * Lies at the undercroft floor level, directly under the courtyard at the same sigil z.
     */
    public static BlockPos undercroftSigilPosition(BlockPos origin) {
        return origin.offset(0, UNDERCROFT_Y, SIGIL_Z);
    }

    public static BlockPos westWingCenter(BlockPos origin) {
        return origin.offset(-WING_CENTER_X, 0, WING_CENTER_Z);
    }

    public static BlockPos eastWingCenter(BlockPos origin) {
        return origin.offset(WING_CENTER_X, 0, WING_CENTER_Z);
    }

    public static BlockPos undercroftCenter(BlockPos origin) {
        return origin.offset(0, UNDERCROFT_Y, COURTYARD_CENTER_Z);
    }

    /**
     * Centre of the gate's front row on the courtyard floor; the seal, open and sealed-check code
     * all offset from here.
     */
    public static BlockPos gateBase(BlockPos origin) {
        return origin.offset(0, 0, GATE_Z);
    }

    /**
     * Uses instance id 0.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel) {
        return create(level, origin, monsterLevel, 0);
    }

    /**
     * The order of the steps matters. buildRoom and the corridor slices write air through their
     * whole interior, so anything placed before them would be erased. Decorations, gate, chests
     * and monsters therefore come last. The monster count includes the boss; the chest count is
     * whatever placeChests reports.
     */
    public static DungeonBuildResult create(ServerLevel level, BlockPos origin, int monsterLevel, int instanceId) {
        // The barbican is centred on origin itself, so entry spawn and exit portal positions are
        // small offsets from it.
        BlockPos barbican = origin;
        BlockPos causeway = origin.offset(0, 0, CAUSEWAY_CENTER_Z);
        BlockPos courtyard = origin.offset(0, 0, COURTYARD_CENTER_Z);
        BlockPos armory = westWingCenter(origin);
        BlockPos cathedral = eastWingCenter(origin);
        BlockPos undercroft = undercroftCenter(origin);
        BlockPos keepHall = origin.offset(0, 0, KEEP_HALL_CENTER_Z);
        BlockPos throneRoom = origin.offset(0, UPPER_Y, THRONE_CENTER_Z);
        BlockPos royalVault = origin.offset(0, UPPER_Y, VAULT_CENTER_Z);

        // Rooms first: their walls are then broken open by the corridors, which overwrite the
        // shared wall rows with air.
        buildRoom(level, barbican, BARBICAN_HALF_SIZE, BARBICAN_HALF_SIZE, BARBICAN_HEIGHT);
        buildRoom(level, causeway, CAUSEWAY_HALF_X, CAUSEWAY_HALF_Z, CAUSEWAY_HEIGHT);
        buildCourtyardShell(level, courtyard);
        buildRoom(level, armory, WING_HALF_SIZE, WING_HALF_SIZE, ARMORY_HEIGHT);
        buildRoom(level, cathedral, WING_HALF_SIZE, WING_HALF_SIZE, CATHEDRAL_HEIGHT);
        buildRoom(level, undercroft, UNDERCROFT_HALF_SIZE, UNDERCROFT_HALF_SIZE, UNDERCROFT_HEIGHT);
        buildRoom(level, keepHall, KEEP_HALL_HALF_SIZE, KEEP_HALL_HALF_SIZE, KEEP_HALL_HEIGHT);
        buildRoom(level, throneRoom, THRONE_HALF_SIZE, THRONE_HALF_SIZE, THRONE_HEIGHT);
        buildRoom(level, royalVault, VAULT_HALF_SIZE, VAULT_HALF_SIZE, VAULT_HEIGHT);

        // Corridor ends are inclusive. Here z runs from 9 (barbican north wall) to 10 (causeway
        // south wall), two slices that open both walls.
        buildZCorridor(level, origin.getX(), barbican.getZ() + BARBICAN_HALF_SIZE,
                causeway.getZ() - CAUSEWAY_HALF_Z, origin.getY());
        // Both ends equal z 30, the wall row shared by causeway and courtyard, so a single slice
        // makes the doorway.
        buildZCorridor(level, origin.getX(), causeway.getZ() + CAUSEWAY_HALF_Z,
                courtyard.getZ() - COURTYARD_HALF_SIZE, origin.getY());
        // Runs along x from -40 (armory east wall) to -22 (courtyard west wall) at the courtyard's
        // centre z.
        buildXCorridor(level, origin.getZ() + WING_CENTER_Z, armory.getX() + WING_HALF_SIZE,
                courtyard.getX() - COURTYARD_HALF_SIZE, origin.getY());
        buildXCorridor(level, origin.getZ() + WING_CENTER_Z, courtyard.getX() + COURTYARD_HALF_SIZE,
                cathedral.getX() - WING_HALF_SIZE, origin.getY());
        // Runs from the courtyard north wall (z 74) to the keep hall south wall (z 96);
        // sealKeepGate later blocks its first two rows.
        buildZCorridor(level, origin.getX(), origin.getZ() + GATE_Z,
                keepHall.getZ() - KEEP_HALL_HALF_SIZE, origin.getY());
        // Raised by UPPER_Y so it leaves the keep hall's north wall at the height the grand
        // staircase reaches and runs to the throne room at z 148.
        buildZCorridor(level, origin.getX(), keepHall.getZ() + KEEP_HALL_HALF_SIZE,
                throneRoom.getZ() - THRONE_HALF_SIZE, origin.getY() + UPPER_Y);
        buildZCorridor(level, origin.getX(), throneRoom.getZ() + THRONE_HALF_SIZE,
                royalVault.getZ() - VAULT_HALF_SIZE, origin.getY() + UPPER_Y);
        // Must follow the rooms: it carves through the courtyard floor and hangs its lower steps
        // inside the undercroft's open interior.
        buildUndercroftStairwell(level, origin);

        // Decorations follow all carving so nothing placed here is cleared back to air.
        decorateBarbican(level, barbican);
        buildMoatAndCauseway(level, causeway);
        decorateCourtyard(level, courtyard);
        decorateArmory(level, armory);
        decorateCathedral(level, cathedral);
        decorateUndercroft(level, undercroft);
        buildGrandStaircase(level, keepHall);
        decorateThroneRoom(level, throneRoom);
        decorateRoyalVault(level, royalVault);

        // All three braziers are placed unlit.
        placeSigilBrazier(level, westSigilPosition(origin), false);
        placeSigilBrazier(level, eastSigilPosition(origin), false);
        placeSigilBrazier(level, undercroftSigilPosition(origin), false);
        // Has to run after the gate corridor is cut, or the corridor slices would clear the seal.
        sealKeepGate(level, origin);
        DungeonSalvageStation.place(level, barbican.offset(-6, 0, 5));
        DungeonSalvageStation.place(level, royalVault.offset(-4, 0, 0));

        // Chests are placed after every structure pass, so no later build step overwrites them.
        int chests = placeChests(level, origin, monsterLevel, throneRoom, royalVault);
        int monsters = spawnGarrison(level, origin, monsterLevel, instanceId, causeway, courtyard, armory, cathedral,
                undercroft, keepHall, throneRoom);

        // Six blocks south of the throne room centre, in open floor between the entrance and the
        // dais.
        BlockPos bossSpawnPosition = throneRoom.offset(0, 0, -6);
        int bossMonsterLevel = monsterLevel + BOSS_LEVEL_BONUS;
        monsters += DemoMonsterSpawner.spawnNightspireSovereign(level, bossSpawnPosition, bossMonsterLevel, instanceId);

        // The portal base is one block down, in the barbican floor, three blocks inside its south
        // wall (z -6). Players spawn at z 3, across the red runner from it.
        BlockPos exitPortalBase = barbican.offset(0, -1, -BARBICAN_HALF_SIZE + 3);
        BlockPos entrySpawn = barbican.offset(0, 0, BARBICAN_HALF_SIZE - 6);
        // The throne room centre is reported alongside the boss position.
        return new DungeonBuildResult(entrySpawn, exitPortalBase, throneRoom, bossSpawnPosition,
                bossMonsterLevel, false, monsters, chests);
    }

    /**
     * Makes 16 placement calls and counts the ones that return true, so the result is between 0
     * and 16. Chest levels rise with depth: +2 to +5 over the base level in the outer rooms, then
     * up to BOSS_LEVEL_BONUS + 2 in the throne room and vault. Every chest uses the ROYAL material
     * type.
     */
    private static int placeChests(
            ServerLevel level,
            BlockPos origin,
            int monsterLevel,
            BlockPos throneRoom,
            BlockPos royalVault) {
        int chests = 0;
        // Courtyard-relative (-10, 12, 20): on the wall walk, whose floor is at y 11 and whose
        // width covers z 19..21.
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(-10, 12, COURTYARD_CENTER_Z + COURTYARD_HALF_SIZE - 2), monsterLevel + 3, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(2, 12, COURTYARD_CENTER_Z + COURTYARD_HALF_SIZE - 2), monsterLevel + 3, DungeonMaterialType.ROYAL) ? 1 : 0;
        // -56 - 16 + 8 = -64 is armory x -8, and y 6 stands on the plank loft at y 5. The two
        // chests sit at loft z -8 and +8.
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(-WING_CENTER_X - WING_HALF_SIZE + 8, 6, WING_CENTER_Z - WING_HALF_SIZE + 8), monsterLevel + 4, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(-WING_CENTER_X - WING_HALF_SIZE + 8, 6, WING_CENTER_Z + WING_HALF_SIZE - 8), monsterLevel + 4, DungeonMaterialType.ROYAL) ? 1 : 0;
        // Cathedral-relative (0, 1, -6), on the front edge of the altar dais, whose top is at y 0.
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(WING_CENTER_X, 1, WING_CENTER_Z - 6), monsterLevel + 4, DungeonMaterialType.ROYAL) ? 1 : 0;
        // Undercroft-relative (±10, 0, -8), in the open floor between the lantern pillars and the
        // cell rows.
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(-10, UNDERCROFT_Y, COURTYARD_CENTER_Z - UNDERCROFT_HALF_SIZE + 8), monsterLevel + 4, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(10, UNDERCROFT_Y, COURTYARD_CENTER_Z - UNDERCROFT_HALF_SIZE + 8), monsterLevel + 4, DungeonMaterialType.ROYAL) ? 1 : 0;
        // Keep-relative (±14, 7, 1), on top of the side balconies whose planks are at y 6.
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(-14, 7, KEEP_HALL_CENTER_Z + 1), monsterLevel + 5, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, origin.offset(14, 7, KEEP_HALL_CENTER_Z + 1), monsterLevel + 5, DungeonMaterialType.ROYAL) ? 1 : 0;
        // These two get the room centre and half extents rather than a fixed spot, and their
        // result may be false.
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, origin.offset(0, 0, COURTYARD_CENTER_Z), COURTYARD_HALF_SIZE, COURTYARD_HALF_SIZE, monsterLevel + 2, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.tryPlaceNormalChest(level, origin.offset(0, 0, KEEP_HALL_CENTER_Z), KEEP_HALL_HALF_SIZE, KEEP_HALL_HALF_SIZE, monsterLevel + 5, DungeonMaterialType.ROYAL) ? 1 : 0;
        // For a base level of 20, the boss chests get 32, 32 and 31, and the two plain vault
        // chests get 30.
        chests += DungeonChestGenerator.placeBossChest(level, throneRoom.offset(0, 0, -THRONE_HALF_SIZE + 4), monsterLevel + BOSS_LEVEL_BONUS + 2, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeBossChest(level, royalVault.offset(3, 0, 4), monsterLevel + BOSS_LEVEL_BONUS + 2, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeBossChest(level, royalVault.offset(5, 0, -4), monsterLevel + BOSS_LEVEL_BONUS + 1, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, royalVault.offset(3, 0, -4), monsterLevel + BOSS_LEVEL_BONUS, DungeonMaterialType.ROYAL) ? 1 : 0;
        chests += DungeonChestGenerator.placeGuaranteedNormalChest(level, royalVault.offset(5, 0, 4), monsterLevel + BOSS_LEVEL_BONUS, DungeonMaterialType.ROYAL) ? 1 : 0;
        return chests;
    }

    /**
     * Sums the return values of 38 spawn calls; each call's return is added as is. Levels go from
     * +1 on the causeway to +8 in the throne room. Only the three +6 calls (armory, cathedral,
     * undercroft centres) also receive the instance id.
     */
    private static int spawnGarrison(
            ServerLevel level,
            BlockPos origin,
            int monsterLevel,
            int instanceId,
            BlockPos causeway,
            BlockPos courtyard,
            BlockPos armory,
            BlockPos cathedral,
            BlockPos undercroft,
            BlockPos keepHall,
            BlockPos throneRoom) {
        int monsters = 0;
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, causeway.offset(-10, 0, CAUSEWAY_HALF_Z - 2), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, causeway.offset(10, 0, CAUSEWAY_HALF_Z - 2), monsterLevel + 1);
        // y -2 is the top water layer of the moat, so the hounds start in the water on either side
        // of the bridge.
        monsters += DemoMonsterSpawner.spawnCryptHound(level, causeway.offset(-8, -2, 0), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnCryptHound(level, causeway.offset(8, -2, 0), monsterLevel + 1);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, courtyard.offset(-8, 0, -10), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, courtyard.offset(8, 0, -10), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, courtyard.offset(-8, 0, 12), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, courtyard.offset(8, 0, 12), monsterLevel + 2);
        // y 12 over courtyard z 20 places these on the wall walk next to its two chests.
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, courtyard.offset(-13, 12, 20), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, courtyard.offset(-1, 12, 20), monsterLevel + 2);
        monsters += DemoMonsterSpawner.spawnGaleSentinel(level, courtyard.offset(0, 0, 16), monsterLevel + 3);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, armory.offset(-8, 0, -8), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, armory.offset(8, 0, -8), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, armory.offset(-8, 0, 8), monsterLevel + 4);
        // On the armory plank loft (planks at y 5), above the sentinels on the floor.
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, armory.offset(-8, 6, 4), monsterLevel + 4);
        // Spawned next to the foot of the loft stairs, which rise from x 2 to -3.
        monsters += DemoMonsterSpawner.spawnIronMarshal(level, armory.offset(4, 0, 0), monsterLevel + 6, instanceId);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, cathedral.offset(-9, 0, -9), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, cathedral.offset(9, 0, -9), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, cathedral.offset(-6, 0, 8), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, cathedral.offset(6, 0, 8), monsterLevel + 4);
        // y 1 puts it on the altar dais in front of the gold block.
        monsters += DemoMonsterSpawner.spawnGaleSentinel(level, cathedral.offset(0, 1, -10), monsterLevel + 5);
        monsters += DemoMonsterSpawner.spawnPaleCantor(level, cathedral.offset(0, 0, 0), monsterLevel + 6, instanceId);
        // (±11, 0, -6) is exactly the door opening of the cell at z -6 on each side.
        monsters += DemoMonsterSpawner.spawnBonecageArcher(level, undercroft.offset(-11, 0, -6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnBonecageArcher(level, undercroft.offset(11, 0, -6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnCryptHound(level, undercroft.offset(-6, 0, 6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnCryptHound(level, undercroft.offset(6, 0, 6), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnCryptHound(level, undercroft.offset(0, 0, -8), monsterLevel + 4);
        monsters += DemoMonsterSpawner.spawnTheGaoler(level, undercroft.offset(0, 0, 0), monsterLevel + 6, instanceId);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, keepHall.offset(-8, 0, -14), monsterLevel + 6);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, keepHall.offset(8, 0, -14), monsterLevel + 6);
        // On the keep balconies beside the two balcony chests.
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, keepHall.offset(-13, 7, 1), monsterLevel + 7);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, keepHall.offset(13, 7, 1), monsterLevel + 7);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, throneRoom.offset(-10, 0, -12), monsterLevel + 8);
        monsters += DemoMonsterSpawner.spawnNightspireSentinel(level, throneRoom.offset(10, 0, -12), monsterLevel + 8);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, throneRoom.offset(-14, 0, 10), monsterLevel + 8);
        monsters += DemoMonsterSpawner.spawnNightspireCrossbowman(level, throneRoom.offset(14, 0, 10), monsterLevel + 8);
        monsters += DemoMonsterSpawner.spawnGaleSentinel(level, throneRoom.offset(-14, 0, -4), monsterLevel + 8);
        monsters += DemoMonsterSpawner.spawnGaleSentinel(level, throneRoom.offset(14, 0, -4), monsterLevel + 8);
        return monsters;
    }

    /**
     * Builds a box of (2·halfWidth+1) by (2·halfLength+1) columns; the barbican, for example, is
     * 19 by 19. It has a checkered floor at y -1, perimeter walls from y 0 to height-1 and a
     * ceiling at y height. Everything inside the walls becomes air.
     */
    private static void buildRoom(ServerLevel level, BlockPos center, int halfWidth, int halfLength, int height) {
        BlockState floor = Blocks.POLISHED_ANDESITE.defaultBlockState();
        BlockState darkFloor = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState accent = Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        BlockState ceiling = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState light = Blocks.GLOWSTONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int x = -halfWidth; x <= halfWidth; x++) {
            for (int z = -halfLength; z <= halfLength; z++) {
                // floorMod keeps the checker correct for negative offsets, where x + z is odd at
                // (-1, 0) and even at (-1, -1).
                boolean checker = Math.floorMod(x + z, 2) == 0;
                DungeonStructureSafety.placeProtectedFloor(level, center.offset(x, -1, z), checker ? floor : darkFloor);
                // Only the outer ring of columns gets wall blocks; every other column stays open.
                boolean perimeter = Math.abs(x) == halfWidth || Math.abs(z) == halfLength;
                for (int y = 0; y < height; y++) {
                    // Sprinkles deepslate accents on a diagonal lattice. For example, (0,0,0) and
                    // (1,1,-2) both give multiples of 11, while (1,0,0) gives 3 and stays plain
                    // brick.
                    BlockState wallState = Math.floorMod(x * 3 + z * 5 + y * 7, 11) == 0 ? accent : wall;
                    // Writing air into interior columns clears whatever was there before, which is
                    // why create builds rooms before any other step.
                    level.setBlockAndUpdate(center.offset(x, y, z), perimeter ? wallState : air);
                }
                // Glowstone sits where both offsets are multiples of 7. The barbican's range -9..9
                // hits -7, 0 and 7 on each axis, giving 9 lights.
                level.setBlockAndUpdate(center.offset(x, height, z), isRoomLight(x, z) ? light : ceiling);
            }
        }
    }

    /**
     * Same box shape as buildRoom but 45 by 45 and 18 tall, with a black-concrete sky ceiling,
     * notched battlements and scattered lantern stars instead of a lit stone ceiling.
     */
    private static void buildCourtyardShell(ServerLevel level, BlockPos center) {
        BlockState floor = Blocks.POLISHED_ANDESITE.defaultBlockState();
        BlockState path = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState accent = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
        BlockState sky = Blocks.CONCRETE.black().defaultBlockState();
        BlockState star = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int x = -COURTYARD_HALF_SIZE; x <= COURTYARD_HALF_SIZE; x++) {
            for (int z = -COURTYARD_HALF_SIZE; z <= COURTYARD_HALF_SIZE; z++) {
                // Marks floor tiles in diagonal bands, for example (0,0) and (1,2) since 3·1 + 2 =
                // 5.
                boolean cobbled = Math.floorMod(x * 3 + z, 5) == 0;
                DungeonStructureSafety.placeProtectedFloor(level, center.offset(x, -1, z), cobbled ? path : floor);

                boolean perimeter = Math.abs(x) == COURTYARD_HALF_SIZE || Math.abs(z) == COURTYARD_HALF_SIZE;
                for (int y = 0; y < COURTYARD_HEIGHT; y++) {
                    // The top two wall rows (y 16 and 17) are left open wherever x + z is even,
                    // which alternates merlons and gaps along the rim.
                    boolean crenel = perimeter && y >= COURTYARD_HEIGHT - 2 && Math.floorMod(x + z, 2) == 0;
                    BlockState wallState = Math.floorMod(x * 5 + z * 3, 9) == 0 ? accent : wall;
                    level.setBlockAndUpdate(center.offset(x, y, z), perimeter && !crenel ? wallState : air);
                }

                // Roughly one ceiling tile in 23 becomes a sea lantern, including the one above
                // the centre.
                boolean starTile = Math.floorMod(x * 13 + z * 7, 23) == 0;
                level.setBlockAndUpdate(center.offset(x, COURTYARD_HEIGHT, z), starTile ? star : sky);
            }
        }
    }

    /**
     * Inclusive between both ends in either order, so callers may pass start and end in any order.
     * Equal ends give one slice.
     */
    private static void buildZCorridor(ServerLevel level, int centerX, int startZ, int endZ, int floorY) {
        for (int z = Math.min(startZ, endZ); z <= Math.max(startZ, endZ); z++) {
            buildCorridorSlice(level, centerX, floorY, z, true);
        }
    }

    /**
     * Same as buildZCorridor but stepping along x, with the slice spread across z.
     */
    private static void buildXCorridor(ServerLevel level, int centerZ, int startX, int endX, int floorY) {
        for (int x = Math.min(startX, endX); x <= Math.max(startX, endX); x++) {
            buildCorridorSlice(level, x, floorY, centerZ, false);
        }
    }

    /**
     * Works in absolute world coordinates, unlike the room builders. Along Z, firstCoordinate is
     * the centre x and the slice spreads across x; along X it is the running x, and the slice
     * spreads across z around secondCoordinate.
     */
    private static void buildCorridorSlice(ServerLevel level, int firstCoordinate, int floorY, int secondCoordinate, boolean alongZ) {
        BlockState floor = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState runner = Blocks.WOOL.red().defaultBlockState();
        BlockState wall = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState accent = Blocks.GILDED_BLACKSTONE.defaultBlockState();
        BlockState ceiling = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState light = Blocks.GLOWSTONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        for (int offset = -CORRIDOR_HALF_WIDTH; offset <= CORRIDOR_HALF_WIDTH; offset++) {
            int x = alongZ ? firstCoordinate + offset : firstCoordinate;
            int z = alongZ ? secondCoordinate : secondCoordinate + offset;
            // The middle three blocks (|offset| ≤ 1) form a red runner; the rest of the floor is
            // polished blackstone.
            DungeonStructureSafety.placeProtectedFloor(level, new BlockPos(x, floorY - 1, z), Math.abs(offset) <= 1 ? runner : floor);
            // Only offsets ±3 become wall; every block between them is cleared to air up to the
            // ceiling.
            boolean edge = Math.abs(offset) == CORRIDOR_HALF_WIDTH;
            for (int y = 0; y < CORRIDOR_HEIGHT; y++) {
                // The accent pattern uses world coordinates, so it shifts with the dungeon's
                // origin rather than staying fixed to the layout.
                BlockState wallState = Math.floorMod(x + z + y * 3, 13) == 0 ? accent : wall;
                level.setBlockAndUpdate(new BlockPos(x, floorY + y, z), edge ? wallState : air);
            }
            // Lights only the centre line, at world positions where x + z is a multiple of 8. A
            // corridor running along z at x 0 therefore gets one light every 8 blocks.
            level.setBlockAndUpdate(new BlockPos(x, floorY + CORRIDOR_HEIGHT, z), offset == 0 && Math.floorMod(x + z, 8) == 0 ? light : ceiling);
        }
    }

    /**
     * Fills the first two rows of the keep corridor: a 7 by 7 frame matching the corridor's full
     * cross-section, then a 5 by 5 core. The core's front layer is crying obsidian and its back
     * layer is bedrock.
     */
    private static void sealKeepGate(ServerLevel level, BlockPos origin) {
        BlockPos base = gateBase(origin);
        // Offsets -3..3 and heights 0..GATE_HEIGHT+1 cover the corridor interior, walls included.
        // Gilded blackstone goes in front, bricks behind.
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y < GATE_HEIGHT + 2; y++) {
                level.setBlockAndUpdate(base.offset(x, y, 0), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                level.setBlockAndUpdate(base.offset(x, y, 1), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }
        // Overwrites the centre of the frame, leaving a 1-block border on the sides and two rows
        // of lintel above.
        for (int x = -GATE_HALF_WIDTH; x <= GATE_HALF_WIDTH; x++) {
            for (int y = 0; y < GATE_HEIGHT; y++) {
                level.setBlockAndUpdate(base.offset(x, y, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
                level.setBlockAndUpdate(base.offset(x, y, 1), Blocks.BEDROCK.defaultBlockState());
            }
        }
    }

    /**
     * Clears only the 5 by 5 core on both layers, so the frame and lintel remain as a doorway.
     */
    public static void openKeepGate(ServerLevel level, BlockPos origin) {
        BlockPos base = gateBase(origin);
        for (int x = -GATE_HALF_WIDTH; x <= GATE_HALF_WIDTH; x++) {
            for (int y = 0; y < GATE_HEIGHT; y++) {
                level.setBlockAndUpdate(base.offset(x, y, 0), Blocks.AIR.defaultBlockState());
                level.setBlockAndUpdate(base.offset(x, y, 1), Blocks.AIR.defaultBlockState());
            }
        }
    }

    /**
     * Probes the back-layer block at height 2 in the gate centre. It is bedrock only while the
     * core from sealKeepGate is in place, and air after openKeepGate.
     */
    public static boolean isKeepGateSealed(ServerLevel level, BlockPos origin) {
        return level.getBlockState(gateBase(origin).offset(0, 2, 1)).is(Blocks.BEDROCK);
    }

    /**
     * Lays a 3 by 3 plinth at the given height, with chiselled blackstone at its centre and the
     * sigil block on top. Calling it again with lit = true replaces the top block.
     */
    public static void placeSigilBrazier(ServerLevel level, BlockPos position, boolean lit) {
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                level.setBlockAndUpdate(position.offset(x, 0, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(position, Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
        level.setBlockAndUpdate(position.above(), sigilState(lit));
    }

    /**
     * Sea lantern when lit, redstone lamp otherwise. create places braziers through this with
     * false.
     */
    public static BlockState sigilState(boolean lit) {
        return lit ? Blocks.SEA_LANTERN.defaultBlockState() : Blocks.REDSTONE_LAMP.defaultBlockState();
    }

    /**
     * The red runner crosses the barbican along x at z 0, between the entry spawn (z 3) and the
     * exit portal (z -6).
     */
    private static void decorateBarbican(ServerLevel level, BlockPos center) {
        for (int x = -4; x <= 4; x++) {
            level.setBlockAndUpdate(center.offset(x, -1, 0), Blocks.WOOL.red().defaultBlockState());
        }
        placeLanternPillar(level, center.offset(-6, 0, -4), 4);
        placeLanternPillar(level, center.offset(6, 0, -4), 4);
        placeBannerColumn(level, center.offset(-7, 0, BARBICAN_HALF_SIZE - 2), 5);
        placeBannerColumn(level, center.offset(7, 0, BARBICAN_HALF_SIZE - 2), 5);
    }

    /**
     * Turns the causeway floor into a water moat with a stone bridge down the middle. The bridge
     * deck rises one step from each end to a raised centre, with curbs on both edges and lanterns
     * along them.
     */
    private static void buildMoatAndCauseway(ServerLevel level, BlockPos center) {
        // The moat leaves one column of floor on the x sides (half 14 inside the wall at 15) and
        // two rows at each z end (half 8 inside 10).
        int moatHalfX = CAUSEWAY_HALF_X - 1;
        int moatHalfZ = CAUSEWAY_HALF_Z - 2;
        int bridgeHalf = CORRIDOR_HALF_WIDTH;
        for (int x = -moatHalfX; x <= moatHalfX; x++) {
            for (int z = -moatHalfZ; z <= moatHalfZ; z++) {
                // Only columns outside the bridge width (|x| > 3) are dug out. Each gets bedrock
                // at -6, water from -5 to -2 and an empty block at -1 where the floor was.
                if (Math.abs(x) > bridgeHalf) {
                    level.setBlockAndUpdate(center.offset(x, -6, z), Blocks.BEDROCK.defaultBlockState());
                    for (int depth = 2; depth <= 5; depth++) {
                        level.setBlockAndUpdate(center.offset(x, -depth, z), Blocks.WATER.defaultBlockState());
                    }
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        // Goes one block wider than the moat, so its outer ring and the bridge columns are filled
        // with bricks from y -1 to -6. These form the basin walls and the bridge pier.
        for (int x = -moatHalfX - 1; x <= moatHalfX + 1; x++) {
            for (int z = -moatHalfZ - 1; z <= moatHalfZ + 1; z++) {
                boolean insideMoat = Math.abs(x) <= moatHalfX && Math.abs(z) <= moatHalfZ;
                boolean onBridge = Math.abs(x) <= bridgeHalf;
                if (!insideMoat || onBridge) {
                    for (int depth = 1; depth <= 6; depth++) {
                        level.setBlockAndUpdate(center.offset(x, -depth, z),
                                Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                    }
                }
            }
        }

        // Skips the end rows at z ±10, which are the room's own walls.
        for (int z = -CAUSEWAY_HALF_Z + 1; z <= CAUSEWAY_HALF_Z - 1; z++) {
            int deckFloorY = causewayDeckFloorY(z);
            for (int x = -bridgeHalf; x <= bridgeHalf; x++) {
                level.setBlockAndUpdate(center.offset(x, deckFloorY, z), Math.abs(x) <= 1 ? Blocks.WOOL.red().defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                for (int y = deckFloorY + 1; y <= deckFloorY + 5; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
            // The curbs at x ±3 stand one block above the deck.
            level.setBlockAndUpdate(center.offset(-bridgeHalf, deckFloorY + 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            level.setBlockAndUpdate(center.offset(bridgeHalf, deckFloorY + 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        // z runs -4, 0 and 4. At y 3 the lanterns stand on the curbs, which are at y 2 over the
        // raised middle deck.
        for (int z = -CAUSEWAY_HALF_Z + 6; z <= CAUSEWAY_HALF_Z - 6; z += 4) {
            level.setBlockAndUpdate(center.offset(-bridgeHalf, 3, z), Blocks.LANTERN.defaultBlockState());
            level.setBlockAndUpdate(center.offset(bridgeHalf, 3, z), Blocks.LANTERN.defaultBlockState());
        }
    }

    /**
     * Deck floor height at a causeway z offset. |z| of 9 gives -1 (level with the room floor), |z|
     * of 8 gives 0, and anything nearer the centre gives 1, which makes a one-step ramp at each
     * end.
     */
    private static int causewayDeckFloorY(int z) {
        int distanceFromEdge = CAUSEWAY_HALF_Z - Math.abs(z);
        if (distanceFromEdge <= 1) {
            return -1;
        }
        if (distanceFromEdge == 2) {
            return 0;
        }
        return 1;
    }

    /**
     * A 9 by 9 fountain: a brick rim at Chebyshev distance 4, and water replacing the floor one
     * block down everywhere inside it.
     */
    private static void decorateCourtyard(ServerLevel level, BlockPos center) {
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                int distance = Math.max(Math.abs(x), Math.abs(z));
                if (distance == 4) {
                    level.setBlockAndUpdate(center.offset(x, 0, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                } else {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.WATER.defaultBlockState());
                }
            }
        }
        // Column of chiselled blackstone at y 0..3, capped with gold and a sea lantern at y 4 and
        // 5.
        for (int y = 0; y <= 3; y++) {
            level.setBlockAndUpdate(center.offset(0, y, 0), Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
        }
        level.setBlockAndUpdate(center.offset(0, 4, 0), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(center.offset(0, 5, 0), Blocks.SEA_LANTERN.defaultBlockState());
        // Tower centres sit 3 blocks in from each courtyard corner (±19), so their 5-wide bodies
        // end one block short of the walls.
        buildTower(level, center.offset(-COURTYARD_HALF_SIZE + 3, 0, -COURTYARD_HALF_SIZE + 3));
        buildTower(level, center.offset(COURTYARD_HALF_SIZE - 3, 0, -COURTYARD_HALF_SIZE + 3));
        buildTower(level, center.offset(-COURTYARD_HALF_SIZE + 3, 0, COURTYARD_HALF_SIZE - 3));
        buildTower(level, center.offset(COURTYARD_HALF_SIZE - 3, 0, COURTYARD_HALF_SIZE - 3));
        buildWallWalk(level, center);
    }

    /**
     * Solid 5 by 5 by 15 tower with a patterned brick shell around a blackstone core and a sea
     * lantern on top at y 15.
     */
    private static void buildTower(ServerLevel level, BlockPos base) {
        int half = 2;
        int height = 15;
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                for (int y = 0; y < height; y++) {
                    // On the top row, edge blocks where x + z is even are skipped, not set to air,
                    // so whatever was there before stays.
                    boolean crenel = y == height - 1 && (Math.abs(x) == half || Math.abs(z) == half) && Math.floorMod(x + z, 2) == 0;
                    if (!crenel) {
                        boolean shell = Math.abs(x) == half || Math.abs(z) == half;
                        level.setBlockAndUpdate(base.offset(x, y, z),
                                shell
                                        ? Math.floorMod(x + z + y, 7) == 0
                                        ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                                        : Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState()
                                        : Blocks.BLACKSTONE.defaultBlockState());
                    }
                }
            }
        }
        level.setBlockAndUpdate(base.offset(0, height, 0), Blocks.SEA_LANTERN.defaultBlockState());
    }

    /**
     * A stair rises westward along the inside of the courtyard's north wall to a walk at y 11. A
     * parapet runs along the walk's courtyard-facing edge, with a banner column at each end.
     */
    private static void buildWallWalk(ServerLevel level, BlockPos center) {
        // Step n sits at x 16 - n and is filled n blocks high. Step 0 places nothing, and step 12
        // at x 4 reaches y 11, the walk height.
        for (int step = 0; step <= 12; step++) {
            int x = COURTYARD_HALF_SIZE - 6 - step;
            for (int z = COURTYARD_HALF_SIZE - 3; z <= COURTYARD_HALF_SIZE - 1; z++) {
                for (int y = 0; y < step; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z),
                            Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        // Walk floor from x -16 to 4 at y 11, three blocks deep (z 19..21), joining the top step
        // at x 4.
        for (int x = -COURTYARD_HALF_SIZE + 6; x <= COURTYARD_HALF_SIZE - 18; x++) {
            for (int z = COURTYARD_HALF_SIZE - 3; z <= COURTYARD_HALF_SIZE - 1; z++) {
                level.setBlockAndUpdate(center.offset(x, 11, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
        // The parapet is on z 19, the inner edge facing the courtyard.
        for (int x = -COURTYARD_HALF_SIZE + 6; x <= COURTYARD_HALF_SIZE - 18; x++) {
            level.setBlockAndUpdate(center.offset(x, 12, COURTYARD_HALF_SIZE - 3), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }
        placeBannerColumn(level, center.offset(-COURTYARD_HALF_SIZE + 6, 12, COURTYARD_HALF_SIZE - 1), 4);
        placeBannerColumn(level, center.offset(COURTYARD_HALF_SIZE - 18, 12, COURTYARD_HALF_SIZE - 1), 4);
    }

    /**
     * A 5-wide stair from the courtyard floor down to the undercroft. Each step drops one block
     * and moves one block south, so step 16 lands at z 54, y -16, on the undercroft floor.
     */
    private static void buildUndercroftStairwell(ServerLevel level, BlockPos origin) {
        int steps = 16;
        for (int step = 0; step <= steps; step++) {
            int z = STAIRWELL_TOP_Z - step;
            int y = -step;
            // y -8 is the undercroft ceiling height (-16 + 8). Steps at or above it pass through
            // solid ground and get full walls and a roof; deeper steps are inside the undercroft's
            // open space.
            boolean enclosed = y >= -8;
            for (int x = -2; x <= 2; x++) {
                BlockPos column = origin.offset(STAIRWELL_X + x, y, z);
                // Side columns at x offsets ±2. Enclosed steps get walls from y-1 to y+4; open
                // steps get only a two-block curb at y-1 and y.
                if (Math.abs(x) == 2) {
                    if (enclosed) {
                        for (int wallY = -1; wallY <= 4; wallY++) {
                            level.setBlockAndUpdate(column.above(wallY), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                        }
                    } else {
                        level.setBlockAndUpdate(column.below(), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                        level.setBlockAndUpdate(column, Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                    }
                } else {
                    // The middle three columns get a tread one block below the step height and
                    // five blocks of headroom cleared above it.
                    level.setBlockAndUpdate(column.below(), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                    for (int headroom = 0; headroom <= 4; headroom++) {
                        level.setBlockAndUpdate(column.above(headroom), Blocks.AIR.defaultBlockState());
                    }
                }
            }
            // The roof sits at y+5, just above the cleared headroom.
            if (enclosed) {
                for (int x = -2; x <= 2; x++) {
                    level.setBlockAndUpdate(origin.offset(STAIRWELL_X + x, y + 5, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                }
            }
        }
    }

    /**
     * Lines the side walls with workstations, adds a plank loft over the west half, a six-step
     * stair up to it and three lantern pillars.
     */
    private static void decorateArmory(ServerLevel level, BlockPos center) {
        // Rows at z -12, -8, …, 12 (seven rows): anvils and grindstones three blocks in, iron
        // blocks two blocks in.
        for (int z = -WING_HALF_SIZE + 4; z <= WING_HALF_SIZE - 4; z += 4) {
            level.setBlockAndUpdate(center.offset(-WING_HALF_SIZE + 3, 0, z), Blocks.ANVIL.defaultBlockState());
            level.setBlockAndUpdate(center.offset(WING_HALF_SIZE - 3, 0, z), Blocks.GRINDSTONE.defaultBlockState());
            level.setBlockAndUpdate(center.offset(-WING_HALF_SIZE + 2, 0, z), Blocks.IRON_BLOCK.defaultBlockState());
            level.setBlockAndUpdate(center.offset(WING_HALF_SIZE - 2, 0, z), Blocks.IRON_BLOCK.defaultBlockState());
        }
        level.setBlockAndUpdate(center.offset(-WING_HALF_SIZE + 5, 0, 0), Blocks.SMITHING_TABLE.defaultBlockState());
        // Loft floor at y 5 covering x -14..-4, z -12..12.
        for (int x = -WING_HALF_SIZE + 2; x <= -WING_HALF_SIZE + 12; x++) {
            for (int z = -WING_HALF_SIZE + 4; z <= WING_HALF_SIZE - 4; z++) {
                level.setBlockAndUpdate(center.offset(x, 5, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
            }
        }
        // Step n stands at x 2 - n and is filled up to y n. The last step (x -3) tops out at y 5,
        // level with the loft edge at x -4.
        for (int step = 0; step <= 5; step++) {
            int x = 2 - step;
            for (int z = -1; z <= 1; z++) {
                for (int fill = 0; fill <= step; fill++) {
                    level.setBlockAndUpdate(center.offset(x, fill, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        // The west pillar at z -12 lies under the loft; its lantern at y 5 takes the place of one
        // loft plank.
        placeLanternPillar(level, center.offset(-8, 0, -WING_HALF_SIZE + 4), 5);
        placeLanternPillar(level, center.offset(8, 0, -WING_HALF_SIZE + 4), 5);
        placeLanternPillar(level, center.offset(8, 0, WING_HALF_SIZE - 4), 5);
    }

    /**
     * Two rows of tall pillars, stained-glass windows in both side walls, and an altar dais with a
     * lit gold block near the south end. Banner columns stand in the two southern corners.
     */
    private static void decorateCathedral(ServerLevel level, BlockPos center) {
        // Pillars at z -12, -6, 0, 6, 12 on x ±8, 14 tall inside the 16-tall room.
        for (int z = -WING_HALF_SIZE + 4; z <= WING_HALF_SIZE - 4; z += 6) {
            placePillar(level, center.offset(-8, 0, z), 14);
            placePillar(level, center.offset(8, 0, z), 14);
        }
        // Each window is centred on a pillar row and spans y 5..11. Its colour cycles red, purple
        // and yellow by (y + z) mod 3; for example y 5, z -12 gives floorMod(-7, 3) = 2, which is
        // yellow.
        for (int z = -WING_HALF_SIZE + 4; z <= WING_HALF_SIZE - 4; z += 6) {
            for (int y = 5; y <= 11; y++) {
                BlockState pane = Math.floorMod(y + z, 3) == 0 ? Blocks.STAINED_GLASS.red().defaultBlockState()
                        : Math.floorMod(y + z, 3) == 1 ? Blocks.STAINED_GLASS.purple().defaultBlockState()
                        : Blocks.STAINED_GLASS.yellow().defaultBlockState();
                // One colour per height across the window's 3-block width, set in both side walls.
                for (int dz = -1; dz <= 1; dz++) {
                    level.setBlockAndUpdate(center.offset(-WING_HALF_SIZE, y, z + dz), pane);
                    level.setBlockAndUpdate(center.offset(WING_HALF_SIZE, y, z + dz), pane);
                }
            }
        }
        // Dais of 7 by 5 blocks at y 0, centred on z -8.
        for (int x = -3; x <= 3; x++) {
            for (int z = -2; z <= 2; z++) {
                level.setBlockAndUpdate(center.offset(x, 0, -8 + z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
            }
        }
        level.setBlockAndUpdate(center.offset(0, 1, -8), Blocks.GOLD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(center.offset(0, 2, -8), Blocks.SEA_LANTERN.defaultBlockState());
        placeBannerColumn(level, center.offset(-WING_HALF_SIZE + 2, 0, -WING_HALF_SIZE + 2), 10);
        placeBannerColumn(level, center.offset(WING_HALF_SIZE - 2, 0, -WING_HALF_SIZE + 2), 10);
    }

    /**
     * Ten iron-bar cells in two rows along the side walls, a tiled aisle across the centre and
     * four lantern pillars.
     */
    private static void decorateUndercroft(ServerLevel level, BlockPos center) {
        // Cells at z -12, -6, 0, 6, 12 with centres at x ±13. West cells open east and east cells
        // open west, so every door faces the middle of the room.
        for (int z = -UNDERCROFT_HALF_SIZE + 4; z <= UNDERCROFT_HALF_SIZE - 4; z += 6) {
            buildCell(level, center.offset(-UNDERCROFT_HALF_SIZE + 3, 0, z), true);
            buildCell(level, center.offset(UNDERCROFT_HALF_SIZE - 3, 0, z), false);
        }
        // The aisle runs at z 0 from x -10 to 10, ending at the door openings (x ±11) of the two z
        // 0 cells.
        for (int x = -10; x <= 10; x++) {
            level.setBlockAndUpdate(center.offset(x, -1, 0), Blocks.DEEPSLATE_TILES.defaultBlockState());
        }
        placeLanternPillar(level, center.offset(-6, 0, -10), 4);
        placeLanternPillar(level, center.offset(6, 0, -10), 4);
        placeLanternPillar(level, center.offset(-6, 0, 10), 4);
        placeLanternPillar(level, center.offset(6, 0, 10), 4);
    }

    /**
     * 5 by 5 ring of iron bars four blocks tall (y 0..3), with a two-high door gap in the middle
     * of one side and a tile under the centre.
     */
    private static void buildCell(ServerLevel level, BlockPos center, boolean doorFacesEast) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean perimeter = Math.abs(x) == 2 || Math.abs(z) == 2;
                if (perimeter) {
                    for (int y = 0; y <= 3; y++) {
                        level.setBlockAndUpdate(center.offset(x, y, z), Blocks.IRON_BARS.defaultBlockState());
                    }
                }
            }
        }
        // The door is at offset +2 when facing east and -2 otherwise.
        for (int y = 0; y <= 1; y++) {
            level.setBlockAndUpdate(center.offset(doorFacesEast ? 2 : -2, y, 0), Blocks.AIR.defaultBlockState());
        }
        level.setBlockAndUpdate(center.offset(0, -1, 0), Blocks.DEEPSLATE_TILES.defaultBlockState());
    }

    /**
     * Fifteen steps, two treads deep, rise northward from z -14 to a landing at z 16..17. Players
     * reach y 14, the height of the upper corridor through the north wall. Plank balconies line
     * both sides at y 6, with banners and lantern pillars.
     */
    private static void buildGrandStaircase(ServerLevel level, BlockPos center) {
        int southEdge = -KEEP_HALL_HALF_SIZE;
        for (int step = 0; step <= 14; step++) {
            for (int tread = 0; tread < 2; tread++) {
                // Step n covers z -14 + 2n and the next row; step 14 therefore covers z 14..15.
                int z = southEdge + 4 + step * 2 + tread;
                for (int x = -4; x <= 4; x++) {
                    for (int y = 0; y < step; y++) {
                        level.setBlockAndUpdate(center.offset(x, y, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                    }
                    // Surface of step n sits at y n - 1. Step 0 simply retiles the floor at y -1,
                    // and step 14 tops out at y 13, so players stand at y 14.
                    level.setBlockAndUpdate(center.offset(x, step - 1, z), Math.abs(x) <= 1 ? Blocks.WOOL.red().defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        // The landing fills z 16 and 17 from y 0 to 13, ending against the north wall at z 18.
        for (int z = southEdge + 34; z <= KEEP_HALL_HALF_SIZE - 1; z++) {
            for (int x = -4; x <= 4; x++) {
                for (int y = 0; y <= 13; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), y == 13 ? (Math.abs(x) <= 1 ? Blocks.WOOL.red().defaultBlockState() : Blocks.POLISHED_BLACKSTONE.defaultBlockState()) : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                }
            }
        }
        for (int side = -1; side <= 1; side += 2) {
            for (int x = 5; x <= KEEP_HALL_HALF_SIZE - 2; x++) {
                for (int z = -4; z <= 4; z++) {
                    // Balcony floors at y 6, from x ±5 to ±16 and z -4..4, leaving the 9-wide
                    // staircase between them.
                    level.setBlockAndUpdate(center.offset(side * x, 6, z), Blocks.DARK_OAK_PLANKS.defaultBlockState());
                }
            }
            placeBannerColumn(level, center.offset(side * (KEEP_HALL_HALF_SIZE - 2), 7, -4), 8);
        }
        placeLanternPillar(level, center.offset(-14, 0, southEdge + 3), 6);
        placeLanternPillar(level, center.offset(14, 0, southEdge + 3), 6);
    }

    /**
     * Builds a raised dais at the north end with a throne of gold, red wool and gilded arms. Two
     * rows of pillars run down the hall, with banners and lanterns on the dais.
     */
    private static void decorateThroneRoom(ServerLevel level, BlockPos center) {
        // The dais covers x -8..8 and z 10..17, two blocks high, so its top is at y 1.
        for (int x = -8; x <= 8; x++) {
            for (int z = THRONE_HALF_SIZE - 10; z <= THRONE_HALF_SIZE - 3; z++) {
                for (int y = 0; y <= 1; y++) {
                    level.setBlockAndUpdate(center.offset(x, y, z), y == 1 ? Blocks.POLISHED_BLACKSTONE.defaultBlockState() : Blocks.BLACKSTONE.defaultBlockState());
                }
            }
        }
        // A one-block step at z 9 in front of the dais, narrower (x -4..4).
        for (int x = -4; x <= 4; x++) {
            level.setBlockAndUpdate(center.offset(x, 0, THRONE_HALF_SIZE - 11), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
        // Throne at z 16: gilded arms at x ±1 from y 2 to 6, a gold seat at y 2, a wool back at y
        // 3..6 and a sea lantern at y 7.
        for (int y = 2; y <= 6; y++) {
            level.setBlockAndUpdate(center.offset(-1, y, THRONE_HALF_SIZE - 4), Blocks.GILDED_BLACKSTONE.defaultBlockState());
            level.setBlockAndUpdate(center.offset(1, y, THRONE_HALF_SIZE - 4), Blocks.GILDED_BLACKSTONE.defaultBlockState());
        }
        level.setBlockAndUpdate(center.offset(0, 2, THRONE_HALF_SIZE - 4), Blocks.GOLD_BLOCK.defaultBlockState());
        for (int y = 3; y <= 6; y++) {
            level.setBlockAndUpdate(center.offset(0, y, THRONE_HALF_SIZE - 4), Blocks.WOOL.red().defaultBlockState());
        }
        level.setBlockAndUpdate(center.offset(0, 7, THRONE_HALF_SIZE - 4), Blocks.SEA_LANTERN.defaultBlockState());
        // Pillars at z -14, -9, -4, 1 and 6 on x ±16, stopping before the dais.
        for (int z = -THRONE_HALF_SIZE + 6; z <= THRONE_HALF_SIZE - 14; z += 5) {
            placePillar(level, center.offset(-THRONE_HALF_SIZE + 4, 0, z), 12);
            placePillar(level, center.offset(THRONE_HALF_SIZE - 4, 0, z), 12);
        }
        placeBannerColumn(level, center.offset(-8, 2, THRONE_HALF_SIZE - 3), 9);
        placeBannerColumn(level, center.offset(8, 2, THRONE_HALF_SIZE - 3), 9);
        placeLanternPillar(level, center.offset(-6, 2, THRONE_HALF_SIZE - 8), 3);
        placeLanternPillar(level, center.offset(6, 2, THRONE_HALF_SIZE - 8), 3);
    }

    /**
     * Gold floor ring where |x| or |z| equals 6 inside the 17 by 17 vault, with a lantern pillar
     * on each ring corner.
     */
    private static void decorateRoyalVault(ServerLevel level, BlockPos center) {
        for (int x = -6; x <= 6; x++) {
            for (int z = -VAULT_HALF_SIZE + 2; z <= VAULT_HALF_SIZE - 2; z++) {
                if (Math.abs(x) == VAULT_HALF_SIZE - 2 || Math.abs(z) == VAULT_HALF_SIZE - 2) {
                    level.setBlockAndUpdate(center.offset(x, -1, z), Blocks.GOLD_BLOCK.defaultBlockState());
                }
            }
        }
        placeLanternPillar(level, center.offset(-6, 0, -6), 4);
        placeLanternPillar(level, center.offset(6, 0, -6), 4);
        placeLanternPillar(level, center.offset(-6, 0, 6), 4);
        placeLanternPillar(level, center.offset(6, 0, 6), 4);
    }

    /**
     * Column of the given height with chiselled ends (y 0 and height-1) and a plain shaft between
     * them.
     */
    private static void placePillar(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y),
                    y == 0 || y == height - 1
                            ? Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState()
                            : Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
    }

    /**
     * Stone shaft of the given height with its lantern one block above, at y height.
     */
    private static void placeLanternPillar(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        }
        level.setBlockAndUpdate(base.above(height), Blocks.LANTERN.defaultBlockState());
    }

    /**
     * Red wool column whose top block (y height-1) is gold; the column stays within the given
     * height.
     */
    private static void placeBannerColumn(ServerLevel level, BlockPos base, int height) {
        for (int y = 0; y < height; y++) {
            level.setBlockAndUpdate(base.above(y),
                    y == height - 1 ? Blocks.GOLD_BLOCK.defaultBlockState() : Blocks.WOOL.red().defaultBlockState());
        }
    }

    /**
     * floorMod makes negative multiples count too: offsets -14, -7, 0, 7 and 14 all match, while
     * -6 does not.
     */
    private static boolean isRoomLight(int x, int z) {
        return Math.floorMod(x, 7) == 0 && Math.floorMod(z, 7) == 0;
    }
}
