// Stand-in for Minecraft's Screen: size, font and buttons; left clicks inside a button press it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private static final int BUTTON_COLOR = 0xC0303030;

    protected int width;
    protected int height;
    protected Font font = Minecraft.getInstance().font;
    private final List<Button> buttons = new ArrayList<>();

    /**
     * The title is dropped here, unlike the game's Screen, which keeps it as the screen's title.
     */
    protected Screen(Component title) {
    }

    // Host side: sizes the screen and rebuilds its widgets.
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        buttons.clear();
        init();
    }

    protected void init() {
    }

    protected Button addRenderableWidget(Button button) {
        buttons.add(button);
        return button;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        for (Button button : buttons) {
            // Each button becomes a plain filled box with its label here, not the game's button
            // sprite.
            graphics.fill(button.getX(), button.getY(), button.getX() + button.getWidth(), button.getY() + button.getHeight(), BUTTON_COLOR);
            graphics.centeredText(font, button.getMessage(), button.getX() + button.getWidth() / 2,
                    button.getY() + (button.getHeight() - 8) / 2, 0xFFFFFFFF);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (event.button() != 0) {
            return false;
        }
        for (Button button : buttons) {
            if (button.isMouseOver(event.x(), event.y())) {
                button.onPress();
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void onClose() {
        Minecraft.getInstance().setScreenAndShow(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
