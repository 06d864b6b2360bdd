package org.belvoto.dungeonrpg.client.hud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client HUD layout stored as JSON in the config directory, with one WidgetSettings per WidgetId.
 * Field names are the file's keys.
 */
public final class RpgHudConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("dungeonrpg-hud");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("dungeonrpg-hud.json");

    /**
     * Starts as defaults, so widget() works even before load() runs.
     */
    private static RpgHudConfig instance = defaults();

    private Map<WidgetId, WidgetSettings> widgets = new EnumMap<>(WidgetId.class);

    private RpgHudConfig() {
    }

    public static void load() {
        // First launch writes a default file so users have something to edit.
        if (!Files.exists(CONFIG_PATH)) {
            instance = defaults();
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            RpgHudConfig loaded = GSON.fromJson(reader, RpgHudConfig.class);
            // Gson returns null for an empty file, which is treated like a missing layout.
            instance = loaded == null ? defaults() : loaded;
            instance.repair();
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("[DungeonRPG] Could not read HUD config; using defaults.", exception);
            instance = defaults();
        }
    }

    /**
     * Repairs before writing, so the file always lists every widget with in-range values.
     */
    public static void save() {
        instance.repair();
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                GSON.toJson(instance, writer);
            }
        } catch (IOException exception) {
            LOGGER.warn("[DungeonRPG] Could not save HUD config.", exception);
        }
    }

    public static WidgetSettings widget(WidgetId id) {
        // Returns the live settings object. Callers mutate it directly, and changes persist on the
        // next save().
        return instance.widgets.computeIfAbsent(id, ignored -> WidgetSettings.fromDefaults(id));
    }

    public static void resetAll() {
        instance = defaults();
        save();
    }

    private static RpgHudConfig defaults() {
        RpgHudConfig config = new RpgHudConfig();
        for (WidgetId id : WidgetId.values()) {
            config.widgets.put(id, WidgetSettings.fromDefaults(id));
        }
        return config;
    }

    /**
     * A loaded map need not be an EnumMap, so entries are copied into one. Every WidgetId then
     * gets an entry, with x and y clamped to 0..1 and scale to 0.45..1.50.
     */
    private void repair() {
        if (widgets == null) {
            widgets = new EnumMap<>(WidgetId.class);
        } else if (!(widgets instanceof EnumMap<?, ?>)) {
            Map<WidgetId, WidgetSettings> loadedWidgets = widgets;
            widgets = new EnumMap<>(WidgetId.class);
            widgets.putAll(loadedWidgets);
        }
        for (WidgetId id : WidgetId.values()) {
            WidgetSettings settings = widgets.computeIfAbsent(id, ignored -> WidgetSettings.fromDefaults(id));
            settings.x = clamp(settings.x, 0.0F, 1.0F);
            settings.y = clamp(settings.y, 0.0F, 1.0F);
            settings.scale = clamp(settings.scale, 0.45F, 1.50F);
        }
    }

    /**
     * Math.min and Math.max would pass NaN through, so non-finite values fall back to the minimum:
     * a NaN scale becomes 0.45.
     */
    private static float clamp(float value, float minimum, float maximum) {
        if (!Float.isFinite(value)) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Each constant holds a label, unscaled width and height in GUI pixels, and default x, y and
     * scale. x and y are fractions of the free space, so 1.0 puts the widget flush right or
     * bottom.
     */
    public enum WidgetId {
        RESOURCES("Resources", 216, 44, 0.010F, 0.010F, 0.73F),
        EQUIPMENT("Equipment", 136, 108, 0.010F, 0.160F, 0.70F),
        STATS("Stats", 88, 74, 0.010F, 0.390F, 0.70F),
        COMPASS("Compass", 126, 14, 0.500F, 0.010F, 0.58F),
        TARGET("Target", 220, 13, 0.500F, 0.055F, 0.70F),
        DUNGEON("Dungeon", 250, 14, 0.500F, 0.105F, 0.70F),
        EFFECTS("Status Effects", 148, 96, 1.000F, 0.010F, 0.70F),
        CONTEXT("Breath / Mount", 180, 38, 1.000F, 0.820F, 0.70F),
        ITEM_DETAILS("Item Details", 204, 40, 0.010F, 1.000F, 0.70F);

        private final String displayName;
        private final int baseWidth;
        private final int baseHeight;
        private final float defaultX;
        private final float defaultY;
        private final float defaultScale;

        WidgetId(
                String displayName,
                int baseWidth,
                int baseHeight,
                float defaultX,
                float defaultY,
                float defaultScale
        ) {
            this.displayName = displayName;
            this.baseWidth = baseWidth;
            this.baseHeight = baseHeight;
            this.defaultX = defaultX;
            this.defaultY = defaultY;
            this.defaultScale = defaultScale;
        }

        public String displayName() {
            return displayName;
        }

        public int baseWidth() {
            return baseWidth;
        }

        public int baseHeight() {
            return baseHeight;
        }
    }

    /**
     * x and y are fractions (0..1) of the space left after the widget's scaled size. scale
     * multiplies the base size.
     */
    public static final class WidgetSettings {
        private float x;
        private float y;
        private float scale;
        private boolean visible;

        private static WidgetSettings fromDefaults(WidgetId id) {
            WidgetSettings settings = new WidgetSettings();
            settings.x = id.defaultX;
            settings.y = id.defaultY;
            settings.scale = id.defaultScale;
            settings.visible = true;
            return settings;
        }

        public float scale() {
            return scale;
        }

        public boolean visible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void adjustScale(float amount) {
            scale = RpgHudConfig.clamp(scale + amount, 0.45F, 1.50F);
        }

        public int screenX(WidgetId id, int screenWidth) {
            int width = Math.round(id.baseWidth * scale);
            // Example: RESOURCES at scale 0.73 is round(157.68) = 158 wide. On a 427-wide screen
            // that leaves 269 free, so x = 0.01 gives 3. A widget wider than the screen pins to 0.
            return Math.round(x * Math.max(0, screenWidth - width));
        }

        public int screenY(WidgetId id, int screenHeight) {
            int height = Math.round(id.baseHeight * scale);
            return Math.round(y * Math.max(0, screenHeight - height));
        }

        public int screenWidth(WidgetId id) {
            // Never below 1 pixel.
            return Math.max(1, Math.round(id.baseWidth * scale));
        }

        public int screenHeight(WidgetId id) {
            return Math.max(1, Math.round(id.baseHeight * scale));
        }

        /**
         * Inverse of screenX and screenY. With 269 free pixels, dropping at 134.5 stores x = 0.5.
         */
        public void setScreenPosition(WidgetId id, int screenWidth, int screenHeight, double screenX, double screenY) {
            // The floor of 1 avoids dividing by zero when the widget fills the screen.
            int availableWidth = Math.max(1, screenWidth - screenWidth(id));
            int availableHeight = Math.max(1, screenHeight - screenHeight(id));
            x = RpgHudConfig.clamp((float) (screenX / availableWidth), 0.0F, 1.0F);
            y = RpgHudConfig.clamp((float) (screenY / availableHeight), 0.0F, 1.0F);
        }
    }
}
