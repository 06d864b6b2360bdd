// Stand-in for Minecraft's DimensionDataStorage: reads <folder>/<namespace>/<path>.json through the type's codec and writes dirty data back.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) loaded.computeIfAbsent(type, ignored -> read(type));
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = fileOf(type);
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            // Decodes the JSON directly with the type's codec; Minecraft instead reads a
            // compressed NBT .dat file and runs it through the data fixer first.
            return type.codec().decode(JsonParser.parseReader(reader));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    @SuppressWarnings("unchecked")
    public void saveAndJoin() {
        // Writes synchronously on the calling thread, whereas Minecraft's saveAndJoin schedules
        // background writes and waits for them.
        loaded.forEach((type, data) -> {
            if (!data.isDirty()) {
                return;
            }
            Path file = fileOf(type);
            try {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    GSON.toJson(((SavedDataType<SavedData>) type).codec().encode(data), writer);
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
            data.setDirty(false);
        });
    }

    private Path fileOf(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }
}
