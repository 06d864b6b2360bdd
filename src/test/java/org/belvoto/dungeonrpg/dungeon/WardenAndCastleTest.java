/*
 * Tests two dungeon encounters reached through openDungeon. In the Echoing Depths, a named Warden
 * appears only when the player comes near its arena, targets that player and comes back after a
 * delay once removed. Its UUID is saved to the dungeon instance file and awaited again after the
 * same world restarts. In Castle Nightspire, killing a wing's single tagged warden lights that
 * wing's sigil only once the player is close, and three lit sigils clear the keep gate.
 */
package org.belvoto.dungeonrpg.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.level.block.Blocks;
import org.belvoto.dungeonrpg.TestGame;
import org.junit.jupiter.api.Test;

class WardenAndCastleTest {
    /** Runs /dungeonrpg dungeon until the named dungeon is built; returns its origin. */
    private static BlockPos openDungeon(TestGame.Session game, int level, String name) {
        // Each attempt opens a new dungeon of that level, and its kind can differ. Group 2 of the
        // match holds the dungeon's name and group 3 the number TestGame.origin turns into a
        // position.
        for (int attempt = 0; attempt < 100; attempt++) {
            Matcher created = game.openDungeon(level);
            if (created.group(2).equals(name)) {
                return TestGame.origin(Integer.parseInt(created.group(3)));
            }
        }
        throw new AssertionError(name + " was never offered");
    }

    /**
     * Returns the first live Warden whose custom name ends with the encounter's title, or null, so
     * callers can assert that none exists.
     */
    private static Warden belowWarden(ServerLevel level) {
        return level.getAllEntities().stream()
                .filter(entity -> entity instanceof Warden warden && warden.isAlive()
                        && warden.getCustomName() != null && warden.getCustomName().getString().endsWith("The Warden Below"))
                .map(Warden.class::cast).findFirst().orElse(null);
    }

    @Test
    void echoingDepthsWardenWakesForANearPlayerComesBackAndIsSaved() throws Exception {
        String savedUuid;
        BlockPos arena;
        // Declared before the try so that its world folder can still be read after the session
        // closes.
        TestGame.Session game = TestGame.start();
        try (game) {
            ServerLevel level = game.player().level();
            // The arena lies 182 blocks along +z from the dungeon origin.
            arena = openDungeon(game, 10, "Echoing Depths").offset(0, 0, 182);
            game.tick(20);
            assertNull(belowWarden(level), "no warden while the player is far away");

            // A point 17 blocks north of the arena centre is near enough to wake the warden within
            // 10 ticks.
            game.player().teleportTo(level, arena.getX() + 0.5, arena.getY(), arena.getZ() - 17.0);
            game.tick(10);
            Warden warden = belowWarden(level);
            assertNotNull(warden);
            assertSame(game.player(), warden.getTarget());

            // discard removes the warden without a death. There is no warden at 90 ticks but a new
            // one by 120 ticks, so the return delay falls in that window.
            warden.discard();
            game.tick(90);
            assertNull(belowWarden(level), "the warden waits out its grace time");
            game.tick(30);
            Warden back = belowWarden(level);
            assertNotNull(back);
            assertNotEquals(warden.getUUID(), back.getUUID());
            assertSame(game.player(), back.getTarget());
            // The level's UUID lookup finds the new warden, so it is registered in the level under
            // that UUID.
            assertSame(back, level.getEntity(back.getUUID()));
            savedUuid = back.getUUID().toString();
        }
        // The file is read after the first session has closed, so this checks what that session
        // wrote into the world folder.
        String saved = Files.readString(game.worldFolder().resolve("data/dungeonrpg/dungeon_instances.json"));
        assertTrue(saved.contains(savedUuid), saved);

        // After a restart the encounter comes back with the saved warden UUID: that warden is missing, so a new one comes after the grace time.
        try (TestGame.Session restarted = TestGame.start(game.worldFolder())) {
            ServerLevel level = restarted.player().level();
            restarted.player().teleportTo(level, arena.getX() + 0.5, arena.getY(), arena.getZ() + 0.5);
            restarted.tick(20);
            assertNull(belowWarden(level), "the saved warden is awaited first");
            restarted.tick(100);
            // If no warden came back, belowWarden returns null and this line fails with a
            // NullPointerException instead of an assertion message.
            assertSame(restarted.player(), belowWarden(level).getTarget());
        }
    }

