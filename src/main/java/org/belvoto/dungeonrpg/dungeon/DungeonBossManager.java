/*
 * Keeps one warden boss encounter per dungeon instance and keeps each boss spawned and aimed at
 * the nearest player near its arena, driven by a server tick hook. Encounters are stored by
 * instance id in a shared static map. Every tenth tick the loop drops encounters whose instance is
 * completed. It steers a live warden toward a nearby player, or spawns a new warden once a player
 * is near and both grace periods have run out. Each warden UUID that is spawned or forgotten is
 * mirrored into DungeonInstanceManager so the instance record matches. Nothing ticks until
 * initialize has registered the handler.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.warden.Warden;

import org.belvoto.dungeonrpg.Dungeonrpg;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

public final class DungeonBossManager {
    private static final double WARDEN_ACTIVATION_RADIUS = 18.0D;
    private static final double WARDEN_ACTIVATION_RADIUS_SQUARED = WARDEN_ACTIVATION_RADIUS * WARDEN_ACTIVATION_RADIUS;
    private static final int CHECK_INTERVAL_TICKS = 10;
    /**
     * One wait, in server ticks, used both before a vanished warden is written off and between two
     * spawns; with a check every 10 ticks this spans ten checks.
     */
    private static final int RESPAWN_GRACE_TICKS = 100;

    /**
     * Keyed by instance id, so registering the same id again replaces the old encounter together
     * with its timers.
     */
    private static final Map<Integer, WardenEncounter> WARDEN_ENCOUNTERS = new LinkedHashMap<>();

    /**
     * Counts server ticks since start or since the last clearRuntime; spawn and missing times are
     * stored on this clock.
     */
    private static long serverTicks;
    private static boolean initialized;

    private DungeonBossManager() {
    }

    /**
     * The flag stops the tick handler from being registered twice.
     */
    public static void initialize() {
        if (initialized) {
            return;
        }

        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(DungeonBossManager::tick);
    }

    public static int registerWardenEncounter(
            ServerLevel level,
            int instanceId,
            BlockPos arenaCenter,
            BlockPos spawnPosition,
            int monsterLevel
    ) {
        return registerWardenEncounter(level, instanceId, arenaCenter, spawnPosition, monsterLevel, null);
    }

    /**
     * Copies both positions to immutable form and clamps the level to at least 1. A non-null UUID
     * lets a warden already in the world be picked up again instead of spawning another. Returns 1
     * in every case.
     */
    public static int registerWardenEncounter(
            ServerLevel level,
            int instanceId,
            BlockPos arenaCenter,
            BlockPos spawnPosition,
            int monsterLevel,
            UUID activeWardenUuid
    ) {
        WARDEN_ENCOUNTERS.put(
                instanceId,
                new WardenEncounter(
                        instanceId,
                        level,
                        arenaCenter.immutable(),
                        spawnPosition.immutable(),
                        Math.max(1, monsterLevel),
                        activeWardenUuid
                )
        );

        return 1;
    }

    public static void removeEncounter(int instanceId) {
        WARDEN_ENCOUNTERS.remove(instanceId);
    }

    /**
     * Drops every encounter together with the tick clock, so no stored tick value from the old
     * clock is left behind.
     */
    static void clearRuntime() {
        WARDEN_ENCOUNTERS.clear();
        serverTicks = 0L;
    }

    private static void tick(MinecraftServer server) {
        serverTicks++;

        // Only every tenth tick does any work, e.g. ticks 10, 20 and 30.
        if (serverTicks % CHECK_INTERVAL_TICKS != 0L) {
            return;
        }

        // An explicit iterator lets entries be removed while looping without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<Integer, WardenEncounter>> iterator = WARDEN_ENCOUNTERS.entrySet().iterator();

        while (iterator.hasNext()) {
            WardenEncounter encounter = iterator.next().getValue();

            if (DungeonInstanceManager.isCompleted(encounter.instanceId())) {
                iterator.remove();
                continue;
            }

            // The target is the nearest player in the same level within 18 blocks of the arena
            // centre, or null if there is none.
            ServerPlayer target = findNearbyPlayer(server, encounter);
            Warden activeWarden = findActiveWarden(encounter);

            // A live warden resets the missing timer and, if a player is near, gains anger 150 at
            // that player and is aimed at them.
            if (activeWarden != null) {
                encounter.clearMissingSinceTick();

                if (target != null) {
                    activeWarden.increaseAngerAt(target, 150, false);
                    activeWarden.setTarget(target);
                }

                continue;
            }

            // The recorded warden is not loaded or not alive. With no player near, the timer is
            // reset, so the grace period only runs while someone is at the arena. The first such
            // check starts the timer, and only after 100 ticks is the UUID dropped here and in the
            // instance record, so a new spawn can follow.
            if (encounter.activeWardenUuid() != null) {
                if (target == null) {
                    encounter.clearMissingSinceTick();
                    continue;
                }

                if (!encounter.isMissing()) {
                    encounter.setMissingSinceTick(serverTicks);
                    continue;
                }

                // E.g. if the warden was marked missing at tick 200, the checks at 210 through 290
                // wait; at 300 the difference reaches 100 and the warden is forgotten.
                if (serverTicks - encounter.missingSinceTick() < RESPAWN_GRACE_TICKS) {
                    continue;
                }

                encounter.setActiveWardenUuid(null);
                encounter.clearMissingSinceTick();
                DungeonInstanceManager.setWardenEntityUuid(encounter.instanceId(), null);
            }

            // From here no warden is tracked; a spawn needs a nearby player and at least 100 ticks
            // since the last spawn.
            if (target == null) {
                continue;
            }

            if (serverTicks - encounter.lastSpawnTick() < RESPAWN_GRACE_TICKS) {
                continue;
            }

            Warden spawned = DemoMonsterSpawner.spawnSculkWardenBossEntity(
                    encounter.level(),
                    encounter.spawnPosition(),
                    encounter.monsterLevel(),
                    encounter.instanceId(),
                    target
            );

            // On success the new UUID and spawn tick are stored and mirrored to the instance. If
            // the spawner returns null, nothing is recorded and the next check tries again.
            if (spawned != null) {
                encounter.setActiveWardenUuid(spawned.getUUID());
                encounter.setLastSpawnTick(serverTicks);
                DungeonInstanceManager.setWardenEntityUuid(encounter.instanceId(), spawned.getUUID());

                Dungeonrpg.LOGGER.info(
                        "Spawned or restored level {} Echoing Depths Warden for {} in instance #{} at {}",
                        encounter.monsterLevel(),
                        target.getName().getString(),
                        encounter.instanceId(),
                        encounter.spawnPosition()
                );
            }
        }
    }

    /**
     * Returns the tracked warden only while its UUID resolves in the encounter's level to a living
     * Warden; anything else counts as missing.
     */
    private static Warden findActiveWarden(WardenEncounter encounter) {
        UUID activeUuid = encounter.activeWardenUuid();

        if (activeUuid == null) {
            return null;
        }

        Entity entity = encounter.level().getEntity(activeUuid);

        if (entity instanceof Warden warden && warden.isAlive()) {
            return warden;
        }

        return null;
    }

    /**
     * The best distance starts at the radius squared, so only players within 18 blocks, inclusive,
     * can be chosen, and comparing squares avoids a square root. Because the test is <=, a later
     * player at an equal distance wins.
     */
    private static ServerPlayer findNearbyPlayer(MinecraftServer server, WardenEncounter encounter) {
        ServerPlayer nearestPlayer = null;
        double nearestDistanceSquared = WARDEN_ACTIVATION_RADIUS_SQUARED;

        // Adding 0.5 measures from the middle of the centre block rather than its corner.
        double centerX = encounter.arenaCenter().getX() + 0.5D;
        double centerY = encounter.arenaCenter().getY() + 0.5D;
        double centerZ = encounter.arenaCenter().getZ() + 0.5D;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != encounter.level()) {
                continue;
            }

            double deltaX = player.getX() - centerX;
            double deltaY = player.getY() - centerY;
            double deltaZ = player.getZ() - centerZ;
            double distanceSquared = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;

            if (distanceSquared <= nearestDistanceSquared) {
                nearestDistanceSquared = distanceSquared;
                nearestPlayer = player;
            }
        }

        return nearestPlayer;
    }

    /**
     * Spawn state for one instance. The positions and level are fixed, while the UUID and the two
     * tick marks change as the tick loop runs.
     */
    private static final class WardenEncounter {
        private final int instanceId;
        private final ServerLevel level;
        private final BlockPos arenaCenter;
        private final BlockPos spawnPosition;
        private final int monsterLevel;

        private UUID activeWardenUuid;
        /**
         * Half of Long.MIN_VALUE makes the first check, serverTicks - lastSpawnTick, huge but free
         * of overflow. With Long.MIN_VALUE itself, tick 10 minus it would wrap to a negative value
         * and block the spawn.
         */
        private long lastSpawnTick = Long.MIN_VALUE / 2L;
        /**
         * Long.MIN_VALUE marks "not missing"; isMissing tests for it and clearMissingSinceTick
         * restores it.
         */
        private long missingSinceTick = Long.MIN_VALUE;

        private WardenEncounter(
                int instanceId,
                ServerLevel level,
                BlockPos arenaCenter,
                BlockPos spawnPosition,
                int monsterLevel,
                UUID activeWardenUuid
        ) {
            this.instanceId = instanceId;
            this.level = level;
            this.arenaCenter = arenaCenter;
            this.spawnPosition = spawnPosition;
            this.monsterLevel = monsterLevel;
            this.activeWardenUuid = activeWardenUuid;
        }

        int instanceId() {
            return instanceId;
        }

        ServerLevel level() {
            return level;
        }

        BlockPos arenaCenter() {
            return arenaCenter;
        }

        BlockPos spawnPosition() {
            return spawnPosition;
        }

        int monsterLevel() {
            return monsterLevel;
        }

        UUID activeWardenUuid() {
            return activeWardenUuid;
        }

        void setActiveWardenUuid(UUID activeWardenUuid) {
            this.activeWardenUuid = activeWardenUuid;
        }

        long lastSpawnTick() {
            return lastSpawnTick;
        }

        void setLastSpawnTick(long lastSpawnTick) {
            this.lastSpawnTick = lastSpawnTick;
        }

        boolean isMissing() {
            return missingSinceTick != Long.MIN_VALUE;
        }

        long missingSinceTick() {
            return missingSinceTick;
        }

        void setMissingSinceTick(long missingSinceTick) {
            this.missingSinceTick = missingSinceTick;
        }

        void clearMissingSinceTick() {
            this.missingSinceTick = Long.MIN_VALUE;
        }
    }
}
