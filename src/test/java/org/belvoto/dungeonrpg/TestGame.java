package org.belvoto.dungeonrpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

/** Boots the mod once per test run the way the launcher does, and opens fresh worlds on the stand-in host. */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    /**
     * Groups: 1 level, 2 dungeon name, 3 instance id, 4 monster count, 5 chest count.
     */
    private static final Pattern CREATED = Pattern.compile(
            "Created level (\\d+) (.+) instance #(\\d+) with (\\d+) monsters and (\\d+) chests\\. Enter the purple portal\\.");
    private static boolean booted;

    private TestGame() {
    }

    /** Runs fabric.mod.json's main, then client entrypoints, once. */
    public static synchronized void boot() {
        // Later calls return at once, so the entrypoints register only once per JVM. The method is
        // synchronized so two callers cannot both pass this check.
        if (booted) {
            return;
        }
        // The flag is set before the entrypoints run, so if one throws, later calls do not retry
        // the boot.
        booted = true;
        // Set before the entrypoints so the config they write lands under target/test-game, where
        // RpgHudTest reads dungeonrpg-hud.json.
        System.setProperty("fabric.gameDir", GAME_DIR.toString());
        try {
            // All main entrypoints run before any client entrypoint.
            for (ModInitializer entrypoint : Main.entrypoints("main", ModInitializer.class)) {
                entrypoint.onInitialize();
            }
            for (ClientModInitializer entrypoint : Main.entrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A booted game with a new server on an empty world folder and one joined player. */
    public static Session start() {
        boot();
        try {
            // Each session gets a new temporary folder under GAME_DIR, so saved dungeon data never
            // carries over between tests.
            return start(Files.createTempDirectory(Files.createDirectories(GAME_DIR), "world"));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A new server on the given world folder (for a restart) with the player "Player" joined; the client gets its own local player. */
    public static Session start(Path worldFolder) {
        boot();
        MinecraftServer server = new MinecraftServer(worldFolder, 0L);
        ServerPlayer player = server.joinPlayer("Player");
        Minecraft client = Minecraft.getInstance();
        // Ticking with no level lets the client drop per-world state, such as the dungeon HUD
        // line, before the new level is set.
        client.level = null; // the client leaves the last world first
        client.tick();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, "Player");
        return new Session(worldFolder, server, player);
    }

    /** An RPG item: the item with these stats and, unless null, a unique id. */
    public static ItemStack rpg(Item item, ItemStats stats, String uniqueId) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.ITEM_STATS, stats);
        if (uniqueId != null) {
            stack.set(ModDataComponents.UNIQUE_ID, uniqueId);
        }
        return stack;
    }

    /** Where dungeon instance #id is built: 512 blocks apart, 64 to a row, from (500000, 96, 500000). */
    public static BlockPos origin(int instanceId) {
        // Instance 1 is at (500000, 96, 500000), instance 2 at x 500512, and instance 65 starts
        // the second row at z 500512.
        return new BlockPos(500_000 + (instanceId - 1) % 64 * 512, 96, 500_000 + (instanceId - 1) / 64 * 512);
    }

    /** The RPG monsters in the level around the dungeon built at this origin. */
    public static List<Entity> monsters(Level level, BlockPos origin) {
        // The box spans x within 160 of the origin and z from origin - 48 to origin + 280 (116 ±
        // 164). It matches the chest search box in DungeonGatewayTest.
        return level.getAllEntities().stream().filter(entity -> entity.entityTags().contains(DemoMonsterSpawner.RPG_MONSTER_TAG)
                && Math.abs(entity.getX() - origin.getX()) <= 160 && Math.abs(entity.getZ() - origin.getZ() - 116) <= 164).toList();
    }

    /** Every position in the box from..to that passes the test. */
    public static List<BlockPos> find(Level level, BlockPos from, BlockPos to, Predicate<BlockPos> test) {
        List<BlockPos> found = new ArrayList<>();
        // Both corners are inclusive. Every block in the box is tested, so the cost grows with its
        // volume.
        for (int x = from.getX(); x <= to.getX(); x++) {
            for (int y = from.getY(); y <= to.getY(); y++) {
                for (int z = from.getZ(); z <= to.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (test.test(pos)) {
                        found.add(pos);
                    }
                }
            }
        }
        return found;
    }

    /** The blocks of one kind within 15 blocks of spawn, where the entrance gateway stands. */
    public static List<BlockPos> nearSpawn(Level level, Block block) {
        // The box is 31 x 13 x 31 blocks, from y 60 to y 72 around spawn.
        return find(level, new BlockPos(-15, 60, -15), new BlockPos(15, 72, 15), pos -> level.getBlockState(pos).is(block));
    }

    /** The player walks into a portal block. */
    public static void moveInto(ServerPlayer player, BlockPos portalBlock) {
        // The player lands on the centre of the block in x and z, with feet at the block's y.
        player.teleportTo(portalBlock.getX() + 0.5D, portalBlock.getY(), portalBlock.getZ() + 0.5D);
    }

    /** The player right-clicks the block with the main hand; returns the messages it produced. */
    public static List<String> use(ServerPlayer player, BlockPos pos) {
        int before = player.messages().size();
        UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D), Direction.UP, pos, false));
        // A copy is returned, so messages that arrive later do not change the result.
        return List.copyOf(player.messages().subList(before, player.messages().size()));
    }

    public record Session(Path worldFolder, MinecraftServer server, ServerPlayer player) implements AutoCloseable {
        public void tick(int ticks) {
            for (int tick = 0; tick < ticks; tick++) {
                // The server ticks first, so the client tick sees what the server sent in the same
                // tick.
                server.tickServer();
                Minecraft.getInstance().tick();
            }
        }

        /** Runs a typed command as the player and returns the messages it produced. */
        public List<String> command(String line) {
            int before = player.messages().size();
            server.performCommand(player, line);
            return List.copyOf(player.messages().subList(before, player.messages().size()));
        }

        /** Runs /dungeonrpg dungeon at the level; its reply matched: level, dungeon, instance id, monsters and chests. */
        public Matcher openDungeon(int level) {
            List<String> reply = command("/dungeonrpg dungeon " + level);
            // Only the last reply line is matched. An empty reply matches against "" and fails
            // with the reply in the message.
            Matcher created = CREATED.matcher(reply.isEmpty() ? "" : reply.get(reply.size() - 1));
            assertTrue(created.matches(), reply.toString());
            assertEquals(String.valueOf(level), created.group(1));
            // Every opened dungeon must report at least one monster and at least one chest.
            assertTrue(Integer.parseInt(created.group(4)) > 0 && Integer.parseInt(created.group(5)) > 0, reply.toString());
            return created;
        }

        public String lastMessage() {
            // Returns null when the player has no messages yet.
            return player.messages().isEmpty() ? null : player.messages().get(player.messages().size() - 1);
        }

        @Override
        public void close() {
            server.stop();
        }
    }
}
