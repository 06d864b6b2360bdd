// Stand-in for Minecraft's client: one instance with the local player, level, gui and font; the host ticks it and renders HUD frames.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    public static final int DEFAULT_GUI_WIDTH = 427;
    public static final int DEFAULT_GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Entity crosshairPickEntity;
    public final Font font = new Font();
    public final Gui gui;
    private Screen screen;
    private int guiWidth = DEFAULT_GUI_WIDTH;
    private int guiHeight = DEFAULT_GUI_HEIGHT;

    private Minecraft() {
        gui = new Gui(() -> screen);
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(guiWidth, guiHeight);
        }
    }

    // Host side: one client tick.
    public void tick() {
        // Only the end-of-tick event fires here; Fabric also fires START_CLIENT_TICK before the
        // game's tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // Host side: draws every HUD layer in order, then the open screen, at the given gui size.
    public GuiGraphicsExtractor renderFrame(int guiWidth, int guiHeight) {
        if (guiWidth != this.guiWidth || guiHeight != this.guiHeight) {
            this.guiWidth = guiWidth;
            this.guiHeight = guiHeight;
            if (screen != null) {
                screen.init(guiWidth, guiHeight);
            }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(guiWidth, guiHeight);
        for (Identifier id : HudElementRegistry.layers()) {
            HudElementRegistry.element(id).render(graphics, DeltaTracker.ZERO);
        }
        if (screen != null) {
            // The mouse is always at 0, 0 and delta 0 here.
            screen.extractRenderState(graphics, 0, 0, 0.0F);
        }
        return graphics;
    }
}
