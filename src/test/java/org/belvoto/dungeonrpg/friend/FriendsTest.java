/*
 * Tests companions summoned by using wood scrap. Each use costs one scrap and makes a Timber Wolf
 * whose level and health follow the player's experience level. Summons have a 20-tick cooldown and
 * a limit of three friends, with the oldest removed first. Friends return to the player, attack
 * tagged monsters, take no harm from their owner, vanish instead of dying, and follow the player
 * into another dimension.
 */
package org.belvoto.dungeonrpg.friend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;
import org.junit.jupiter.api.Test;

class FriendsTest {
    /**
     * Calls the held item's use method directly, with no block or entity being aimed at.
     */
    private static InteractionResult use(ServerPlayer player) {
        return player.getItemInHand(InteractionHand.MAIN_HAND).getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    private static List<Mob> tagged(ServerLevel level, String tag) {
        return level.getAllEntities().stream()
                .filter(entity -> entity instanceof Mob && !entity.isRemoved() && entity.entityTags().contains(tag))
                .map(Mob.class::cast).toList();
    }

    @Test
    void scrapSummonsLevelScaledFriendsThatFollowFightAndVanish() {
        try (TestGame.Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            ServerLevel level = player.level();
            // Experience level 4 sets the friend's level: its max health is 24 + 4 x 2.25 = 33.
            player.experienceLevel = 4;
            ItemStack scrap = new ItemStack(ModItems.WOOD_SCRAP, 10);
            player.setItemInHand(InteractionHand.MAIN_HAND, scrap);

            assertEquals(InteractionResult.SUCCESS_SERVER, use(player));
            Mob first = tagged(level, CompanionManager.FRIEND_TAG).get(0);
            assertEquals("Player's Timber Wolf [Lv 4]", first.getCustomName().getString());
            assertEquals(24.0F + 4 * 2.25F, first.getMaxHealth(), 1.0E-4F);
            assertEquals(first.getMaxHealth(), first.getHealth());
            assertEquals(9, scrap.getCount());

            // At 19 ticks the cooldown still holds, so the use fails and costs no scrap. One more
            // tick, 20 in all, allows the next summon.
            game.tick(19);
            assertEquals(InteractionResult.FAIL, use(player));
            assertEquals(9, scrap.getCount());
            for (int summon = 0; summon < 3; summon++) {
                game.tick(summon == 0 ? 1 : 20);
                assertEquals(InteractionResult.SUCCESS_SERVER, use(player));
            }
            List<Mob> friends = tagged(level, CompanionManager.FRIEND_TAG);
            // The fourth summon removes the first wolf and keeps three; 10 scrap minus four uses
            // leaves 6.
            assertTrue(first.isRemoved());
            assertEquals(3, friends.size());
            assertEquals(6, scrap.getCount());

            Mob wanderer = friends.get(0);
            // From sixty blocks away, one tick is enough for the friend to be back within 2 blocks
            // of the player (squared distance under 4).
            wanderer.teleportTo(60.5, 64, 0.5);
            game.tick(1);
            assertTrue(wanderer.distanceToSqr(player) < 4.0);

            Mob fighter = friends.get(1);
            DemoMonsterSpawner.spawnFallen(level, fighter.blockPosition().east(), 1);
            Mob enemy = tagged(level, DemoMonsterSpawner.RPG_MONSTER_TAG).get(0);
            // Within one tick the fighter takes the new monster as both its target and its path
            // goal, and has already hurt it.
            game.tick(1);
            assertSame(enemy, fighter.getTarget());
            assertSame(enemy, fighter.getNavigation().getGoal());
            assertTrue(enemy.getHealth() < enemy.getMaxHealth());

            player.attack(fighter);
            // The owner's attack leaves the friend at full health.
            assertEquals(fighter.getMaxHealth(), fighter.getHealth());

            assertTrue(fighter.hurtServer(level, level.damageSources().mobAttack(enemy), 1000.0F));
            // A lethal hit still reports damage, but the friend is removed instead of being left
            // dying.
            assertTrue(fighter.isRemoved());
            assertFalse(fighter.isDeadOrDying());

            ServerLevel nether = game.server().getLevel(Level.NETHER);
            // Two friends remain after the fighter's removal. Both move to the nether with the
            // player, and none is left in the overworld.
            player.teleportTo(nether, 0.5, 64, 0.5);
            game.tick(1);
            assertEquals(List.of(), tagged(level, CompanionManager.FRIEND_TAG));
            assertEquals(List.of("Player's Timber Wolf [Lv 4]", "Player's Timber Wolf [Lv 4]"),
                    tagged(nether, CompanionManager.FRIEND_TAG).stream().map(Entity::getCustomName).map(name -> name.getString()).toList());
        }
    }
}
