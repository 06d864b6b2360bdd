// Stand-in for Minecraft's Language: reads assets/<namespace>/lang/en_us.json from the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, Map<String, String>> byNamespace = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Finds the key in the language file of any namespace named by one of its parts. */
    public String format(String key, Object... args) {
        String pattern = null;
        // Each dot-separated part of the key is tried as a namespace, so "effect.minecraft.speed"
        // is looked up in assets/effect, then assets/minecraft; Minecraft merges every namespace's
        // file instead.
        for (String part : key.split("\\.")) {
            pattern = load(part).get(key);
            if (pattern != null) {
                break;
            }
        }
        if (pattern == null) {
            // A key found in no file gives its last part in title case, e.g. "zombie_villager"
            // gives "Zombie Villager"; Minecraft shows the key itself.
            return titleCase(key.substring(key.lastIndexOf('.') + 1));
        }
        try {
            return String.format(pattern, args);
        } catch (RuntimeException exception) {
            return pattern;
        }
    }

    private Map<String, String> load(String namespace) {
        return byNamespace.computeIfAbsent(namespace, ignored -> {
            Map<String, String> entries = new HashMap<>();
            InputStream stream = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
            if (stream == null) {
                return entries;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                json.entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException | RuntimeException exception) {
                throw new IllegalStateException("Broken language file for " + namespace, exception);
            }
            return entries;
        });
    }

    private static String titleCase(String name) {
        StringBuilder text = new StringBuilder();
        for (String word : name.split("_")) {
            if (!word.isEmpty()) {
                text.append(text.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return text.toString();
    }
}
