/*
 * Exercises dungeon gateways on a live TestGame server. It covers the dungeon command building an
 * instance and its entrance near spawn, level minimums, walking through portals, the owner's
 * lever, expiry timers, and saved state across a restart. Instances are placed by TestGame.origin
 * far out in the Overworld, so x above 499,000 is taken as inside a dungeon and a point near 0 as
 * back at the entrance. From openDungeon's matcher, group 2 is the dungeon name, 3 the instance
 * id, 4 the monster count and 5 the chest count. Timers are counted in server ticks, 20 to a
 * second.
 */
package org.belvoto.dungeonrpg.dungeon;

import static org.belvoto.dungeonrpg.TestGame.find;
import static org.belvoto.dungeonrpg.TestGame.moveInto;
import static org.belvoto.dungeonrpg.TestGame.nearSpawn;
import static org.belvoto.dungeonrpg.TestGame.use;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.IntStream;

import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.TestGame.Session;
import org.belvoto.dungeonrpg.client.hud.ClientDungeonHudState;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;
import org.junit.jupiter.api.Test;

class DungeonGatewayTest {
    @Test
    void dungeonCommandBuildsTheInstanceAndPortalOrRefuses() {
        try (Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            ServerLevel overworld = player.level();
            // In the Nether the command is refused before anything is built.
            player.teleportTo(game.server().getLevel(Level.NETHER), 0.5D, 64.0D, 0.5D);
            assertEquals(List.of("Dungeon gateways can currently only be opened in the Overworld."), game.command("/dungeonrpg dungeon 25"));
            player.teleportTo(overworld, 0.5D, 64.0D, 0.5D);

            Set<String> built = new HashSet<>();
            // Keeps opening level 25 dungeons until seven distinct names have appeared, failing
            // past id 100. Each successful open gets the next id, even when it replaces the
            // previous gateway.
            for (int id = 1; built.size() < 7; id++) {
                assertTrue(id <= 100, "all seven dungeons turn up at level 25: " + built);
                Matcher reply = game.openDungeon(25);
                assertEquals(String.valueOf(id), reply.group(3));
                // Instance 1 sits at (500000, 96, 500000); each later id is 512 blocks further in
                // x, and id 65 starts a new row 512 blocks further in z.
                BlockPos origin = TestGame.origin(id);
                // TestGame.monsters counts tagged entities within 160 blocks in x and from 48
                // behind to 280 ahead of the origin in z.
                int monsters = TestGame.monsters(overworld, origin).size();
                // The Echoing Depths count includes its warden boss, which spawns only when a player comes near.
                assertEquals(Integer.parseInt(reply.group(4)), monsters + (reply.group(2).equals("Echoing Depths") ? 1 : 0), reply.group());
                // Chests and corridors are scanned only the first time each dungeon name turns up.
                if (built.add(reply.group(2))) {
                    // Scans a box from -160 to 160 in x, -20 to 20 in y and -48 to 280 in z around
                    // the origin, the same area the monster count uses. Only chests with at least
                    // one filled slot count.
                    assertEquals(Integer.parseInt(reply.group(5)), find(overworld, origin.offset(-160, -20, -48), origin.offset(160, 20, 280),
                            pos -> overworld.getBlockEntity(pos) instanceof ChestBlockEntity chest
                                    && IntStream.range(0, chest.getContainerSize()).anyMatch(slot -> !chest.getItem(slot).isEmpty())).size(), reply.group());
                    // The Verdant Ossuary's root hall corridors run on, floored, to the alcoves' corridors.
                    for (int x = 12; reply.group(2).equals("Verdant Ossuary") && x <= 38; x++) {
                        // Row z + 37, on both sides from x 12 to 38: air at the origin's height
                        // over a non-air floor.
                        for (BlockPos pos : List.of(origin.offset(-x, 0, 37), origin.offset(x, 0, 37))) {
                            assertTrue(overworld.getBlockState(pos).isAir() && !overworld.getBlockState(pos.below()).isAir(), pos.toString());
                        }
                    }
                }
                // One gateway near the player: the empty earlier dungeon's is replaced.
                assertEquals(1, nearSpawn(overworld, Blocks.LEVER).size());
                // The gateway ring and the occupied-instance refusal are checked on the first
                // dungeon only.
                if (id == 1) {
                    for (Block block : List.of(Blocks.OBSIDIAN, Blocks.PURPUR_BLOCK, Blocks.LEVER)) {
                        List<BlockPos> found = nearSpawn(overworld, block);
                        assertFalse(found.isEmpty());
                        // Every obsidian, purpur and lever block lies 6 to 12 blocks from the
                        // spawn column, measured as the larger of |x| and |z|.
                        assertTrue(found.stream().mapToInt(pos -> Math.max(Math.abs(pos.getX()), Math.abs(pos.getZ()))).allMatch(d -> d >= 6 && d <= 12));
                    }
                    // Standing at the instance origin counts as inside, so the open is refused. It
                    // uses up no id, which the next pass checks by expecting id 2.
                    player.teleportTo(origin.getX() + 0.5D, 97.0D, origin.getZ() + 0.5D);
                    assertEquals(List.of("A player is still inside your active dungeon. Use its return portal before opening another one."),
                            game.command("/dungeonrpg dungeon 25"));
                    player.teleportTo(0.5D, 64.0D, 0.5D);
                }
            }

            // Stone over the whole 31 by 31 area at y 66 leaves no clear spot for a new gateway.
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
    void aLevelBelowADungeonsMinimumNeverPicksIt() {
        // The lowest level at which each of the seven dungeons may be picked.
        Map<String, Integer> minimums = Map.of("Hollow Crypt", 1, "Ember Sanctum", 1, "Verdant Ossuary", 3, "Frostbound Bastion", 5,
                "Sunken Reliquary", 8, "Echoing Depths", 10, "Castle Nightspire", 20);
        try (Session game = TestGame.start()) {
            // Each level is one below some dungeon's minimum (3, 5, 8, 10 and 20), with eight
            // opens apiece.
            for (int level : new int[]{2, 4, 7, 9, 19}) {
                for (int roll = 0; roll < 8; roll++) {
                    String dungeon = game.openDungeon(level).group(2);
                    assertTrue(minimums.get(dungeon) <= level, dungeon + " at level " + level);
                }
            }
        }
    }

    @Test
    void portalsTakeThePlayerInAndBackWithACooldownAndAnAbandonedDungeonExpires() {
        try (Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            String name = game.openDungeon(1).group(2);
            moveInto(player, nearSpawn(player.level(), Blocks.PURPUR_BLOCK).get(0));
            // One tick lets the portal act on the player.
            game.tick(1);
            assertTrue(player.getX() > 499_000, "in the dungeon");
            assertEquals("Entered " + name + ".", game.lastMessage());
            // The client HUD state holds the payload sent on entry.
            DungeonHudPayload hud = ClientDungeonHudState.current();
            assertEquals(List.of(name, "IN_PROGRESS", true), List.of(hud.dungeonName(), hud.state(), hud.active()));

            BlockPos here = player.blockPosition();
            // The exit portal is the first purpur block within 48 blocks across and 8 up or down
            // of the player.
            moveInto(player, find(player.level(), here.offset(-48, -8, -48), here.offset(48, 8, 48),
                    pos -> player.level().getBlockState(pos).is(Blocks.PURPUR_BLOCK)).get(0));
            // 49 ticks and then one more pin the return to exactly the 50th tick after stepping
            // in.
            game.tick(49);
            assertTrue(player.getX() > 499_000, "the 50-tick cooldown holds the player in the exit portal");
            game.tick(1);
            // Back within 12 blocks of spawn in both x and z, where the entrance ring stands.
            assertTrue(Math.abs(player.getX()) < 13 && Math.abs(player.getZ()) < 13, "back at the entrance");
            assertFalse(ClientDungeonHudState.current().active());

            // Left empty while in progress, the gateway stays for 30 minutes.
            game.tick(36_000);
            // After 36,000 ticks (30 minutes) the lever still stands; expiry comes within the next
            // 20 ticks.
            assertTrue(player.level().getBlockState(nearSpawn(player.level(), Blocks.LEVER).get(0)).is(Blocks.LEVER));
            game.tick(20);
            assertEquals("Dungeon gateway expired.", game.lastMessage());
        }
    }

    @Test
    void gatewayLeverClosesOnlyACompletedEmptyDungeonForItsOwner() {
        try (Session game = TestGame.start()) {
            ServerPlayer owner = game.player();
            ServerLevel level = owner.level();
            ServerPlayer other = game.server().joinPlayer("Other");
            game.openDungeon(1);
            BlockPos lever = nearSpawn(level, Blocks.LEVER).get(0);
            // The owner check comes first, then completion, then occupancy, as the refusals in
            // turn show.
            assertEquals(List.of("Only the player who opened this dungeon can close its gateway."), use(other, lever));
            assertEquals(List.of("The dungeon is still active. Defeat its boss before closing the gateway."), use(owner, lever));
            killBoss(owner);
            // The other player placed at instance 1's origin counts as inside.
            other.teleportTo(500_000.5D, 97.0D, 500_000.5D);
            assertEquals(List.of("The gateway cannot close while a player is still inside the dungeon."), use(owner, lever));
            other.teleportTo(0.5D, 64.0D, 0.5D);
            assertEquals(List.of("Gateway closed by its owner."), use(owner, lever));
            // Closing removes both the purpur portal and the lever.
            assertTrue(nearSpawn(level, Blocks.PURPUR_BLOCK).isEmpty() && level.getBlockState(lever).isAir());
        }
    }

    @Test
    void anUnusedDungeonExpiresOnItsOwnClockAcrossARestart() {
        Path world;
        try (Session game = TestGame.start()) {
            world = game.worldFolder();
            assertEquals("1", game.openDungeon(1).group(3));
            // 10,000 ticks pass on the gateway's clock before the restart.
            game.tick(10_000);
        }
        try (Session game = TestGame.start(world)) {
            ServerLevel level = game.player().level();
            // 10,000 + 7,990 = 17,990 ticks, still open; 10 more reach 18,000 (15 minutes) and
            // expiry. So the clock carries across the restart.
            game.tick(7_990);
            assertTrue(level.getBlockState(nearSpawn(level, Blocks.LEVER).get(0)).is(Blocks.LEVER), "still open before 15 minutes");
            game.tick(10);
            assertEquals("Dungeon gateway expired.", game.lastMessage());
            assertTrue(nearSpawn(level, Blocks.PURPUR_BLOCK).isEmpty());
            // The next id after the restart is 2, so the id counter is saved too.
            assertEquals("2", game.openDungeon(1).group(3));
        }
    }

    @Test
    void killingTheBossCompletesTheDungeonWhichIsSavedAndExpiresWhenLeftEmpty() throws Exception {
        Path world;
        try (Session game = TestGame.start()) {
            world = game.worldFolder();
            ServerPlayer player = game.player();
            ServerLevel level = player.level();
            game.openDungeon(1);
            moveInto(player, nearSpawn(level, Blocks.PURPUR_BLOCK).get(0));
            game.tick(1);
            killBoss(player);
            assertTrue(player.messages().containsAll(List.of("Dungeon complete! The return portal will remain open while anyone is inside.",
                    "After everyone leaves, the gateway remains available for five more minutes.")));
            // Completion puts one emerald block near spawn and powers the gateway lever.
            assertEquals(1, nearSpawn(level, Blocks.EMERALD_BLOCK).size());
            assertTrue(level.getBlockState(nearSpawn(level, Blocks.LEVER).get(0)).getValue(LeverBlock.POWERED));
            assertEquals("COMPLETED", ClientDungeonHudState.current().state());
        }
        // Instance state is saved to data/dungeonrpg/dungeon_instances.json in the world folder
        // and read once the session is closed.
        String saved = Files.readString(world.resolve("data/dungeonrpg/dungeon_instances.json"));
        assertEquals("COMPLETED", JsonParser.parseString(saved).getAsJsonObject().getAsJsonArray("instances")
                .get(0).getAsJsonObject().get("state").getAsString());

        try (Session game = TestGame.start(world)) {
            ServerPlayer player = game.player();
            ServerLevel level = player.level();
            // A tick runs before stepping in, then 20 ticks for the restored portal to act.
            game.tick(1);
            moveInto(player, nearSpawn(level, Blocks.PURPUR_BLOCK).get(0));
            game.tick(20);
            assertTrue(player.getX() > 499_000, "the restored gateway takes the player in");
            player.teleportTo(0.5D, 64.0D, 0.5D);
            // 6,000 ticks (5 minutes) after the player leaves, the gateway is still open; 20 more
            // expire it.
            game.tick(6_000);
            assertTrue(level.getBlockState(nearSpawn(level, Blocks.LEVER).get(0)).is(Blocks.LEVER), "open for five minutes after everyone left");
            game.tick(20);
            assertEquals("Dungeon gateway expired.", game.lastMessage());
        }
    }

    /**
     * Takes the first entity tagged dungeonrpg.boss anywhere in the player's level, and fails if
     * there is none. Raising the base attack damage to 1,000,000 lets one hit kill it.
     */
    private static void killBoss(ServerPlayer player) {
        Entity boss = player.level().getAllEntities().stream().filter(e -> e.entityTags().contains("dungeonrpg.boss")).findFirst().orElseThrow();
        player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1_000_000.0D);
        player.attack(boss);
        assertFalse(boss.isAlive());
    }
}
