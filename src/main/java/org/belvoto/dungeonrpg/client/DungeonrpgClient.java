/*
 * Client entry point that sets up the custom RPG HUD. It loads the saved HUD layout, removes the
 * vanilla status elements the mod's HUD draws instead, and inserts the RPG HUD renderer into the
 * HUD layer list. Server HUD packets are stored in ClientDungeonHudState, which the renderer
 * reads. Each client tick either clears that state, when no world or player is present, or turns
 * presses of the editor key into opening the layout editor.
 */
package org.belvoto.dungeonrpg.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.belvoto.dungeonrpg.Dungeonrpg;
import org.belvoto.dungeonrpg.client.hud.ClientDungeonHudState;
import org.belvoto.dungeonrpg.client.hud.RpgHudConfig;
import org.belvoto.dungeonrpg.client.hud.RpgHudEditorScreen;
import org.belvoto.dungeonrpg.client.hud.RpgHudRenderer;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;

public class DungeonrpgClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("dungeonrpg-client");

    @Override
    public void onInitializeClient() {
        // The layout is loaded before the renderer is attached, so the first frame draws saved
        // positions and scales.
        RpgHudConfig.load();
        removeReplacedVanillaElements();
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(Dungeonrpg.MOD_ID, "hud")
        );
        // The editor key defaults to H, and players can rebind it under the mod's own "hud"
        // category.
        KeyMapping editorKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.dungeonrpg.hud_editor",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_H,
                category
        ));

        // Attaching before CHAT draws the RPG HUD under the chat, so chat text stays readable on
        // top of it.
        HudElementRegistry.attachElementBefore(
                VanillaHudElements.CHAT,
                Identifier.fromNamespaceAndPath(Dungeonrpg.MOD_ID, "rpg_hud"),
                RpgHudRenderer::render
        );
        // Every received HUD payload replaces the stored state; inactive ones are reduced to the
        // default inactive value.
        ClientPlayNetworking.registerGlobalReceiver(
                DungeonHudPayload.TYPE,
                (payload, context) -> ClientDungeonHudState.update(payload)
        );
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no world or player, as after leaving a server, the stored state is reset so the
            // next world does not start with an old dungeon HUD.
            if (client.level == null || client.player == null) {
                ClientDungeonHudState.clear();
                return;
            }
            // The loop drains every queued press, so presses made while another screen was open do
            // not open the editor later.
            while (editorKey.consumeClick()) {
                // The editor opens only over plain gameplay; it never replaces an inventory, chat
                // or menu screen that is already open.
                if (client.gui.screen() == null) {
                    client.setScreenAndShow(new RpgHudEditorScreen());
                }
            }
        });

        LOGGER.info("[DungeonRPG] Compact RPG HUD initialized.");
    }

    /**
     * Removes the vanilla health, armor, food, air, mount health, info bar, experience level,
     * effect and held-item tooltip elements.
     */
    private static void removeReplacedVanillaElements() {
        HudElementRegistry.removeElement(VanillaHudElements.ARMOR_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.HEALTH_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.FOOD_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.AIR_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.MOUNT_HEALTH);
        HudElementRegistry.removeElement(VanillaHudElements.INFO_BAR);
        HudElementRegistry.removeElement(VanillaHudElements.EXPERIENCE_LEVEL);
        HudElementRegistry.removeElement(VanillaHudElements.MOB_EFFECTS);
        HudElementRegistry.removeElement(VanillaHudElements.HELD_ITEM_TOOLTIP);
    }
}
