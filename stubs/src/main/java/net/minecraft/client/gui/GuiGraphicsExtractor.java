// Stand-in for Minecraft's GuiGraphicsExtractor: records every text, and every rectangle at its screen position after the pose; textures and items draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.renderer.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public record RectDraw(boolean outline, float x1, float y1, float x2, float y2, int color) {
    }

    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> texts = new ArrayList<>();
    private final List<RectDraw> rects = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    /**
     * Only the string is kept here; the font, position, colour and shadow flag are ignored,
     * whereas the game draws the text at that spot in that colour.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(text);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        rects.add(rect(false, x1, y1, x2, y2, color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        rects.add(rect(true, x, y, x + width, y + height, color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    // Host side: what was drawn, in order.
    public List<String> texts() {
        return Collections.unmodifiableList(texts);
    }

    public List<RectDraw> rectDraws() {
        return Collections.unmodifiableList(rects);
    }

    private RectDraw rect(boolean outline, int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        return new RectDraw(outline, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), color);
    }
}
