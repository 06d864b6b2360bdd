// Stand-in for Minecraft's CommandBuildContext: passed to command registration; holds nothing in this host.
package net.minecraft.commands;

public class CommandBuildContext {
}
