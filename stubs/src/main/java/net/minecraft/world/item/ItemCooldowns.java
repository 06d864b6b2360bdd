// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns that tick down.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    /**
     * Keyed by item only; the game keys by cooldown group.
     */
    private final Map<Item, Integer> remaining = new HashMap<>();

    public boolean isOnCooldown(ItemStack stack) {
        return remaining.containsKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        remaining.put(stack.getItem(), ticks);
    }

    public void tick() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