    /**
     * Hits each living castle-tagged warden within 20 blocks of the wing centre with a lethal
     * player attack. The squared distance must be under 400, measured to the block corner. The
     * test then requires that exactly one such warden was found.
     */
    private static void killSigilWardens(TestGame.Session game, BlockPos wingCenter) {
        ServerLevel level = game.player().level();
        int killed = 0;
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof LivingEntity mob && entity.entityTags().contains("dungeonrpg.castle.warden")
                    && entity.distanceToSqr(wingCenter.getX(), wingCenter.getY(), wingCenter.getZ()) < 20 * 20) {
                mob.hurtServer(level, level.damageSources().playerAttack(game.player()), 100_000.0F);
                assertFalse(mob.isAlive());
                killed++;
            }
        }
        assertEquals(1, killed);
    }

    @Test
    void castleSigilsLightWhenTheirWardensDieAndOpenTheKeepGate() {
        try (TestGame.Session game = TestGame.start()) {
            ServerLevel level = game.player().level();
            BlockPos origin = openDungeon(game, 20, "Castle Nightspire");
            BlockPos gate = CastleNightspireDungeon.gateBase(origin);
            // No castle monster spawns inside a block (the armory's staircase, the cathedral's altar).
            for (Entity entity : TestGame.monsters(level, origin)) {
                // The monster's feet block and head block must both be air or water; the failure
                // message names the monster.
                for (BlockPos pos : List.of(entity.blockPosition(), entity.blockPosition().above())) {
                    assertTrue(level.getBlockState(pos).isAir() || level.getBlockState(pos).is(Blocks.WATER), entity.getCustomName().getString());
                }
            }

            // Three blocks north of the gate, the sealed-gate message arrives within 10 ticks.
            game.player().teleportTo(level, gate.getX() + 0.5, gate.getY(), gate.getZ() - 3.0);
            game.tick(10);
            assertTrue(game.player().messages().contains("The Keep Gate is sealed. 0 of 3 sigils burn."));
            // Later checks read only the messages after this count, so the opening message cannot
            // satisfy them.
            int mark = game.player().messages().size();

            // The west warden dies while the player is over 72 blocks from the wing: its sigil stays dark.
            BlockPos west = CastleNightspireDungeon.westWingCenter(origin);
            game.player().teleportTo(level, origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5);
            killSigilWardens(game, west);
            // Even after 20 ticks with the player far away, no ignite message exists.
            game.tick(20);
            assertFalse(String.join("\n", game.player().messages()).contains("ignites"));

            game.player().teleportTo(level, west.getX() + 0.5, west.getY(), west.getZ() + 0.5);
            game.tick(10);
            assertEquals("The sigil of The Armory ignites. 1 / 3  -  2 still dark.", game.lastMessage());
            // A lit sigil shows a sea lantern one block above its position, and a single lit sigil
            // leaves the gate sealed.
            assertTrue(level.getBlockState(CastleNightspireDungeon.westSigilPosition(origin).above()).is(Blocks.SEA_LANTERN));
            assertTrue(CastleNightspireDungeon.isKeepGateSealed(level, origin));

            killSigilWardens(game, CastleNightspireDungeon.eastWingCenter(origin));
            killSigilWardens(game, CastleNightspireDungeon.undercroftCenter(origin));
            game.player().teleportTo(level, gate.getX() + 0.5, gate.getY(), gate.getZ() - 3.0);
            game.tick(10);
            List<String> after = game.player().messages().subList(mark, game.player().messages().size());
            assertTrue(after.contains("All three sigils burn. The Keep Gate grinds open."), after.toString());
            // The opened gateway is 5 wide (x from -2 to 2), 5 tall and 2 deep (the gate line and
            // the block south of it), and all of it must be air.
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y < 5; y++) {
                    assertTrue(level.getBlockState(gate.offset(x, y, 0)).isAir());
                    assertTrue(level.getBlockState(gate.offset(x, y, 1)).isAir());
                }
            }
        }
    }
}
