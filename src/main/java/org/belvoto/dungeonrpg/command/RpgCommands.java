/*
 * Registers a /dungeonrpg command tree with item, unique and dungeon subcommands, each taking an
 * optional level from 1 to 100 and falling back to 5 when the level is omitted. The item and
 * unique handlers ask LootGenerator for a stack and give it to the executing player. The dungeon
 * handler asks DungeonManager to build a portal dungeon and reports the outcome in chat. Every
 * handler needs a player source: getPlayerOrException throws a CommandSyntaxException for the
 * console or command blocks, and Brigadier reports that as a command error.
 */
package org.belvoto.dungeonrpg.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.belvoto.dungeonrpg.dungeon.DungeonInstanceResult;
import org.belvoto.dungeonrpg.dungeon.DungeonManager;
import org.belvoto.dungeonrpg.loot.LootGenerator;

public final class RpgCommands {
    private RpgCommands() {
    }

    /**
     * Fabric runs the callback each time the server builds its command dispatcher. Each subcommand
     * has two executes: the bare literal uses level 5, and the argument node is bounded to 1..100,
     * so a handler never receives a level outside that range.
     */
    public static void initialize() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(Commands.literal("dungeonrpg")
                .then(Commands.literal("item")
                        .executes(context -> giveItem(context, 5))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                .executes(context -> giveItem(context, IntegerArgumentType.getInteger(context, "level")))))
                .then(Commands.literal("unique")
                        .executes(context -> giveUniqueItem(context, 5))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                .executes(context -> giveUniqueItem(context, IntegerArgumentType.getInteger(context, "level")))))
                .then(Commands.literal("dungeon")
                        .executes(context -> createDungeonPortal(context, 5))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1, 100))
                                .executes(context -> createDungeonPortal(context, IntegerArgumentType.getInteger(context, "level")))))));
    }

    /**
     * Returns 1, which Brigadier counts as one successful execution.
     */
    private static int giveItem(CommandContext<CommandSourceStack> context, int level) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ItemStack stack = LootGenerator.generateLoot(level, player.getRandom(), false);
        // Inventory.add returns false when the stack could not be stored in full. What is left of
        // it is then dropped at the player as an item entity, so the loot is not lost.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        // Passing false keeps this feedback to the caller instead of also relaying it to other
        // operators and the log.
        context.getSource().sendSuccess(() -> Component.literal("Generated a level " + level + " RPG loot roll."), false);
        return 1;
    }

    private static int giveUniqueItem(CommandContext<CommandSourceStack> context, int level) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ItemStack stack = LootGenerator.generateUnique(level, player.getRandom());
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        context.getSource().sendSuccess(() -> Component.literal("Generated a fixed unique item available at level " + level + "."), false);
        return 1;
    }

    /**
     * Returns 0 when DungeonManager reports that nothing was created, so the command counts as
     * failed, and returns 1 otherwise.
     */
    private static int createDungeonPortal(CommandContext<CommandSourceStack> context, int level) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        DungeonInstanceResult result = DungeonManager.createPortalDungeon(context.getSource().getLevel(), player, level);
        if (!result.created()) {
            // The failure text comes straight from the result, so DungeonManager decides what the
            // player is told.
            context.getSource().sendFailure(Component.literal(result.message()));
            return 0;
        }

        // Passing true, unlike the loot commands, also relays the creation notice to other
        // operators and the server log.
        context.getSource().sendSuccess(() -> Component.literal("Created level " + level + " " + result.dungeonName()
                + " instance #" + result.instanceId() + " with " + result.monsterCount() + " monsters and "
                + result.chestCount() + " chests. Enter the purple portal."), true);
        return 1;
    }
}
