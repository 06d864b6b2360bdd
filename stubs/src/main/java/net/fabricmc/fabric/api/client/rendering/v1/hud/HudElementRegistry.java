// Stand-in for Fabric API's HudElementRegistry: the HUD layers in draw order; vanilla layers draw nothing here.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final HudElement VANILLA = (graphics, deltaTracker) -> { };
    private static final List<Identifier> ORDER = new ArrayList<>(List.of(
            VanillaHudElements.ARMOR_BAR, VanillaHudElements.HEALTH_BAR, VanillaHudElements.FOOD_BAR,
            VanillaHudElements.AIR_BAR, VanillaHudElements.MOUNT_HEALTH, VanillaHudElements.INFO_BAR,
            VanillaHudElements.EXPERIENCE_LEVEL, VanillaHudElements.MOB_EFFECTS,
            VanillaHudElements.HELD_ITEM_TOOLTIP, VanillaHudElements.CHAT));
    private static final Map<Identifier, HudElement> ELEMENTS = new HashMap<>();

    static {
        ORDER.forEach(id -> ELEMENTS.put(id, VANILLA));
    }

    private HudElementRegistry() {
    }

    // Attaching an id that is already there moves it and replaces its element.
    public static void attachElementBefore(Identifier before, Identifier id, HudElement element) {
        if (!ORDER.contains(before)) {
            throw new IllegalArgumentException("No HUD layer " + before);
        }
        ORDER.remove(id);
        ORDER.add(ORDER.indexOf(before), id);
        ELEMENTS.put(id, element);
    }

    public static void removeElement(Identifier id) {
        ORDER.remove(id);
        ELEMENTS.remove(id);
    }

    // Host side: the current layer order and each layer's element.
    public static List<Identifier> layers() {
        return List.copyOf(ORDER);
    }

    public static HudElement element(Identifier id) {
        return ELEMENTS.get(id);
    }
}
