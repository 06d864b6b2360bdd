/*
 * Builds block-frame portals, keeps them in a static list and moves players who walk into a frame
 * to that portal's destination. Once per server tick, players not on cooldown are tested against
 * every portal in their level. A lever beside an entrance portal sends a close request for that
 * portal's instance. The portal list, the cooldown map and the tick counter are in-memory state
 * shared by the tick handler, the lever callback and the public methods. initialize must run
 * before portals work, because it registers both handlers and also initializes
 * DungeonInstanceManager.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FaceAttachedHorizontalDirectionalBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;

public final class DungeonPortalManager {
    /**
     * After a teleport, the player is ignored for this many ticks so that arriving next to another
     * portal does not send them straight back.
     */
    private static final int TELEPORT_COOLDOWN_TICKS = 50;
    /**
     * createPortal keeps at most one portal per instance id and kind in this list.
     */
    private static final List<PortalLink> PORTALS = new ArrayList<>();
    /**
     * Maps each player's UUID to the serverTicks value at which their cooldown ends.
     */
    private static final Map<UUID, Long> PLAYER_COOLDOWNS = new HashMap<>();
    /**
     * Counts the ticks handled since startup or since the last clearRuntime, and is advanced only
     * by tick.
     */
    private static long serverTicks;
    private static boolean initialized;

    private DungeonPortalManager() {
    }

    public static void initialize() {
        // This guard keeps the tick and use-block handlers from being registered twice.
        if (initialized) {
            return;
        }
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(DungeonPortalManager::tick);
        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            // Only a main-hand use on a lever goes further, and every other click passes on to
            // normal handling.
            if (hand != InteractionHand.MAIN_HAND
                || !level.getBlockState(hitResult.getBlockPos()).is(Blocks.LEVER)) {
                return InteractionResult.PASS;
            }

            // Only the control lever of a tracked entrance portal in this same level is
            // intercepted, so any other lever works as usual.
            PortalLink portal = findControlPortal(level, hitResult.getBlockPos());
            if (portal == null) {
                return InteractionResult.PASS;
            }

            // The close request is sent only on the server side. SUCCESS is still returned on both
            // sides, which ends handling of the click, so the lever does not toggle the normal
            // way.
            if (level instanceof ServerLevel && player instanceof ServerPlayer serverPlayer) {
                DungeonInstanceManager.requestCloseFromGateway(serverPlayer, portal.instanceId());
            }
            return InteractionResult.SUCCESS;
        });
        DungeonInstanceManager.initialize();
    }

    /**
     * Probes candidates at 6, 8, 10 and then 12 blocks out, facing +Z, +X, -Z and -X at each
     * distance, all at the player's feet height. The first safe spot wins, and null means none was
     * found.
     */
    public static BlockPos findSafeEntrancePortalBase(ServerLevel level, BlockPos playerFeet) {
        int[] distances = new int[]{6, 8, 10, 12};
        int[][] directions = new int[][]{
            {0, 1},
            {1, 0},
            {0, -1},
            {-1, 0}
        };

        for (int distance : distances) {
            for (int[] direction : directions) {
                BlockPos candidate = playerFeet.offset(direction[0] * distance, 0, direction[1] * distance);
                if (isSafePortalArea(level, candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    public static void createPortal(ServerLevel level, int instanceId, DungeonPortalKind kind, UUID ownerUuid, BlockPos frameBase, BlockPos destination) {
        // Drops any tracked portal of the same instance and kind, so a second call replaces the
        // entry rather than adding one.
        PORTALS.removeIf(portal -> portal.instanceId() == instanceId && portal.kind() == kind);
        // Stores immutable copies, so a mutable position passed in cannot later move the stored
        // portal.
        PortalLink portal = new PortalLink(instanceId, kind, ownerUuid, level, frameBase.immutable(), destination.immutable());
        // A new portal starts uncompleted, with an unlit lamp and an unpowered lever.
        buildPortalFrame(portal, false);
        PORTALS.add(portal);
    }

    /**
     * Only entrance portals have a marker and a lever to switch, so exit portals are left as they
     * are.
     */
    public static void markCompleted(int instanceId) {
        for (PortalLink portal : PORTALS) {
            if (portal.instanceId() == instanceId && portal.kind() == DungeonPortalKind.ENTRANCE) {
                setCompletedAppearance(portal);
            }
        }
    }

    public static void removeInstancePortals(int instanceId) {
        // Removal goes through the iterator so the list can be changed while it is being walked.
        Iterator<PortalLink> iterator = PORTALS.iterator();
        while (iterator.hasNext()) {
            PortalLink portal = iterator.next();
            if (portal.instanceId() != instanceId) {
                continue;
            }
            removePortalFrame(portal);
            iterator.remove();
        }
    }

    /**
     * Empties all runtime state but keeps initialized set, so the event handlers are not
     * registered a second time.
     */
    static void clearRuntime() {
        PORTALS.clear();
        PLAYER_COOLDOWNS.clear();
        serverTicks = 0L;
    }

    /**
     * Needs air seven wide (x from -3 to 3) and six tall in the plane of base, with a non-air
     * block under every column. The return spot at z-3 needs two blocks of air above a non-air
     * floor. This space holds the frame, the crying obsidian at the sides and the marker and lever
     * above it.
     */
    private static boolean isSafePortalArea(ServerLevel level, BlockPos base) {
        for (int x = -3; x <= 3; x++) {
            for (int y = 0; y <= 5; y++) {
                if (!level.getBlockState(base.offset(x, y, 0)).isAir()) {
                    return false;
                }
            }
            if (level.getBlockState(base.offset(x, -1, 0)).isAir()) {
                return false;
            }
        }

        BlockPos returnPosition = base.offset(0, 0, -3);
        return level.getBlockState(returnPosition).isAir()
            && level.getBlockState(returnPosition.above()).isAir()
            && !level.getBlockState(returnPosition.below()).isAir();
    }

    private static void buildPortalFrame(PortalLink portal, boolean completed) {
        ServerLevel level = portal.level();
        BlockPos base = portal.frameBase();

        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 4; y++) {
                BlockPos position = base.offset(x, y, 0);
                // The outer ring of the 5x5 grid is obsidian, and the inner 3x3 is purpur.
                boolean frame = x == -2 || x == 2 || y == 0 || y == 4;
                level.setBlockAndUpdate(position, frame ? Blocks.OBSIDIAN.defaultBlockState() : Blocks.PURPUR_BLOCK.defaultBlockState());
            }
        }

        // Crying obsidian at x±3 on the ground row acts as plinths for the status marker and the
        // lever one block above.
        level.setBlockAndUpdate(base.offset(-3, 0, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());
        level.setBlockAndUpdate(base.offset(3, 0, 0), Blocks.CRYING_OBSIDIAN.defaultBlockState());

        if (portal.kind() == DungeonPortalKind.ENTRANCE) {
            // An unlit redstone lamp shows an open dungeon, and an emerald block shows a completed
            // one.
            level.setBlockAndUpdate(portal.statusMarkerPosition(), completed ? Blocks.EMERALD_BLOCK.defaultBlockState() : Blocks.REDSTONE_LAMP.defaultBlockState());
            level.setBlockAndUpdate(portal.controlLeverPosition(), createLeverState(completed));
        }
    }

    private static void setCompletedAppearance(PortalLink portal) {
        ServerLevel level = portal.level();
        level.setBlockAndUpdate(portal.statusMarkerPosition(), Blocks.EMERALD_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(portal.controlLeverPosition(), createLeverState(true));
    }

    /**
     * Builds a floor-mounted lever whose powered flag mirrors the completed state.
     */
    private static BlockState createLeverState(boolean powered) {
        return Blocks.LEVER.defaultBlockState()
            .setValue(FaceAttachedHorizontalDirectionalBlock.FACE, AttachFace.FLOOR)
            .setValue(LeverBlock.POWERED, powered);
    }

    private static void removePortalFrame(PortalLink portal) {
        ServerLevel level = portal.level();
        BlockPos base = portal.frameBase();

        for (int x = -2; x <= 2; x++) {
            for (int y = 0; y <= 4; y++) {
                removeIfPortalBlock(level, base.offset(x, y, 0));
            }
        }
        removeIfPortalBlock(level, base.offset(-3, 0, 0));
        removeIfPortalBlock(level, base.offset(3, 0, 0));

        if (portal.kind() == DungeonPortalKind.ENTRANCE) {
            removeIfPortalBlock(level, portal.statusMarkerPosition());
            removeIfPortalBlock(level, portal.controlLeverPosition());
        }
    }

    /**
     * Clears a block only if it is one of the block types portals use, so other blocks placed in
     * the footprint survive.
     */
    private static void removeIfPortalBlock(ServerLevel level, BlockPos position) {
        BlockState state = level.getBlockState(position);
        if (state.is(Blocks.OBSIDIAN)
            || state.is(Blocks.CRYING_OBSIDIAN)
            || state.is(Blocks.PURPUR_BLOCK)
            || state.is(Blocks.REDSTONE_LAMP)
            || state.is(Blocks.EMERALD_BLOCK)
            || state.is(Blocks.LEVER)) {
            level.setBlockAndUpdate(position, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Cooldowns expire when their end tick is at or before the current tick. Each player is then
     * moved through at most one portal per tick, because the loop breaks after the first frame
     * they touch.
     */
    private static void tick(MinecraftServer server) {
        serverTicks++;
        PLAYER_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() <= serverTicks);

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (PLAYER_COOLDOWNS.containsKey(player.getUUID())) {
                continue;
            }
            for (PortalLink portal : PORTALS) {
                if (player.level() != portal.level()) {
                    continue;
                }
                if (!isTouchingPortal(player, portal.frameBase())) {
                    continue;
                }
                teleport(player, portal);
                break;
            }
        }
    }

    /**
     * The trigger box spans X from 1.25 below to 2.25 above the base X and Y from 0.75 to 4.25
     * above the base Y, within 1.35 of the frame's Z center. For example, a base at (100, 64, 200)
     * and a player at (101.0, 65.0, 200.9) pass, since 200.9 is 0.4 from 200.5.
     */
    private static boolean isTouchingPortal(ServerPlayer player, BlockPos base) {
        double portalCenterZ = base.getZ() + 0.5D;
        return player.getX() >= base.getX() - 1.25D
            && player.getX() <= base.getX() + 2.25D
            && player.getY() >= base.getY() + 0.75D
            && player.getY() <= base.getY() + 4.25D
            && Math.abs(player.getZ() - portalCenterZ) <= 1.35D;
    }

    private static void teleport(ServerPlayer player, PortalLink portal) {
        // The cooldown is set before the move, so the player cannot be re-triggered on the next
        // tick by a portal at the destination.
        PLAYER_COOLDOWNS.put(player.getUUID(), serverTicks + TELEPORT_COOLDOWN_TICKS);
        BlockPos destination = portal.destination();
        // The player lands centred on the destination block, and zeroing velocity stops leftover
        // momentum from carrying them on.
        player.teleportTo(destination.getX() + 0.5D, destination.getY(), destination.getZ() + 0.5D);
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        // The instance manager is told which instance and portal kind were used only after the
        // player has been moved.
        DungeonInstanceManager.onPortalUsed(portal.instanceId(), portal.kind(), player);
    }

    /**
     * Matches by level identity and the exact lever position, and returns the first match or null.
     */
    private static PortalLink findControlPortal(Level level, BlockPos position) {
        for (PortalLink portal : PORTALS) {
            if (portal.kind() == DungeonPortalKind.ENTRANCE
                && portal.level() == level
                && portal.controlLeverPosition().equals(position)) {
                return portal;
            }
        }
        return null;
    }

    private record PortalLink(
        int instanceId,
        DungeonPortalKind kind,
        UUID ownerUuid,
        ServerLevel level,
        BlockPos frameBase,
        BlockPos destination
    ) {
        /**
         * The status marker sits one block above the crying obsidian on the -X side, and the
         * control lever mirrors it on the +X side.
         */
        BlockPos statusMarkerPosition() {
            return frameBase.offset(-3, 1, 0);
        }

        BlockPos controlLeverPosition() {
            return frameBase.offset(3, 1, 0);
        }
    }
}
