/*
 * Drives the sigil-and-gate puzzle of registered castle instances from a server tick listener.
 * Every 10 ticks, each castle's three wing sigils are checked: a dark sigil lights once a player
 * is within 72 blocks of its wing center and no living sigil warden remains in that wing's scan
 * box. When all three are lit, the keep gate is opened and announced, but only while it is still
 * sealed. Until then, players standing by the sealed gate get a per-player throttled hint. All
 * state is static and shared: the castle registry, the per-player hint ticks and the tick counter,
 * which clearRuntime resets together. initialize must run before any castle is ticked.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.belvoto.dungeonrpg.Dungeonrpg;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

public final class CastleGateManager {
    /**
     * At 20 ticks per second, this means two checks per second.
     */
    private static final int CHECK_INTERVAL_TICKS = 10;
    private static final double WING_ACTIVATION_RADIUS = 72.0;
    /**
     * Half extents of the warden scan box: 52 blocks across on both horizontal axes and 32 blocks
     * tall, centered on the wing center.
     */
    private static final double WING_SCAN_HALF_SIZE = 26.0;
    private static final double WING_SCAN_HALF_HEIGHT = 16.0;
    private static final double GATE_HINT_RADIUS = 9.0;
    /**
     * 400 ticks is 20 seconds at the normal tick rate.
     */
    private static final long GATE_HINT_COOLDOWN_TICKS = 400L;

    /**
     * Keyed by instance id, so registering an id again replaces the earlier castle. Insertion
     * order decides the order in which castles are checked.
     */
    private static final Map<Integer, CastleInstance> CASTLES = new LinkedHashMap<>();
    /**
     * Maps a player UUID to the serverTicks value of that player's last gate hint. Entries for
     * players who have gone offline are pruned after each check.
     */
    private static final Map<UUID, Long> LAST_GATE_HINT_TICK = new HashMap<>();
    /**
     * Counts from server start or from the last clearRuntime. It advances on every tick, even when
     * no castles exist.
     */
    private static long serverTicks;
    private static boolean initialized;

    private CastleGateManager() {
    }

    public static void initialize() {
        // The guard keeps repeated calls from registering a second listener, which would double
        // the tick rate.
        if (initialized) {
            return;
        }

        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(CastleGateManager::tick);
    }

    public static void registerCastle(ServerLevel level, int instanceId, BlockPos dungeonOrigin) {
        // The immutable copy keeps a caller's mutable position from shifting the stored origin
        // later.
        CASTLES.put(instanceId, new CastleInstance(instanceId, level, dungeonOrigin.immutable()));
    }

    public static void removeCastle(int instanceId) {
        CASTLES.remove(instanceId);
    }

    /**
     * Leaves initialized set, so the tick listener stays registered after a reset.
     */
    static void clearRuntime() {
        CASTLES.clear();
        LAST_GATE_HINT_TICK.clear();
        serverTicks = 0L;
    }

    private static void tick(MinecraftServer server) {
        serverTicks++;
        // The modulo test lets only ticks 10, 20, 30 and so on through.
        if (serverTicks % CHECK_INTERVAL_TICKS != 0L || CASTLES.isEmpty()) {
            return;
        }

        // Iterates over a snapshot so that registry changes during the loop cannot throw
        // ConcurrentModificationException. The try/catch logs a failing castle and still checks
        // the rest.
        for (CastleInstance castle : new ArrayList<>(CASTLES.values())) {
            try {
                tickCastle(server, castle);
            } catch (RuntimeException exception) {
                Dungeonrpg.LOGGER.error("Castle Nightspire gate check failed for instance {}.", castle.instanceId(), exception);
            }
        }

        LAST_GATE_HINT_TICK.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
    }

    private static void tickCastle(MinecraftServer server, CastleInstance castle) {
        ServerLevel level = castle.level();
        BlockPos origin = castle.origin();

        // The three arrays are parallel: index 0 is the west wing, 1 the east wing and 2 the
        // undercroft.
        BlockPos[] sigils = {
                CastleNightspireDungeon.westSigilPosition(origin),
                CastleNightspireDungeon.eastSigilPosition(origin),
                CastleNightspireDungeon.undercroftSigilPosition(origin)
        };
        BlockPos[] wingCenters = {
                CastleNightspireDungeon.westWingCenter(origin),
                CastleNightspireDungeon.eastWingCenter(origin),
                CastleNightspireDungeon.undercroftCenter(origin)
        };
        String[] wingNames = {"The Armory", "The Cathedral", "The Black Cells"};

        int litCount = 0;
        for (int wing = 0; wing < sigils.length; wing++) {
            // Any already-lit sigil is counted and skipped, so each sigil is ignited and announced
            // at most once.
            if (isSigilLit(level, sigils[wing])) {
                litCount++;
                continue;
            }

            // Both conditions must hold. With no player nearby, a wing stays dark even after its
            // warden has died. For example, with west already lit, lighting east gives litCount 2
            // and remaining 1, so players read "2 / 3  -  1 still dark."
            if (hasPlayerNear(server, level, wingCenters[wing], WING_ACTIVATION_RADIUS)
                    && !hasLivingWarden(level, wingCenters[wing])) {
                lightSigil(level, sigils[wing]);
                litCount++;
                int remaining = sigils.length - litCount;
                announce(server, castle, Component.literal("The sigil of " + wingNames[wing] + " ignites. "
                        + litCount + " / " + sigils.length
                        + (remaining == 0 ? "" : "  -  " + remaining + " still dark."))
                        .withStyle(ChatFormatting.GOLD));
            }
        }

        // Read after this tick's lighting, so the gate can open on the same check that lights the
        // last sigil.
        boolean sealed = CastleNightspireDungeon.isKeepGateSealed(level, origin);
        if (litCount >= sigils.length) {
            // Opening only while sealed means the sound and the two announcements happen once.
            // Later checks just return, which also stops the gate hints.
            if (sealed) {
                CastleNightspireDungeon.openKeepGate(level, origin);
                BlockPos gate = CastleNightspireDungeon.gateBase(origin);
                level.playSound(null, gate, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.7F, 0.6F);
                announce(server, castle, Component.literal("All three sigils burn. The Keep Gate grinds open.")
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
                announce(server, castle, Component.literal("The Sovereign is waiting at the top of the stair.")
                        .withStyle(ChatFormatting.GRAY));
            }
            return;
        }

        if (sealed) {
            hintAtSealedGate(server, castle, litCount, sigils.length);
        }
    }

    // A sigil counts as lit once a sea lantern sits directly above it.
    private static boolean isSigilLit(ServerLevel level, BlockPos sigil) {
        return level.getBlockState(sigil.above()).is(Blocks.SEA_LANTERN);
    }

    /**
     * Writes the lit state into the block above the sigil, the same spot that isSigilLit inspects.
     */
    private static void lightSigil(ServerLevel level, BlockPos sigil) {
        level.setBlockAndUpdate(sigil.above(), CastleNightspireDungeon.sigilState(true));
        level.playSound(null, sigil, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.8F, 1.2F);
    }

    private static boolean hasLivingWarden(ServerLevel level, BlockPos wingCenter) {
        AABB box = new AABB(
                wingCenter.getX() - WING_SCAN_HALF_SIZE, wingCenter.getY() - WING_SCAN_HALF_HEIGHT,
                wingCenter.getZ() - WING_SCAN_HALF_SIZE,
                wingCenter.getX() + WING_SCAN_HALF_SIZE, wingCenter.getY() + WING_SCAN_HALF_HEIGHT,
                wingCenter.getZ() + WING_SCAN_HALF_SIZE);
        // Only living mobs that DemoMonsterSpawner flags as sigil wardens count. Any other monster
        // in the wing does not keep the sigil dark.
        List<Mob> wardens = level.getEntitiesOfClass(Mob.class, box,
                mob -> mob.isAlive() && DemoMonsterSpawner.isSigilWarden(mob));
        return !wardens.isEmpty();
    }

    /**
     * Compares squared distances to the block's center, which avoids a square root. For a radius
     * of 72 the limit is 5184. Players in other levels never count.
     */
    private static boolean hasPlayerNear(MinecraftServer server, ServerLevel level, BlockPos position, double radius) {
        double radiusSquared = radius * radius;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == level && player.distanceToSqr(
                    position.getX() + 0.5, position.getY() + 0.5, position.getZ() + 0.5) <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each player in range is hinted at most once per cooldown. A player hinted at tick 1000 is
     * skipped until the check at tick 1400.
     */
    private static void hintAtSealedGate(MinecraftServer server, CastleInstance castle, int litCount, int totalSigils) {
        BlockPos gate = CastleNightspireDungeon.gateBase(castle.origin());
        double radiusSquared = GATE_HINT_RADIUS * GATE_HINT_RADIUS;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != castle.level()
                    || player.distanceToSqr(gate.getX() + 0.5, gate.getY() + 0.5, gate.getZ() + 0.5) > radiusSquared) {
                continue;
            }

            Long lastHint = LAST_GATE_HINT_TICK.get(player.getUUID());
            // A null entry means the player has never been hinted, so they get the message at
            // once.
            if (lastHint != null && serverTicks - lastHint < GATE_HINT_COOLDOWN_TICKS) {
                continue;
            }
            LAST_GATE_HINT_TICK.put(player.getUUID(), serverTicks);
            player.sendSystemMessage(Component.literal("The Keep Gate is sealed. " + litCount + " of "
                    + totalSigils + " sigils burn.").withStyle(ChatFormatting.YELLOW));
            player.sendSystemMessage(Component.literal("Kill the warden in each wing: west, east, and the stair down from the courtyard.")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Sends the message to players in the castle's level within 320 blocks of its origin, a
     * squared limit of 102400.
     */
    private static void announce(MinecraftServer server, CastleInstance castle, Component message) {
        BlockPos origin = castle.origin();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != castle.level()
                    || player.distanceToSqr(origin.getX() + 0.5, origin.getY() + 0.5, origin.getZ() + 0.5) > 320.0 * 320.0) {
                continue;
            }
            player.sendSystemMessage(message);
        }
    }

    private record CastleInstance(int instanceId, ServerLevel level, BlockPos origin) {
    }
}
