// Stand-in launcher: does the host's part. Runs fabric.mod.json's entrypoints, opens run/world with one player and reads typed chat lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Main {
    private static final String END_OF_INPUT = "\u0000end";
    private static final String PLAYER_NAME = "Player";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The game's log goes to the console at INFO, whatever level the build tool left set.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("fabric.gameDir", System.getProperty("fabric.gameDir", "run"));
        if (System.getProperty("fabric-api.datagen") != null) {
            FabricDataGenerator generator = new FabricDataGenerator();
            for (DataGeneratorEntrypoint entrypoint : entrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                entrypoint.onInitializeDataGenerator(generator);
            }
            System.out.println("Data generation made " + generator.packs().size() + " pack(s).");
            return;
        }
        for (ModInitializer entrypoint : entrypoints("main", ModInitializer.class)) {
            entrypoint.onInitialize();
        }
        for (ClientModInitializer entrypoint : entrypoints("client", ClientModInitializer.class)) {
            entrypoint.onInitializeClient();
        }

        MinecraftServer server = new MinecraftServer(Path.of(System.getProperty("fabric.gameDir"), "world"), 0L);
        ServerPlayer player = server.joinPlayer(PLAYER_NAME);
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, PLAYER_NAME);
        System.out.println("Joined the world as " + PLAYER_NAME + ". Type chat lines; a line starting with / runs as a command.");

        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = input.readLine(); line != null; line = input.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the end of input ends the game as well
            }
            lines.add(END_OF_INPUT);
        }, "chat input");
        reader.setDaemon(true);
        reader.start();

        int printed = 0;
        boolean running = true;
        while (running) {
            long tickStart = System.nanoTime();
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.equals(END_OF_INPUT)) {
                    running = false;
                } else if (line.startsWith("/")) {
                    server.performCommand(player, line);
                } else if (!line.isBlank()) {
                    System.out.println("<" + PLAYER_NAME + "> " + line);
                }
            }
            server.tickServer();
            client.tick();
            List<String> messages = player.messages();
            for (; printed < messages.size(); printed++) {
                System.out.println(messages.get(printed));
            }
            long sleepMillis = 50L - (System.nanoTime() - tickStart) / 1_000_000L;
            if (running && sleepMillis > 0) {
                Thread.sleep(sleepMillis);
            }
        }
        server.stop();
    }

    /** The entrypoints fabric.mod.json names under the given key, created in order. */
    public static <T> List<T> entrypoints(String name, Class<T> type) throws ReflectiveOperationException, IOException {
        JsonObject metadata;
        try (InputStream stream = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (stream == null) {
                throw new IOException("fabric.mod.json is not on the class path");
            }
            metadata = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonObject all = metadata.getAsJsonObject("entrypoints");
        if (all == null || !all.has(name)) {
            return List.of();
        }
        List<T> found = new ArrayList<>();
        for (JsonElement className : all.getAsJsonArray(name)) {
            found.add(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
        }
        return found;
    }
}
