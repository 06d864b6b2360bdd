// Stand-in for Minecraft's CommandSourceStack: the player running a command; feedback goes to that player.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;

    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public ServerLevel getLevel() {
        return player.level();
    }

    public MinecraftServer getServer() {
        return player.getServer();
    }

    /**
     * broadcastToOps is ignored here, so only this player sees the message, while the game may
     * also tell operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        player.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(message);
    }
}
