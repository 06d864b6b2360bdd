/*
 * Tests the salvage station placed at CORE. Sneak-using its anvil with generated RPG gear in the
 * main hand scraps that gear. A plain use with damaged gear and matching scrap in the offhand
 * repairs it. Each check sets both hands and the sneak flag through use, then compares the exact
 * messages and the changed stacks, including that refused actions leave both stacks as they were.
 */
package org.belvoto.dungeonrpg.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.junit.jupiter.api.Test;

class SalvageStationTest {
    /**
     * The station's anvil is the block west of this core and its crafting table the block north of
     * it.
     */
    private static final BlockPos CORE = new BlockPos(4, 64, 4);

    /** Uses the station's anvil (a block next to the core) with the given hands; returns the messages it produced. */
    private static List<String> use(ServerPlayer player, ItemStack mainHand, ItemStack offHand, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, mainHand);
        player.setItemInHand(InteractionHand.OFF_HAND, offHand);
        player.setShiftKeyDown(sneaking);
        return TestGame.use(player, CORE.west());
    }

    /**
     * Every piece shares the same fixed stats and differs only in rarity and type; the null third
     * argument means no unique passive, since RpgCombatTest passes a unique's name there.
     */
    private static ItemStack rpg(Item item, String rarity, String type) {
        return TestGame.rpg(item, new ItemStats(rarity, type, 5, 3, 6, 0, 0, 0, 0, 0.0, 0.0, 0.0, 0, 0), null);
    }

    @Test
    void scrapsAndRepairsRpgGearAndRefusesPlainItems() {
        try (TestGame.Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            DungeonSalvageStation.place(player.level(), CORE);
            // The held item sits in slot 8, so slots 0 and 1 stay free for the scrap the first
            // salvage puts there.
            player.getInventory().setSelectedSlot(8);

            // An empty-handed use without sneaking gives a hint; only the first of its messages is
            // checked.
            assertEquals("Salvage Core: sneak-use with unwanted RPG gear to scrap it.",
                    use(player, ItemStack.EMPTY, ItemStack.EMPTY, false).get(0));
            assertEquals(List.of(), TestGame.use(player, CORE.north()), "the station's crafting table opens as a crafting table");

            // A rare iron sword yields one iron scrap plus one rare enchant scrap, and the sword
            // leaves the main hand.
            assertEquals(List.of("Scrapped item into 1 Iron Scrap and 1 Rare Enchant Scrap."),
                    use(player, rpg(Items.IRON_SWORD, "rare", "weapon"), ItemStack.EMPTY, true));
            assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
            assertTrue(player.getInventory().getItem(0).is(ModItems.IRON_SCRAP) && player.getInventory().getItem(0).getCount() == 1);
            assertTrue(player.getInventory().getItem(1).is(ModItems.RARE_ENCHANT_SCRAP));

            ItemStack chestplate = rpg(Items.IRON_CHESTPLATE, "magic", "armor");
            // Repair restores ceil(25% of max damage): with a maximum of 240 that is 60, taking
            // damage from 200 to 140 and using one scrap from the offhand stack of two.
            chestplate.setDamageValue(200);
            ItemStack scrap = new ItemStack(ModItems.IRON_SCRAP, 2);
            assertEquals(List.of("Restored " + (int) Math.ceil(chestplate.getMaxDamage() * 0.25) + " durability using 1 Iron Scrap."),
                    use(player, chestplate, scrap, false));
            assertEquals(200 - (int) Math.ceil(chestplate.getMaxDamage() * 0.25), chestplate.getDamageValue());
            assertEquals(1, scrap.getCount());

            // Gear without generated stats is refused for scrapping, and refused for repair with
            // its own message even when scrap is in the offhand.
            assertEquals(List.of("Only generated RPG weapons, armor, and shields can be scrapped."),
                    use(player, new ItemStack(Items.IRON_SWORD), ItemStack.EMPTY, true));
            assertEquals(List.of("Hold damaged RPG equipment in your main hand."),
                    use(player, new ItemStack(Items.IRON_SWORD), scrap, false));
        }
    }

    @Test
    void commonGearGivesNoEnchantScrapAndRepairNeedsTheMatchingScrap() {
        try (TestGame.Session game = TestGame.start()) {
            ServerPlayer player = game.player();
            DungeonSalvageStation.place(player.level(), CORE);

            assertEquals(List.of("Scrapped item into 1 Wood Scrap."),
                    use(player, rpg(Items.WOODEN_SWORD, "common", "weapon"), ItemStack.EMPTY, true));

            ItemStack sword = rpg(Items.IRON_SWORD, "rare", "weapon");
            ItemStack wrongScrap = new ItemStack(ModItems.WOOD_SCRAP, 2);
            // The undamaged check runs before the scrap-type check, so wrong scrap still gets this
            // message.
            assertEquals(List.of("That item does not currently need repairs."), use(player, sword, wrongScrap, false));
            sword.setDamageValue(100);
            // Once the sword is damaged, wood scrap is refused for an iron item, and neither the
            // damage nor the scrap count changes.
            assertEquals(List.of("Put Iron Scrap in your offhand to repair this item."), use(player, sword, wrongScrap, false));
            assertEquals(100, sword.getDamageValue());
            assertEquals(2, wrongScrap.getCount());
        }
    }
}
