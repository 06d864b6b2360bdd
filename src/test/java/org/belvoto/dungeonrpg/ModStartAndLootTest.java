/*
 * Checks, through TestGame sessions, that booting the mod registers its items, data components,
 * HUD payload type, command and ingredients-tab entries, and that the /dungeonrpg item and unique
 * commands give loot with the expected stats. Each test opens its own session in
 * try-with-resources, so the server is stopped even when an assertion fails. Command replies are
 * the player's new messages, returned by Session.command. The last test skips sessions: it runs
 * the client Main with the datagen property set and reads what was printed.
 */
package org.belvoto.dungeonrpg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.ChatFormatting;
import net.minecraft.client.main.Main;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;
import org.junit.jupiter.api.Test;

class ModStartAndLootTest {
    /**
     * Builds an identifier in the dungeonrpg namespace, so id("wood_scrap") is
     * dungeonrpg:wood_scrap.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("dungeonrpg", path);
    }

    @Test
    void loadingRegistersItemsComponentsPayloadCommandAndTab() {
        try (TestGame.Session game = TestGame.start()) {
            // Keeps only dungeonrpg keys, in the registry's iteration order. The first and last
            // checks below rely on that order, and the same list is later compared with the
            // ingredients tab, so the tab must list the items in registration order.
            List<Identifier> items = BuiltInRegistries.ITEM.keySet().stream().filter(key -> key.getNamespace().equals("dungeonrpg")).toList();
            // With 19 entries the valid indexes run from 0 to 18, matching the two lookups below.
            assertEquals(19, items.size());
            assertEquals(id("wood_scrap"), items.get(0));
            assertEquals(id("royal_seal"), items.get(18));
            for (String component : new String[]{"item_stats", "unique_id", "salvage_type"}) {
                // The component name is passed as the failure message, so a missing component
                // names itself.
                assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id(component)), component);
            }
            assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(id("dungeon_hud")));
            // With no level argument the command rolls at level 5, as its reply shows.
            assertEquals(List.of("Generated a level 5 RPG loot roll."), game.command("/dungeonrpg item"));

            FabricCreativeModeTabOutput ingredients = new FabricCreativeModeTabOutput();
            // Fires the ingredients tab's modify event on a fresh output, so only what the
            // listeners add is collected.
            CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).invoker().modifyOutput(ingredients);
            // Stacks are mapped back to registry keys, so the check covers both which items were
            // added and their order.
            assertEquals(items, ingredients.items().stream().map(BuiltInRegistries.ITEM::getKey).toList());
        }
    }

    @Test
    void itemCommandGivesALootRollOrDropsItWhenTheInventoryIsFull() {
        try (TestGame.Session game = TestGame.start()) {
            assertEquals(List.of("Generated a level 7 RPG loot roll."), game.command("/dungeonrpg item 7"));
            // The roll is read from slot 0, the first slot of the new player's inventory.
            ItemStack loot = game.player().getInventory().getItem(0);
            assertLootOfLevel(loot, 7);

            // Slots 0 to 35 all get shields, so the next roll cannot be put in the inventory and
            // must be dropped instead.
            for (int slot = 0; slot < 36; slot++) {
                game.player().getInventory().setItem(slot, new ItemStack(Items.SHIELD));
            }
            game.command("/dungeonrpg item 7");
            List<ItemEntity> dropped = game.player().level().getAllEntities().stream()
                    .filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast).toList();
            // Exactly one item entity means the roll was dropped once and nothing else lay in the
            // level.
            assertEquals(1, dropped.size());
            assertLootOfLevel(dropped.get(0).getItem(), 7);
            // distanceToSqr is squared, so 4.0 means the drop landed within 2 blocks of the
            // player.
            assertTrue(dropped.get(0).distanceToSqr(game.player()) < 4.0D);
        }
    }

    /**
     * A roll may be a plain dungeon coin with no stats. Any stack that does carry ITEM_STATS must
     * have the requested item level, a custom name and lore.
     */
    private static void assertLootOfLevel(ItemStack loot, int level) {
        assertFalse(loot.isEmpty());
        ItemStats stats = loot.get(ModDataComponents.ITEM_STATS);
        if (stats == null) {
            // The stack's text is the failure message, so a test run shows what was rolled instead
            // of a coin.
            assertTrue(loot.is(ModItems.DUNGEON_COIN), loot.toString());
        } else {
            assertEquals(level, stats.itemLevel());
            assertNotNull(loot.get(DataComponents.CUSTOM_NAME));
            assertNotNull(loot.get(DataComponents.LORE));
        }
    }

    @Test
    void uniqueCommandGivesAGoldGlintingUniqueWithScaledDurability() {
        try (TestGame.Session game = TestGame.start()) {
            assertEquals(List.of("Generated a fixed unique item available at level 30."), game.command("/dungeonrpg unique 30"));
            ItemStack unique = game.player().getInventory().getItem(0);
            assertNotNull(unique.get(ModDataComponents.UNIQUE_ID));
            // The glint is forced on through the override component, and the hover name's style is
            // gold.
            assertEquals(Boolean.TRUE, unique.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
            assertEquals(ChatFormatting.GOLD, unique.getHoverName().getStyle().color());
            // Rarity is lowercased first, so the text's case does not matter.
            assertEquals("unique", unique.get(ModDataComponents.ITEM_STATS).rarity().toLowerCase());
            // Only damageable uniques are checked. At level 30 the bound is 300 + 30 * 25 = 1050.
            if (unique.isDamageableItem()) {
                assertTrue(unique.getMaxDamage() >= 300 + 30 * 25);
            }
        }
    }

    @Test
    void levelsOutsideOneToHundredAreRefusedByTheParser() {
        try (TestGame.Session game = TestGame.start()) {
            // Both refusals are argument-range errors for the 1 to 100 level bounds, for item and
            // for unique alike.
            assertEquals(List.of("Integer must not be less than 1, found 0"), game.command("/dungeonrpg item 0"));
            assertEquals(List.of("Integer must not be more than 100, found 101"), game.command("/dungeonrpg unique 101"));
            // Neither refused command may give anything, so slot 0 stays empty.
            assertTrue(game.player().getInventory().getItem(0).isEmpty());
        }
    }

    @Test
    void datagenFlagRunsTheDataGeneratorEntrypoint() throws Exception {
        // Standard output is saved so the finally block can restore it, and the property cleared,
        // even if main throws.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("fabric-api.datagen", "true");
        // Autoflush pushes every println into the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(console);
            System.clearProperty("fabric-api.datagen");
        }
        // The whole captured output is the failure message, so a failed run shows what generation
        // printed.
        assertTrue(printed.toString().contains("Data generation made 1 pack(s)."), printed.toString());
    }
}
