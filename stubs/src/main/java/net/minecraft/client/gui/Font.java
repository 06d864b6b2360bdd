// Stand-in for Minecraft's Font: every character is 6 px wide.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
