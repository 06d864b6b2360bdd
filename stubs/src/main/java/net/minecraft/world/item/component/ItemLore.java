// Stand-in for Minecraft's ItemLore: the tooltip lines of an item.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * The game's record also keeps styled lines; here only the plain ones.
 */
public record ItemLore(List<Component> lines) {
}
