/*
 * Drives the client HUD end to end. It restarts the client initializer against a config file in
 * the test game folder, renders frames and reads back the drawn texts and rectangles, and works
 * the HUD editor screen with synthetic mouse, key and scroll events. clientStart is the shared
 * reset: it replaces the config, reruns the client initializer, closes any open screen and gives
 * the client a fresh level and local player. widget rereads one widget's saved settings, which is
 * how the tests see what the loader or the editor wrote. Tests that need a server open a TestGame
 * session before calling clientStart.
 */
package org.belvoto.dungeonrpg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.RectDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.belvoto.dungeonrpg.TestGame;
import org.belvoto.dungeonrpg.client.hud.RpgHudEditorScreen;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;
import org.junit.jupiter.api.Test;

class RpgHudTest {
    /**
     * Resolves under TestGame.GAME_DIR, the folder boot sets as fabric.gameDir, so it is the same
     * file the client initializer reads.
     */
    private static final Path CONFIG = TestGame.GAME_DIR.resolve("config/dungeonrpg-hud.json");
    private static final Minecraft MC = Minecraft.getInstance();

    /** Client start again, as the game does; with the file deleted first it writes defaults. */
    private static void clientStart(String configOrNull) throws Exception {
        TestGame.boot();
        // Deleting before any write keeps edits saved by an earlier test from leaking into this
        // one.
        Files.deleteIfExists(CONFIG);
        if (configOrNull != null) {
            Files.writeString(CONFIG, configOrNull);
        }
        new DungeonrpgClient().onInitializeClient();
        // Closing any open screen keeps an editor left over from another test from taking input.
        MC.setScreenAndShow(null);
        MC.level = new ClientLevel();
        MC.player = new LocalPlayer(MC.level, "Player");
    }

    private static JsonObject widget(String id) throws Exception {
        // The file is read again on each call, so the result reflects the latest save.
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonObject("widgets").getAsJsonObject(id);
    }

    private static List<String> frame() {
        // Keeps only the strings drawn in one frame at the default GUI size; most HUD checks here
        // are made on text.
        return MC.renderFrame(Minecraft.DEFAULT_GUI_WIDTH, Minecraft.DEFAULT_GUI_HEIGHT).texts();
    }

    @Test
    void configIsWrittenReadClampedAndRepaired() throws Exception {
        clientStart(null);
        // A freshly written default file holds nine widgets.
        assertEquals(9, JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonObject("widgets").size());
        assertEquals(0.01, widget("RESOURCES").get("x").getAsDouble(), 1e-6);
        assertEquals(0.73, widget("RESOURCES").get("scale").getAsDouble(), 1e-6);

        // Out-of-range values. x 5.0 is clamped to 1.0 and scale 9 to 1.5, so the panel is 216 *
        // 1.5 = 324 wide and its left edge is 427 - 324 = 103 on a 427-wide screen.
        clientStart("{\"widgets\":{\"RESOURCES\":{\"x\":5.0,\"y\":0.5,\"scale\":9,\"visible\":true}}}");
        // The first rectangle drawn is taken as the Resources panel.
        RectDraw panel = MC.renderFrame(427, 240).rectDraws().get(0);
        assertEquals(427 - 324F, panel.x1()); // x 1.0, width 216 * 1.5
        assertEquals(324F, panel.x2() - panel.x1());

        // Unreadable JSON. The HUD falls back to the default Resources placement checked below.
        clientStart("{ broken");
        panel = MC.renderFrame(427, 240).rectDraws().get(0);
        assertEquals(3F, panel.x1()); // default x 0.01, scale 0.73
        assertEquals(216 * 0.73F, panel.x2() - panel.x1(), 1e-3F);
    }

    @Test
    void hudReplacesVanillaAndDrawsPlayerAndWeapon() throws Exception {
        try (TestGame.Session game = TestGame.start()) {
            clientStart(null);
            // Only the mod's HUD layer and chat remain registered, with rpg_hud listed first.
            assertEquals(List.of(Identifier.fromNamespaceAndPath("dungeonrpg", "rpg_hud"), VanillaHudElements.CHAT),
                    HudElementRegistry.layers());

            ItemStack weapon = ItemStack.EMPTY;
            // Rolls level 5 loot up to 40 times, stopping once a weapon is found. Each pass scans
            // all 36 slots, so weapon ends up as the last weapon seen in that pass.
            for (int roll = 0; roll < 40 && weapon.isEmpty(); roll++) {
                game.command("/dungeonrpg item 5");
                for (int slot = 0; slot < 36; slot++) {
                    ItemStack stack = game.player().getInventory().getItem(slot);
                    ItemStats stats = stack.get(ModDataComponents.ITEM_STATS);
                    if (stats != null && "weapon".equals(stats.itemType())) {
                        weapon = stack;
                    }
                }
            }
            MC.player.setItemSlot(EquipmentSlot.MAINHAND, weapon);
            // Health 14 against the default maximum of 20 shows as "14/20".
            MC.player.setHealth(14.0F);
            String name = weapon.getHoverName().getString();
            List<String> texts = frame();
            // The strength line is "STR", three spaces, then the weapon's strength stat.
            assertTrue(texts.containsAll(List.of("HP", "14/20", "STR   " + weapon.get(ModDataComponents.ITEM_STATS).strength())), texts::toString);
            // Only the first 13 characters of the name are matched, or the whole name if it is
            // shorter, so the check holds whether or not the HUD cuts long names.
            assertTrue(texts.stream().anyMatch(text -> text.contains(name.substring(0, Math.min(13, name.length())))), texts::toString);

            // A config that hides STATS: after the restart no drawn text starts with "STR".
            clientStart("{\"widgets\":{\"STATS\":{\"x\":0.01,\"y\":0.39,\"scale\":0.7,\"visible\":false}}}");
            assertTrue(frame().stream().noneMatch(text -> text.startsWith("STR")));
        }
    }

