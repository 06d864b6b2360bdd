// Stand-in for Minecraft's ServerLevel: a server-side level with its saved data and damage sources.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final DamageSources damageSources = new DamageSources();

    public ServerLevel(MinecraftServer server, Path dataFolder, long seed) {
        super(false, seed);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public DamageSources damageSources() {
        return damageSources;
    }
}
