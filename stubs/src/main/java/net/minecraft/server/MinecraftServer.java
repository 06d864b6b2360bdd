// Stand-in for Minecraft's MinecraftServer: a flat overworld and nether in a world folder, its players, commands, ticks, saved data and game times.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Path gameTimes;

    /** Opens the world folder; the levels take back the game times the last server saved there. */
    public MinecraftServer(Path worldFolder, long seed) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, worldFolder.resolve("data"), seed));
        levels.put(Level.NETHER, new ServerLevel(this, worldFolder.resolve("DIM-1").resolve("data"), seed + 1L));
        gameTimes = worldFolder.resolve("game_times.txt");
        try {
            if (Files.exists(gameTimes)) {
                Iterator<String> saved = Files.readAllLines(gameTimes).iterator();
                levels.values().forEach(level -> level.setGameTime(Long.parseLong(saved.next())));
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext(), Commands.CommandSelection.ALL);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Host side: a player joins, standing at (0.5, 64, 0.5) in the overworld. */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld(), name);
        player.setPos(0.5D, Level.GROUND_TOP + 1, 0.5D);
        overworld().addFreshEntity(player);
        playerList.getPlayers().add(player);
        return player;
    }

    /** Host side: runs a typed command ("/..." or without the slash) as the player; a syntax error is sent to the player. */
    public int performCommand(ServerPlayer player, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, player.createCommandSourceStack());
        } catch (CommandSyntaxException exception) {
            player.sendSystemMessage(Component.literal(exception.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    /** Host side: one server tick: each level's entities, the game time, then END_SERVER_TICK. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        // Only END_SERVER_TICK fires here, while Fabric also fires START_SERVER_TICK before the
        // levels tick.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Host side: writes dirty saved data and each level's game time, and fires SERVER_STOPPED. */
    public void stop() {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().saveAndJoin();
        }
        try {
            Files.createDirectories(gameTimes.getParent());
            Files.write(gameTimes, levels.values().stream().map(level -> String.valueOf(level.getGameTime())).toList());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // SERVER_STOPPING is never fired in this stub, while a real server fires it before saving.
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
