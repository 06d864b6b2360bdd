// Stand-in for Minecraft's KeyMapping: a named key that counts presses; the host presses keys with click(key).
package net.minecraft.client;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final int key;
    private int clickCount;

    // Like the game, a new mapping joins the mappings by name (a later one with the same name replaces it).
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
        ALL.put(name, this);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    // Host side: counts one press on every mapping bound to this key.
    public static void click(int key) {
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
