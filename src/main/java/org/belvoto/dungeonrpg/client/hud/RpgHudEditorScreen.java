/*
 * Full-screen editor for moving, scaling and hiding the RPG HUD widgets. It draws the HUD in
 * editor mode with boxes around each widget, and RpgHudRenderer.widgetAt maps mouse positions to
 * widgets. Left-drag moves a widget, right-click toggles its visibility, and the wheel or the -/+
 * buttons change its scale by 0.05 per step. Every change is written to RpgHudConfig, and the
 * layout is saved after each scale or visibility change, at the end of each drag and on close.
 */
package org.belvoto.dungeonrpg.client.hud;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class RpgHudEditorScreen extends Screen {

    /**
     * Starts on RESOURCES, the same widget the reset button selects.
     */
    private RpgHudConfig.WidgetId selected = RpgHudConfig.WidgetId.RESOURCES;
    private boolean dragging;
    /**
     * Cursor offset from the widget's top-left corner at grab time, so a drag moves the widget
     * without snapping its corner to the cursor.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    public RpgHudEditorScreen() {
        super(Component.translatable("screen.dungeonrpg.hud_editor"));
    }

    @Override
    protected void init() {
        // The bottom row sits 24 px above the screen edge and spans center-138 to center+138, with
        // 4 px gaps: - at -138, + at -106, visibility at -74, reset at +4 and done at +70.
        int buttonY = height - 24;
        int center = width / 2;
        addRenderableWidget(Button.builder(Component.literal("-"), button -> adjustScale(-0.05F))
                .bounds(center - 138, buttonY, 28, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("+"), button -> adjustScale(0.05F))
                .bounds(center - 106, buttonY, 28, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("button.dungeonrpg.hud_visibility"), button -> toggleSelected())
                .bounds(center - 74, buttonY, 74, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("button.dungeonrpg.hud_reset"), button -> {
            RpgHudConfig.resetAll();
            selected = RpgHudConfig.WidgetId.RESOURCES;
        }).bounds(center + 4, buttonY, 62, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(center + 70, buttonY, 68, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // A translucent dark wash (alpha 0x28) dims the world behind the HUD preview.
        graphics.fill(0, 0, width, height, 0x28000000);
        RpgHudRenderer.renderEditor(graphics);
        RpgHudRenderer.drawEditorBoxes(graphics, selected);

        // Header panel 306 px wide, centered, holding the title and the help line.
        graphics.fill(width / 2 - 153, 4, width / 2 + 153, 28, 0xD010141C);
        graphics.centeredText(font, Component.translatable("screen.dungeonrpg.hud_editor"), width / 2, 7, 0xFFFFFFFF);
        graphics.centeredText(
                font,
                Component.translatable(
                        "screen.dungeonrpg.hud_editor_help",
                        selected.displayName(),
                        Math.round(RpgHudConfig.widget(selected).scale() * 100.0F)
                ),
                width / 2,
                17,
                0xFFB7BDC8
        );

        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Buttons get the click first, so a click on a button that overlaps a widget does not
        // start a drag.
        if (super.mouseClicked(event, doubled)) {
            return true;
        }

        if (event.button() == 0) {
            RpgHudConfig.WidgetId hit = RpgHudRenderer.widgetAt(event.x(), event.y(), width, height);
            if (hit != null) {
                selected = hit;
                RpgHudConfig.WidgetSettings settings = RpgHudConfig.widget(selected);
                // The grab point is measured against the widget's current screen position for this
                // screen size.
                dragOffsetX = event.x() - settings.screenX(selected, width);
                dragOffsetY = event.y() - settings.screenY(selected, height);
                dragging = true;
                return true;
            }
        } else if (event.button() == 1) {
            RpgHudConfig.WidgetId hit = RpgHudRenderer.widgetAt(event.x(), event.y(), width, height);
            if (hit != null) {
                selected = hit;
                toggleSelected();
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Only left-button drags started on a widget move it; any other drag goes to the default
        // handling.
        if (dragging && event.button() == 0) {
            // The new top-left is the cursor minus the grab offset, and RpgHudConfig turns it back
            // into stored settings for this screen size.
            RpgHudConfig.widget(selected).setScreenPosition(
                    selected,
                    width,
                    height,
                    event.x() - dragOffsetX,
                    event.y() - dragOffsetY
            );
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Saving once on release avoids writing the config on every drag event.
        if (dragging && event.button() == 0) {
            dragging = false;
            RpgHudConfig.save();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Scrolling over a widget selects it first; anywhere else the scroll scales the widget
        // already selected.
        RpgHudConfig.WidgetId hit = RpgHudRenderer.widgetAt(mouseX, mouseY, width, height);
        if (hit != null) {
            selected = hit;
        }
        if (verticalAmount != 0.0) {
            // Each scroll event is one 0.05 step whatever its size, so a wheel amount of 3.0 still
            // adds only 0.05.
            adjustScale(verticalAmount > 0.0 ? 0.05F : -0.05F);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void onClose() {
        // Saves on close as well, so the layout is written even when Escape closes the editor.
        RpgHudConfig.save();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the editor, so the live HUD can be watched while it is
        // adjusted.
        return false;
    }

    private void adjustScale(float amount) {
        RpgHudConfig.widget(selected).adjustScale(amount);
        RpgHudConfig.save();
    }

    private void toggleSelected() {
        RpgHudConfig.WidgetSettings settings = RpgHudConfig.widget(selected);
        settings.setVisible(!settings.visible());
        RpgHudConfig.save();
    }
}
