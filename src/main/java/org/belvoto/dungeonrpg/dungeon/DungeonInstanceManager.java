/*
 * Keeps player-opened dungeon instances in static maps keyed by instance id and by owner UUID,
 * writes each change to DungeonSavedData, and rebuilds the maps from it the first time any entry
 * point sees a new MinecraftServer. Registration creates the entrance and exit portals and any
 * warden or castle tracking. Portal use, boss defeat and the owner's gateway request move an
 * instance from OPEN to IN_PROGRESS to COMPLETED. A once-per-second tick refreshes occupancy
 * times, closes instances whose idle timeout has passed and pushes HUD payloads, sending only
 * changes. Closing removes portals, encounter, castle gates, both map entries and the saved record
 * together.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.belvoto.dungeonrpg.Dungeonrpg;
import org.belvoto.dungeonrpg.loot.DungeonMaterialType;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;

public final class DungeonInstanceManager {
    private static final int TICKS_PER_SECOND = 20;
    /**
     * 15 * 60 * 20 = 18000 ticks, counted from creation and applied only to OPEN instances.
     */
    private static final long UNUSED_OPEN_TIMEOUT_TICKS = 15 * 60 * TICKS_PER_SECOND;
    /**
     * 36000 ticks, counted from the last time a player was seen inside and applied to IN_PROGRESS
     * instances.
     */
    private static final long ABANDONED_TIMEOUT_TICKS = 30 * 60 * TICKS_PER_SECOND;
    /**
     * 6000 ticks after the last player left a COMPLETED instance.
     */
    private static final long COMPLETED_EMPTY_GRACE_TICKS = 5 * 60 * TICKS_PER_SECOND;
    /**
     * Expiry and HUD checks run on every 20th server tick.
     */
    private static final int CHECK_INTERVAL_TICKS = TICKS_PER_SECOND;

    /**
     * Live instances by id; filled by registerInstance and ensureLoaded, emptied by clearRuntime.
     */
    private static final Map<Integer, DungeonInstance> INSTANCES = new HashMap<>();
    /**
     * Only the latest instance id is kept per owner, because put overwrites an earlier entry.
     */
    private static final Map<UUID, Integer> OWNER_INSTANCES = new HashMap<>();
    /**
     * Last payload sent to each player, so identical HUD state is not sent again.
     */
    private static final Map<UUID, DungeonHudPayload> LAST_HUD_PAYLOADS = new HashMap<>();

    /**
     * Server whose saved data filled the maps; any other server instance triggers a full reload.
     */
    private static MinecraftServer loadedServer;
    /**
     * Counts tick calls since the last clearRuntime and sets the check interval.
     */
    private static long tickCounter;
    private static boolean initialized;

    private DungeonInstanceManager() {
    }

    /**
     * The guard makes repeated calls register the listeners once. Clearing on SERVER_STOPPED means
     * the next server reloads from its own saved data.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        DungeonBossManager.initialize();
        CastleGateManager.initialize();
        ServerTickEvents.END_SERVER_TICK.register(DungeonInstanceManager::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> clearRuntime());
    }

    /**
     * Returns a refusal message only when the owner's current instance has a player inside; null
     * lets the caller go on. A stale owner entry whose instance no longer exists is dropped here.
     */
    public static String prepareForNewDungeon(ServerLevel anyServerLevel, ServerPlayer owner) {
        MinecraftServer server = anyServerLevel.getServer();
        ensureLoaded(server);
        Integer existingId = OWNER_INSTANCES.get(owner.getUUID());
        if (existingId == null) {
            return null;
        }
        DungeonInstance existing = INSTANCES.get(existingId);
        if (existing == null) {
            OWNER_INSTANCES.remove(owner.getUUID());
            return null;
        }
        if (existing.hasPlayerInside(server)) {
            return "A player is still inside your active dungeon. Use its return portal before opening another one.";
        }
        return null;
    }

    /**
     * Closes the owner's previous instance only if it exists and is empty, without messaging the
     * owner; an occupied instance is left untouched.
     */
    public static void replacePreviousEmptyDungeon(ServerLevel anyServerLevel, ServerPlayer owner) {
        MinecraftServer server = anyServerLevel.getServer();
        ensureLoaded(server);
        Integer existingId = OWNER_INSTANCES.get(owner.getUUID());
        if (existingId == null) {
            return;
        }
        DungeonInstance existing = INSTANCES.get(existingId);
        if (existing == null || existing.hasPlayerInside(server)) {
            return;
        }
        closeInstance(server, existing, "Replaced by a new dungeon.", false);
    }

    /**
     * Loads runtime state for this server first, then takes the id from the saved data counter.
     */
    public static int allocateInstanceId(MinecraftServer server) {
        ensureLoaded(server);
        return DungeonSavedData.get(server).allocateInstanceId();
    }

    /**
     * The new instance starts OPEN, with creation time and last-inside time both set to the
     * current overworld game time. It goes into both maps and is saved before its portals are
     * created.
     */
    public static void registerInstance(
        ServerLevel overworld,
        int instanceId,
        UUID ownerUuid,
        String dungeonName,
        BlockPos entrancePortalBase,
        BlockPos returnPosition,
        BlockPos dungeonOrigin,
        DungeonBuildResult buildResult
    ) {
        MinecraftServer server = overworld.getServer();
        ensureLoaded(server);
        long now = overworld.getGameTime();
        DungeonInstance dungeon = new DungeonInstance(
            instanceId,
            ownerUuid,
            dungeonName,
            overworld,
            entrancePortalBase,
            returnPosition,
            dungeonOrigin,
            buildResult.entrySpawn(),
            buildResult.exitPortalBase(),
            buildResult.bossArenaCenter(),
            buildResult.bossSpawnPosition(),
            buildResult.bossMonsterLevel(),
            buildResult.wardenEncounter(),
            now,
            DungeonState.OPEN,
            "",
            now
        );
        INSTANCES.put(instanceId, dungeon);
        OWNER_INSTANCES.put(ownerUuid, instanceId);
        save(server, dungeon);
        // The entrance portal leads to the build's entry spawn; the exit portal leads back to
        // returnPosition.
        DungeonPortalManager.createPortal(overworld, instanceId, DungeonPortalKind.ENTRANCE, ownerUuid, entrancePortalBase, buildResult.entrySpawn());
        DungeonPortalManager.createPortal(overworld, instanceId, DungeonPortalKind.EXIT, ownerUuid, buildResult.exitPortalBase(), returnPosition);
        // Only warden builds get a boss encounter. Castle gate tracking is chosen by matching the
        // display name.
        if (buildResult.wardenEncounter()) {
            DungeonBossManager.registerWardenEncounter(
                overworld,
                instanceId,
                buildResult.bossArenaCenter(),
                buildResult.bossSpawnPosition(),
                buildResult.bossMonsterLevel()
            );
        }
        if (CastleNightspireDungeon.DISPLAY_NAME.equals(dungeonName)) {
            CastleGateManager.registerCastle(overworld, instanceId, dungeonOrigin);
        }
    }

    /**
     * Every portal use refreshes the last-inside time in memory. Only the first entrance while
     * OPEN switches to IN_PROGRESS, saves and greets the player; later entrances only refresh the
     * HUD, and exits send the inactive payload.
     */
    public static void onPortalUsed(int instanceId, DungeonPortalKind kind, ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        ensureLoaded(server);
        DungeonInstance dungeon = INSTANCES.get(instanceId);
        if (dungeon == null) {
            return;
        }
        long now = dungeon.level().getGameTime();
        dungeon.setLastPlayerInsideGameTime(now);
        if (kind == DungeonPortalKind.ENTRANCE && dungeon.state() == DungeonState.OPEN) {
            dungeon.setState(DungeonState.IN_PROGRESS);
            save(server, dungeon);
            player.sendSystemMessage(Component.literal("Entered " + dungeon.dungeonName() + ".").withStyle(ChatFormatting.DARK_PURPLE));
        }
        if (kind == DungeonPortalKind.ENTRANCE) {
            sendHudState(player, dungeon);
        } else {
            sendHudState(player, null);
        }
    }

    /**
     * The instance id is read from the boss entity; a non-positive id means the boss does not
     * belong to a dungeon. Because an already COMPLETED instance returns early, cleanup and
     * messages happen once.
     */
    public static void onBossDefeated(ServerLevel level, LivingEntity boss) {
        int instanceId = DemoMonsterSpawner.readDungeonInstanceId(boss);
        if (instanceId <= 0) {
            return;
        }
        MinecraftServer server = level.getServer();
        ensureLoaded(server);
        DungeonInstance dungeon = INSTANCES.get(instanceId);
        if (dungeon == null || dungeon.state() == DungeonState.COMPLETED) {
            return;
        }
        long now = level.getGameTime();
        dungeon.setState(DungeonState.COMPLETED);
        dungeon.setLastPlayerInsideGameTime(now);
        save(server, dungeon);
        // Encounter and castle tracking are dropped, but the portals stay and are only flagged
        // completed, so the return path keeps working.
        DungeonBossManager.removeEncounter(instanceId);
        CastleGateManager.removeCastle(instanceId);
        DungeonPortalManager.markCompleted(instanceId);
        // Only players currently inside get the completion messages and an updated HUD.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!dungeon.isPlayerInside(player)) {
                continue;
            }
            player.sendSystemMessage(Component.literal("Dungeon complete! The return portal will remain open while anyone is inside.").withStyle(ChatFormatting.GREEN));
            player.sendSystemMessage(Component.literal("After everyone leaves, the gateway remains available for five more minutes.").withStyle(ChatFormatting.GRAY));
            sendHudState(player, dungeon);
        }
    }

    /**
     * The checks run in order: the instance exists, the caller owns it, its boss is defeated,
     * nobody is inside. Each failure sends its own message and stops. Passing all closes the
     * instance at once instead of waiting out the grace period.
     */
    public static void requestCloseFromGateway(ServerPlayer player, int instanceId) {
        MinecraftServer server = player.level().getServer();
        if (server == null) {
            return;
        }
        ensureLoaded(server);
        DungeonInstance dungeon = INSTANCES.get(instanceId);
        if (dungeon == null) {
            player.sendSystemMessage(Component.literal("This gateway is no longer linked to a dungeon.").withStyle(ChatFormatting.RED));
            return;
        }
        if (!dungeon.ownerUuid().equals(player.getUUID())) {
            player.sendSystemMessage(Component.literal("Only the player who opened this dungeon can close its gateway.").withStyle(ChatFormatting.RED));
            return;
        }
        if (dungeon.state() != DungeonState.COMPLETED) {
            player.sendSystemMessage(Component.literal("The dungeon is still active. Defeat its boss before closing the gateway.").withStyle(ChatFormatting.YELLOW));
            return;
        }
        if (dungeon.hasPlayerInside(server)) {
            player.sendSystemMessage(Component.literal("The gateway cannot close while a player is still inside the dungeon.").withStyle(ChatFormatting.YELLOW));
            return;
        }
        closeInstance(server, dungeon, "Gateway closed by its owner.", true);
    }

    /**
     * There is no ensureLoaded here, so an id missing from the current maps is ignored. The save
     * happens only when the level reports a server.
     */
    public static void setWardenEntityUuid(int instanceId, UUID wardenUuid) {
        DungeonInstance dungeon = INSTANCES.get(instanceId);
        if (dungeon == null) {
            return;
        }
        dungeon.setWardenUuid(wardenUuid);
        MinecraftServer server = dungeon.level().getServer();
        if (server != null) {
            save(server, dungeon);
        }
    }

    /**
     * Unknown ids count as not completed.
     */
    public static boolean isCompleted(int instanceId) {
        DungeonInstance dungeon = INSTANCES.get(instanceId);
        return dungeon != null && dungeon.state() == DungeonState.COMPLETED;
    }

    /**
     * An unknown instance yields NONE; otherwise the material is derived from the dungeon's name.
     */
    public static DungeonMaterialType materialForInstance(MinecraftServer server, int instanceId) {
        ensureLoaded(server);
        DungeonInstance dungeon = INSTANCES.get(instanceId);
        return dungeon == null
            ? DungeonMaterialType.NONE
            : DungeonMaterialType.fromDungeonName(dungeon.dungeonName());
    }

    /**
     * With CHECK_INTERVAL_TICKS at 20, the work runs when the counter reaches 20, 40, 60 and so
     * on. Nothing happens without an overworld.
     */
    private static void tick(MinecraftServer server) {
        ensureLoaded(server);
        tickCounter++;
        if (tickCounter % CHECK_INTERVAL_TICKS != 0) {
            return;
        }
        // Ids are gathered first and closed after the loop because closeInstance removes entries
        // from INSTANCES while its values are being iterated.
        List<Integer> closeIds = new ArrayList<>();
        ServerLevel overworld = server.getLevel(ServerLevel.OVERWORLD);
        if (overworld == null) {
            return;
        }
        long now = overworld.getGameTime();
        for (DungeonInstance dungeon : INSTANCES.values()) {
            boolean hasPlayersInside = dungeon.hasPlayerInside(server);
            if (hasPlayersInside) {
                // While the instance is occupied, the time is refreshed in memory each check but
                // not saved each time.
                dungeon.setLastPlayerInsideGameTime(now);
            } else if (dungeon.playersInsideLastCheck()) {
                // The last player just left: persist the moment the dungeon became empty.
                dungeon.setLastPlayerInsideGameTime(now);
                save(server, dungeon);
            }
            // The stored flag lets the next check detect the change from occupied to empty.
            dungeon.setPlayersInsideLastCheck(hasPlayersInside);
            if (hasPlayersInside) {
                continue;
            }
            // Clamped at zero so a stored time ahead of the current game time never gives a
            // negative span.
            long emptyFor = Math.max(0L, now - dungeon.lastPlayerInsideGameTime());
            long age = Math.max(0L, now - dungeon.createdGameTime());
            // Example: a COMPLETED instance emptied at game time 100000 closes at the first check
            // with now at or past 106000. OPEN uses age since creation, while the other two states
            // use time since the last player left.
            if (dungeon.state() == DungeonState.COMPLETED && emptyFor >= COMPLETED_EMPTY_GRACE_TICKS) {
                closeIds.add(dungeon.instanceId());
            } else if (dungeon.state() == DungeonState.OPEN && age >= UNUSED_OPEN_TIMEOUT_TICKS) {
                closeIds.add(dungeon.instanceId());
            } else if (dungeon.state() == DungeonState.IN_PROGRESS && emptyFor >= ABANDONED_TIMEOUT_TICKS) {
                closeIds.add(dungeon.instanceId());
            }
        }
        for (int instanceId : closeIds) {
            DungeonInstance dungeon = INSTANCES.get(instanceId);
            if (dungeon != null) {
                closeInstance(server, dungeon, "Dungeon gateway expired.", true);
            }
        }
        // HUD sync runs after closing, so players whose instance just closed get the inactive
        // state.
        syncPlayerHud(server);
    }

    /**
     * Each online player gets the first instance that reports them inside, or the inactive
     * payload. Cached payloads for players no longer online are then dropped, so a returning
     * player is sent their state again.
     */
    private static void syncPlayerHud(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            DungeonInstance current = null;
            for (DungeonInstance dungeon : INSTANCES.values()) {
                if (dungeon.isPlayerInside(player)) {
                    current = dungeon;
                    break;
                }
            }
            sendHudState(player, current);
        }
        LAST_HUD_PAYLOADS.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }

    /**
     * An active payload carries name, dungeon level, state name and an active flag. It is skipped
     * when it equals the last one sent to that player.
     */
    private static void sendHudState(ServerPlayer player, DungeonInstance dungeon) {
        DungeonHudPayload payload = dungeon == null
            ? DungeonHudPayload.inactive()
            : new DungeonHudPayload(
                dungeon.dungeonName(),
                dungeon.dungeonLevel(),
                dungeon.state().name(),
                true
            );
        DungeonHudPayload previous = LAST_HUD_PAYLOADS.get(player.getUUID());
        if (payload.equals(previous)) {
            return;
        }
        LAST_HUD_PAYLOADS.put(player.getUUID(), payload);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Reloads only when the server object differs by identity. Everything is cleared first,
     * including the portal, boss and castle runtime state. loadedServer is set before the
     * overworld check, so without an overworld the maps stay empty until the server changes.
     */
    private static void ensureLoaded(MinecraftServer server) {
        if (loadedServer == server) {
            return;
        }
        clearRuntime();
        loadedServer = server;
        ServerLevel overworld = server.getLevel(ServerLevel.OVERWORLD);
        if (overworld == null) {
            return;
        }
        DungeonSavedData savedData = DungeonSavedData.get(server);
        for (DungeonSavedData.SavedDungeonInstance saved : savedData.instances()) {
            // Each record is restored inside its own try, so one bad record, for example a
            // malformed owner UUID, is logged and skipped while the rest load.
            try {
                UUID ownerUuid = UUID.fromString(saved.ownerUuid());
                DungeonState state = parseState(saved.state());
                DungeonInstance dungeon = new DungeonInstance(
                    saved.instanceId(),
                    ownerUuid,
                    saved.dungeonName(),
                    overworld,
                    saved.entrancePortalBase(),
                    saved.returnPosition(),
                    saved.dungeonOrigin(),
                    saved.dungeonEntry(),
                    saved.dungeonExitPortalBase(),
                    saved.bossArenaCenter(),
                    saved.bossSpawnPosition(),
                    saved.bossMonsterLevel(),
                    saved.wardenEncounter(),
                    saved.createdGameTime(),
                    state,
                    saved.wardenUuid(),
                    saved.lastPlayerInsideGameTime()
                );
                INSTANCES.put(dungeon.instanceId(), dungeon);
                OWNER_INSTANCES.put(ownerUuid, dungeon.instanceId());
                DungeonPortalManager.createPortal(overworld, dungeon.instanceId(), DungeonPortalKind.ENTRANCE, ownerUuid, dungeon.entrancePortalBase(), dungeon.dungeonEntry());
                DungeonPortalManager.createPortal(overworld, dungeon.instanceId(), DungeonPortalKind.EXIT, ownerUuid, dungeon.dungeonExitPortalBase(), dungeon.returnPosition());
                // Completed castles are not re-registered, matching their removal on boss defeat.
                // Completed instances get their portals flagged complete and no warden encounter;
                // other warden instances re-register with the stored warden UUID.
                if (CastleNightspireDungeon.DISPLAY_NAME.equals(dungeon.dungeonName()) && state != DungeonState.COMPLETED) {
                    CastleGateManager.registerCastle(overworld, dungeon.instanceId(), dungeon.dungeonOrigin());
                }
                if (state == DungeonState.COMPLETED) {
                    DungeonPortalManager.markCompleted(dungeon.instanceId());
                } else if (dungeon.hasWardenEncounter()) {
                    DungeonBossManager.registerWardenEncounter(overworld, dungeon.instanceId(), dungeon.bossArenaCenter(), dungeon.bossSpawnPosition(), dungeon.bossMonsterLevel(), dungeon.wardenUuid());
                }
            } catch (RuntimeException exception) {
                Dungeonrpg.LOGGER.error("Could not restore dungeon instance {}.", saved.instanceId(), exception);
            }
        }
    }

    /**
     * An unrecognised state name falls back to OPEN.
     */
    private static DungeonState parseState(String value) {
        try {
            return DungeonState.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return DungeonState.OPEN;
        }
    }

    /**
     * Writes the instance's current snapshot into the saved data.
     */
    private static void save(MinecraftServer server, DungeonInstance dungeon) {
        DungeonSavedData.get(server).upsert(dungeon.toSaved());
    }

    /**
     * Removes portals, boss and castle state before dropping the instance from the maps and saved
     * data. The two-argument remove clears the owner entry only if it still points at this id, so
     * closing an older instance keeps a newer one's mapping. The owner is messaged only when
     * notifyOwner is set and they are online; the log line is always written.
     */
    private static void closeInstance(MinecraftServer server, DungeonInstance dungeon, String reason, boolean notifyOwner) {
        DungeonPortalManager.removeInstancePortals(dungeon.instanceId());
        DungeonBossManager.removeEncounter(dungeon.instanceId());
        CastleGateManager.removeCastle(dungeon.instanceId());
        INSTANCES.remove(dungeon.instanceId());
        OWNER_INSTANCES.remove(dungeon.ownerUuid(), dungeon.instanceId());
        DungeonSavedData.get(server).remove(dungeon.instanceId());
        if (notifyOwner) {
            ServerPlayer owner = server.getPlayerList().getPlayer(dungeon.ownerUuid());
            if (owner != null) {
                owner.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.GRAY));
            }
        }
        Dungeonrpg.LOGGER.info("Closed dungeon instance #{} ({}): {}", dungeon.instanceId(), dungeon.dungeonName(), reason);
    }

    /**
     * Resetting loadedServer makes the next entry point reload from saved data; resetting the
     * counter restarts the check interval.
     */
    static void clearRuntime() {
        INSTANCES.clear();
        OWNER_INSTANCES.clear();
        LAST_HUD_PAYLOADS.clear();
        DungeonPortalManager.clearRuntime();
        DungeonBossManager.clearRuntime();
        CastleGateManager.clearRuntime();
        loadedServer = null;
        tickCounter = 0L;
    }
}
