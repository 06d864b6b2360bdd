// Stand-in for Minecraft's Component: literal or translated text with a style.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    public Component withStyle(ChatFormatting format) {
        style = style.withColor(format);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    /** The plain text, with translation keys resolved through the en_us.json files on the class path. */
    public String getString() {
        if (literal != null) {
            return literal;
        }
        Object[] resolved = new Object[args.length];
        for (int index = 0; index < args.length; index++) {
            resolved[index] = args[index] instanceof Component component ? component.getString() : args[index];
        }
        return Language.getInstance().format(key, resolved);
    }

    @Override
    public String toString() {
        // This gives the plain text here; Minecraft's components print a debug form of their
        // contents instead.
        return getString();
    }
}
