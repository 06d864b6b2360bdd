// Stand-in for Minecraft's ServerPlayer: a player on the server that keeps every message it is sent, in order.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<String> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        // Messages are only recorded as plain text here, and nothing is sent to a client.
        messages.add(message.getString());
    }

    public void sendOverlayMessage(Component message) {
        messages.add(message.getString());
    }

    /** Every message this player was sent (system, overlay, command feedback and failures), in order. */
    public List<String> messages() {
        return messages;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    /** Host side: moves the player into another level. */
    public void teleportTo(ServerLevel destination, double x, double y, double z) {
        if (destination != level) {
            level.removeEntity(this);
            level = destination;
            destination.addFreshEntity(this);
        }
        teleportTo(x, y, z);
    }
}
