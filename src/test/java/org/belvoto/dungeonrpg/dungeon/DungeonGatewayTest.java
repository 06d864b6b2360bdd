package org.belvoto.dungeonrpg.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.TestGame.Session;
import org.belvoto.dungeonrpg.client.hud.ClientDungeonHudState;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;
import org.junit.jupiter.api.Test;

class DungeonGatewayTest {
    private static final Pattern CREATED = Pattern.compile(
            "Created level (\\d+) (.+) instance #(\\d+) with (\\d+) monsters and (\\d+) chests\\. Enter the purple portal\\.");

    @Test
    void dungeonCommandBuildsTheInstanceAndPortalOrRefuses() {
        try (Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            ServerLevel overworld = player.level();
            player.teleportTo(game.server().getLevel(Level.NETHER), 0.5D, 64.0D, 0.5D);
            assertEquals(List.of("Dungeon gateways can currently only be opened in the Overworld."), game.command("/dungeonrpg dungeon 25"));
            player.teleportTo(overworld, 0.5D, 64.0D, 0.5D);

            Set<String> built = new HashSet<>();
            for (int id = 1; built.size() < 7; id++) {
                assertTrue(id <= 100, "all seven dungeons turn up at level 25: " + built);
                Matcher reply = created(game, 25, id);
                int originX = 500_000 + (id - 1) * 512;
                long monsters = overworld.getAllEntities().stream().filter(e -> e.entityTags().contains("dungeonrpg.monster")
                        && Math.abs(e.getX() - originX) <= 160 && Math.abs(e.getZ() - 500_116) <= 164).count();
                // The Echoing Depths count includes its warden boss, which spawns only when a player comes near.
                assertEquals(Integer.parseInt(reply.group(4)), monsters + (reply.group(2).equals("Echoing Depths") ? 1 : 0), reply.group());
                if (built.add(reply.group(2))) {
                    assertEquals(Integer.parseInt(reply.group(5)), find(overworld, new BlockPos(originX - 160, 76, 499_952),
                            new BlockPos(originX + 160, 116, 500_280),
                            pos -> overworld.getBlockEntity(pos) instanceof ChestBlockEntity chest && hasItems(chest)).size(), reply.group());
                }
                // One gateway near the player: the empty earlier dungeon's is replaced.
                assertEquals(1, nearSpawn(overworld, Blocks.LEVER).size());
                if (id == 1) {
                    for (Block block : List.of(Blocks.OBSIDIAN, Blocks.PURPUR_BLOCK, Blocks.LEVER)) {
                        List<BlockPos> found = nearSpawn(overworld, block);
                        assertFalse(found.isEmpty());
                        assertTrue(found.stream().mapToInt(pos -> Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ()))).allMatch(d -> d >= 6 && d <= 12));
                    }
                    player.teleportTo(originX + 0.5D, 97.0D, 500_000.5D);
                    assertEquals(List.of("A player is still inside your active dungeon. Use its return portal before opening another one."),
                            game.command("/dungeonrpg dungeon 25"));
                    player.teleportTo(0.5D, 64.0D, 0.5D);
                }
            }