    @Test
    void dungeonPayloadReachesTheHudAndIsCleared() throws Exception {
        try (TestGame.Session game = TestGame.start()) {
            clientStart(null);
            // Group 2 of openDungeon's reply is the dungeon's name.
            String dungeon = game.openDungeon(2).group(2);
            // The purpur block near spawn is part of the entrance gateway, so walking into it
            // enters the dungeon.
            BlockPos portal = TestGame.nearSpawn(game.player().level(), Blocks.PURPUR_BLOCK).get(0);
            // Another player inside: the dungeon shows on that player's HUD, not this client's.
            ServerPlayer other = game.server().joinPlayer("Other");
            // The other player enters first. One tick later they are out at the instance (x above
            // 499,000), yet this client still shows no dungeon line.
            TestGame.moveInto(other, portal);
            game.tick(1);
            assertTrue(other.getX() > 499_000 && frame().stream().noneMatch(text -> text.contains("  •  LV ")));
            TestGame.moveInto(game.player(), portal);
            game.tick(1);
            // Once this player enters, the line reads name, level and state joined by "  •  ",
            // with IN_PROGRESS shown as IN PROGRESS.
            assertTrue(frame().contains(dungeon + "  •  LV 2  •  IN PROGRESS"), dungeon);

            // An inactive payload sent straight to the player clears the line on the next frame.
            ServerPlayNetworking.send(game.player(), DungeonHudPayload.inactive());
            assertTrue(frame().stream().noneMatch(text -> text.contains("  •  LV ")));

            // A COMPLETED state is drawn as COMPLETE.
            ServerPlayNetworking.send(game.player(), new DungeonHudPayload("Hollow Crypt", 3, "COMPLETED", true));
            assertTrue(frame().contains("Hollow Crypt  •  LV 3  •  COMPLETE"));
            // Leaving the world (a null level, then a tick) clears the dungeon line, so the next
            // level starts without one.
            MC.level = null;
            MC.tick();
            MC.level = new ClientLevel();
            assertTrue(frame().stream().noneMatch(text -> text.contains("  •  LV ")));
        }
    }

    @Test
    void editorKeyDragHideScaleResetAndDone() throws Exception {
        clientStart(null);
        // Snapshot of the default file, compared after Reset.
        String defaults = Files.readString(CONFIG);
        // Pressing H opens the editor on the next client tick.
        KeyMapping.click(InputConstants.KEY_H);
        MC.tick();
        Screen editor = MC.gui.screen();
        assertInstanceOf(RpgHudEditorScreen.class, editor);

        // Resources sits at (3, 2), 158 x 32; grab it 7 / 8 px in and drop so its corner lands on (103, 52).
        editor.mouseClicked(new MouseButtonEvent(10, 10, 0), false);
        editor.mouseDragged(new MouseButtonEvent(110, 60, 0), 100, 50);
        editor.mouseReleased(new MouseButtonEvent(110, 60, 0));
        // Saved x is the fraction of the free width: 103 / (427 - 158) ≈ 0.383. y is 52 / (240 -
        // 32) = 0.25.
        assertEquals(103.0 / (427 - 158), widget("RESOURCES").get("x").getAsDouble(), 1e-5);
        assertEquals(52.0 / (240 - 32), widget("RESOURCES").get("y").getAsDouble(), 1e-5);

        // A right click (button 1) on Stats hides it at once in the saved file.
        editor.mouseClicked(new MouseButtonEvent(10, 110, 1), false); // Stats
        assertFalse(widget("STATS").get("visible").getAsBoolean());
        // Pressing "+" after clicking Stats changes Stats' saved scale, to 0.75.
        editor.mouseClicked(new MouseButtonEvent(110, 220, 0), false); // "+"
        assertEquals(0.75, widget("STATS").get("scale").getAsDouble(), 1e-5);
        // Scrolling down over Resources lowers its scale from the default 0.73 to 0.68, a 0.05
        // step.
        editor.mouseScrolled(150, 60, 0, -1); // over Resources
        assertEquals(0.68, widget("RESOURCES").get("scale").getAsDouble(), 1e-5);

        editor.mouseClicked(new MouseButtonEvent(220, 220, 0), false); // Reset
        // Reset rewrites the file byte for byte as the defaults, undoing the move, the hide and
        // both scale changes.
        assertEquals(defaults, Files.readString(CONFIG));
        editor.mouseClicked(new MouseButtonEvent(290, 220, 0), false); // Done
        // Done closes the editor and leaves no screen open.
        assertNull(MC.gui.screen());
    }
}
