/*
 * Holds one dungeon instance: its owner, the positions of its portals, entry and boss arena, and
 * the runtime state that changes while it runs. Positions are frozen as immutable copies at
 * construction, while state, warden UUID and player-presence timestamps stay mutable.
 * hasPlayerInside and isPlayerInside test players against a fixed box around the dungeon origin.
 * toSaved turns the record into DungeonSavedData's saved form and keeps the warden UUID as its raw
 * string.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

final class DungeonInstance {
    /**
     * Bounds of the instance box relative to dungeonOrigin: x within plus or minus 160, z from -48
     * to 280, y from -32 to 96. The z range reaches mostly in one direction from the origin.
     */
    private static final int INSTANCE_HALF_WIDTH = 160;
    private static final int INSTANCE_MIN_Z_OFFSET = -48;
    private static final int INSTANCE_MAX_Z_OFFSET = 280;
    private static final int INSTANCE_MIN_Y_OFFSET = -32;
    private static final int INSTANCE_MAX_Y_OFFSET = 96;

    private final int instanceId;
    private final UUID ownerUuid;
    private final String dungeonName;
    private final ServerLevel level;

    private final BlockPos entrancePortalBase;
    private final BlockPos returnPosition;

    private final BlockPos dungeonOrigin;
    private final BlockPos dungeonEntry;
    private final BlockPos dungeonExitPortalBase;
    private final BlockPos bossArenaCenter;
    private final BlockPos bossSpawnPosition;
    private final int bossMonsterLevel;

    private final boolean wardenEncounter;
    private final long createdGameTime;

    private DungeonState state;
    /**
     * Kept as a string, blank when there is no warden, so it can be saved unchanged; wardenUuid()
     * parses it when asked.
     */
    private String wardenUuid;
    private long lastPlayerInsideGameTime;
    /**
     * Not written by toSaved, so it starts false after every construction.
     */
    private boolean playersInsideLastCheck;

    DungeonInstance(
            int instanceId,
            UUID ownerUuid,
            String dungeonName,
            ServerLevel level,
            BlockPos entrancePortalBase,
            BlockPos returnPosition,
            BlockPos dungeonOrigin,
            BlockPos dungeonEntry,
            BlockPos dungeonExitPortalBase,
            BlockPos bossArenaCenter,
            BlockPos bossSpawnPosition,
            int bossMonsterLevel,
            boolean wardenEncounter,
            long createdGameTime,
            DungeonState state,
            String wardenUuid,
            long lastPlayerInsideGameTime
    ) {
        this.instanceId = instanceId;
        this.ownerUuid = ownerUuid;
        this.dungeonName = dungeonName;
        this.level = level;

        this.entrancePortalBase = entrancePortalBase.immutable();
        this.returnPosition = returnPosition.immutable();

        this.dungeonOrigin = dungeonOrigin.immutable();
        this.dungeonEntry = dungeonEntry.immutable();
        this.dungeonExitPortalBase = dungeonExitPortalBase.immutable();
        this.bossArenaCenter = bossArenaCenter.immutable();
        this.bossSpawnPosition = bossSpawnPosition.immutable();
        // The boss level is clamped to at least 1.
        this.bossMonsterLevel = Math.max(1, bossMonsterLevel);

        this.wardenEncounter = wardenEncounter;
        this.createdGameTime = createdGameTime;

        this.state = state;
        this.wardenUuid = wardenUuid == null ? "" : wardenUuid;
        this.lastPlayerInsideGameTime = lastPlayerInsideGameTime;
    }

    int instanceId() {
        return instanceId;
    }

    UUID ownerUuid() {
        return ownerUuid;
    }

    String dungeonName() {
        return dungeonName;
    }

    ServerLevel level() {
        return level;
    }

    BlockPos entrancePortalBase() {
        return entrancePortalBase;
    }

    BlockPos returnPosition() {
        return returnPosition;
    }

    BlockPos dungeonOrigin() {
        return dungeonOrigin;
    }

    BlockPos dungeonEntry() {
        return dungeonEntry;
    }

    BlockPos dungeonExitPortalBase() {
        return dungeonExitPortalBase;
    }

    BlockPos bossArenaCenter() {
        return bossArenaCenter;
    }

    BlockPos bossSpawnPosition() {
        return bossSpawnPosition;
    }

    int bossMonsterLevel() {
        return bossMonsterLevel;
    }

    /**
     * Subtracts a boss bonus chosen by dungeon name; e.g. a DemoDungeon boss at level 10 gives
     * dungeon level 6, and an unknown name subtracts 5. The result never drops below 1.
     */
    int dungeonLevel() {
        int bossLevelBonus;

        if (CastleNightspireDungeon.DISPLAY_NAME.equals(dungeonName)) {
            bossLevelBonus = CastleNightspireDungeon.BOSS_LEVEL_BONUS;
        } else if (EchoingDepthsDungeon.DISPLAY_NAME.equals(dungeonName)) {
            bossLevelBonus = 7;
        } else if (SunkenReliquaryDungeon.DISPLAY_NAME.equals(dungeonName)) {
            bossLevelBonus = 6;
        } else if (DemoDungeon.DISPLAY_NAME.equals(dungeonName)) {
            bossLevelBonus = 4;
        } else {
            bossLevelBonus = 5;
        }

        return Math.max(1, bossMonsterLevel - bossLevelBonus);
    }

    boolean hasWardenEncounter() {
        return wardenEncounter;
    }

    long createdGameTime() {
        return createdGameTime;
    }

    DungeonState state() {
        return state;
    }

    void setState(DungeonState state) {
        this.state = state;
    }

    /**
     * Blank and malformed strings both yield null instead of throwing, so a bad saved value reads
     * as no warden.
     */
    UUID wardenUuid() {
        if (wardenUuid.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(wardenUuid);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    void setWardenUuid(UUID wardenUuid) {
        this.wardenUuid = wardenUuid == null ? "" : wardenUuid.toString();
    }

    /**
     * The raw string as stored, which toSaved also writes.
     */
    String savedWardenUuid() {
        return wardenUuid;
    }

    long lastPlayerInsideGameTime() {
        return lastPlayerInsideGameTime;
    }

    void setLastPlayerInsideGameTime(long lastPlayerInsideGameTime) {
        this.lastPlayerInsideGameTime = lastPlayerInsideGameTime;
    }

    boolean playersInsideLastCheck() {
        return playersInsideLastCheck;
    }

    void setPlayersInsideLastCheck(boolean playersInsideLastCheck) {
        this.playersInsideLastCheck = playersInsideLastCheck;
    }

    /**
     * Returns true as soon as any online player is inside; with no players online it returns
     * false.
     */
    boolean hasPlayerInside(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (isPlayerInside(player)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The player must be in this very level object, and the box is inclusive; e.g. with the origin
     * at (0, 64, 0), a player at (100, 70, 300) is outside because z 300 exceeds 280.
     */
    boolean isPlayerInside(ServerPlayer player) {
        if (player.level() != level) {
            return false;
        }

        double relativeX = player.getX() - dungeonOrigin.getX();
        double relativeY = player.getY() - dungeonOrigin.getY();
        double relativeZ = player.getZ() - dungeonOrigin.getZ();

        return Math.abs(relativeX) <= INSTANCE_HALF_WIDTH
                && relativeZ >= INSTANCE_MIN_Z_OFFSET
                && relativeZ <= INSTANCE_MAX_Z_OFFSET
                && relativeY >= INSTANCE_MIN_Y_OFFSET
                && relativeY <= INSTANCE_MAX_Y_OFFSET;
    }

    /**
     * The owner UUID and the state's enum name are written as strings, and playersInsideLastCheck
     * is left out.
     */
    DungeonSavedData.SavedDungeonInstance toSaved() {
        return new DungeonSavedData.SavedDungeonInstance(
                instanceId,
                ownerUuid.toString(),
                dungeonName,
                state.name(),

                entrancePortalBase,
                returnPosition,

                dungeonOrigin,
                dungeonEntry,
                dungeonExitPortalBase,
                bossArenaCenter,
                bossSpawnPosition,
                bossMonsterLevel,

                wardenEncounter,
                wardenUuid,
                createdGameTime,
                lastPlayerInsideGameTime
        );
    }
}