            for (int x = -15; x <= 15; x++) {
                for (int z = -15; z <= 15; z++) {
                    overworld.setBlockAndUpdate(new BlockPos(x, 66, z), Blocks.STONE.defaultBlockState());
                }
            }
            assertEquals(List.of("No clear portal area was found nearby. Move to a flat open area and try again."),
                    game.command("/dungeonrpg dungeon 25"));
        }
    }

    @Test
    void portalsTakeThePlayerInAndBackWithACooldown() {
        try (Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            String name = created(game, 1, 1).group(2);
            moveInto(player, nearSpawn(player.level(), Blocks.PURPUR_BLOCK).get(0));
            game.tick(1);
            assertTrue(player.getX() > 499_000, "in the dungeon");
            assertEquals("Entered " + name + ".", game.lastMessage());
            DungeonHudPayload hud = ClientDungeonHudState.current();
            assertEquals(List.of(name, "IN_PROGRESS", true), List.of(hud.dungeonName(), hud.state(), hud.active()));

            BlockPos here = player.blockPosition();
            moveInto(player, find(player.level(), here.offset(-48, -8, -48), here.offset(48, 8, 48),
                    pos -> player.level().getBlockState(pos).is(Blocks.PURPUR_BLOCK)).get(0));
            game.tick(1);
            assertTrue(player.getX() > 499_000, "the 50-tick cooldown holds the player");
            game.tick(50);
            assertTrue(Math.abs(player.getX()) < 13 && Math.abs(player.getZ()) < 13, "back at the entrance");
            assertFalse(ClientDungeonHudState.current().active());
        }
    }

    @Test
    void gatewayLeverClosesOnlyACompletedEmptyDungeonForItsOwner() {
        try (Session game = TestGame.start()) {
            ServerPlayer owner = game.player();
            ServerLevel level = owner.level();
            ServerPlayer other = game.server().joinPlayer("Other");
            created(game, 1, 1);
            BlockPos lever = nearSpawn(level, Blocks.LEVER).get(0);
            assertEquals("Only the player who opened this dungeon can close its gateway.", use(other, lever));
            assertEquals("The dungeon is still active. Defeat its boss before closing the gateway.", use(owner, lever));
            killBoss(owner);
            other.teleportTo(500_000.5D, 97.0D, 500_000.5D);
            assertEquals("The gateway cannot close while a player is still inside the dungeon.", use(owner, lever));
            other.teleportTo(0.5D, 64.0D, 0.5D);
            assertEquals("Gateway closed by its owner.", use(owner, lever));
            assertTrue(nearSpawn(level, Blocks.PURPUR_BLOCK).isEmpty() && level.getBlockState(lever).isAir());
        }
    }

    @Test
    void unusedDungeonExpiresAndInstancesSurviveARestart() {
        Path world;
        try (Session game = TestGame.start()) {
            world = game.worldFolder();
            ServerLevel level = game.player().level();
            created(game, 1, 1);
            BlockPos lever = nearSpawn(level, Blocks.LEVER).get(0);
            game.tick(17_990);
            assertTrue(level.getBlockState(lever).is(Blocks.LEVER), "still open before 15 minutes");
            game.tick(10);
            assertEquals("Dungeon gateway expired.", game.lastMessage());
            assertTrue(nearSpawn(level, Blocks.PURPUR_BLOCK).isEmpty());
            created(game, 1, 2);
        }
        try (Session game = TestGame.start(world)) {
            game.tick(1);
            moveInto(game.player(), nearSpawn(game.player().level(), Blocks.PURPUR_BLOCK).get(0));
            game.tick(1);
            assertTrue(game.player().getX() > 500_300, "the restored instance #2 takes the player in");
            game.player().teleportTo(0.5D, 64.0D, 0.5D);
            created(game, 1, 3);
        }
    }

    @Test
    void killingTheBossCompletesTheDungeon() throws Exception {
        Path world;
        try (Session game = TestGame.start()) {
            world = game.worldFolder();
            ServerPlayer player = game.player();
            ServerLevel level = player.level();
            created(game, 1, 1);
            moveInto(player, nearSpawn(level, Blocks.PURPUR_BLOCK).get(0));
            game.tick(1);
            killBoss(player);
            assertTrue(player.messages().containsAll(List.of("Dungeon complete! The return portal will remain open while anyone is inside.",
                    "After everyone leaves, the gateway remains available for five more minutes.")));
            assertEquals(1, nearSpawn(level, Blocks.EMERALD_BLOCK).size());
            assertTrue(level.getBlockState(nearSpawn(level, Blocks.LEVER).get(0)).getValue(LeverBlock.POWERED));
            assertEquals("COMPLETED", ClientDungeonHudState.current().state());
        }
        String saved = Files.readString(world.resolve("data/dungeonrpg/dungeon_instances.json"));
        assertEquals("COMPLETED", JsonParser.parseString(saved).getAsJsonObject().getAsJsonArray("instances")
                .get(0).getAsJsonObject().get("state").getAsString());
    }

    private static Matcher created(Session game, int level, int instance) {
        List<String> reply = game.command("/dungeonrpg dungeon " + level);
        Matcher matcher = CREATED.matcher(reply.isEmpty() ? "" : reply.get(reply.size() - 1));
        assertTrue(matcher.matches(), reply.toString());
        assertEquals(List.of(String.valueOf(level), String.valueOf(instance)), List.of(matcher.group(1), matcher.group(3)));
        assertTrue(Integer.parseInt(matcher.group(4)) > 0 && Integer.parseInt(matcher.group(5)) > 0, reply.toString());
        return matcher;
    }

    private static boolean hasItems(ChestBlockEntity chest) {
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            if (!chest.getItem(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static List<BlockPos> nearSpawn(Level level, Block block) {
        return find(level, new BlockPos(-15, 60, -15), new BlockPos(15, 72, 15), pos -> level.getBlockState(pos).is(block));
    }

    private static List<BlockPos> find(Level level, BlockPos from, BlockPos to, Predicate<BlockPos> test) {
        List<BlockPos> found = new ArrayList<>();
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

    private static void moveInto(ServerPlayer player, BlockPos portalBlock) {
        player.teleportTo(portalBlock.getX() + 0.5D, portalBlock.getY(), portalBlock.getZ() + 0.5D);
    }

    private static String use(ServerPlayer player, BlockPos pos) {
        UseBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D), Direction.UP, pos, false));
        return player.messages().get(player.messages().size() - 1);
    }

    private static void killBoss(ServerPlayer player) {
        Entity boss = player.level().getAllEntities().stream().filter(e -> e.entityTags().contains("dungeonrpg.boss")).findFirst().orElseThrow();
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1_000_000.0D);
        player.attack(boss);
        assertFalse(boss.isAlive());
    }
}
