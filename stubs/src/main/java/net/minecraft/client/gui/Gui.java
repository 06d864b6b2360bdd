// Stand-in for Minecraft's Gui: tells which screen is open.
package net.minecraft.client.gui;

import java.util.function.Supplier;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Supplier<Screen> screen;

    public Gui(Supplier<Screen> screen) {
        this.screen = screen;
    }

    public Screen screen() {
        return screen.get();
    }
}
