package org.belvoto.dungeonrpg;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Boots the mod once per test run the way the launcher does, and opens fresh worlds on the stand-in host. */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    private static boolean booted;

    private TestGame() {
    }

    /** Runs fabric.mod.json's main, then client entrypoints, once. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        System.setProperty("fabric.gameDir", GAME_DIR.toString());
        try {
            for (ModInitializer entrypoint : Main.entrypoints("main", ModInitializer.class)) {
                entrypoint.onInitialize();
            }
            for (ClientModInitializer entrypoint : Main.entrypoints("client", ClientModInitializer.class)) {
                entrypoint.onInitializeClient();
            }
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A booted game with a new server on an empty world folder and one joined player. */
    public static Session start() {
        boot();
        try {
            return start(Files.createTempDirectory(Files.createDirectories(GAME_DIR), "world"));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A new server on the given world folder (for a restart) with the player "Player" joined; the client gets its own local player. */
    public static Session start(Path worldFolder) {
        boot();
        MinecraftServer server = new MinecraftServer(worldFolder, 0L);
        ServerPlayer player = server.joinPlayer("Player");
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, "Player");
        return new Session(worldFolder, server, player);
    }

    public record Session(Path worldFolder, MinecraftServer server, ServerPlayer player) implements AutoCloseable {
        public void tick(int ticks) {
            for (int tick = 0; tick < ticks; tick++) {
                server.tickServer();
                Minecraft.getInstance().tick();
            }
        }

        /** Runs a typed command as the player and returns the messages it produced. */
        public java.util.List<String> command(String line) {
            int before = player.messages().size();
            server.performCommand(player, line);
            return java.util.List.copyOf(player.messages().subList(before, player.messages().size()));
        }

        public String lastMessage() {
            return player.messages().isEmpty() ? null : player.messages().get(player.messages().size() - 1);
        }

        @Override
        public void close() {
            server.stop();
        }
    }
}
