// Stand-in for Minecraft's Inventory: 36 slots and a selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * Only the 36 main slots exist here; Minecraft's player inventory also counts armor and
     * off-hand slots in its size.
     */
    private final ItemStack[] items = new ItemStack[36];
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        items[slot] = stack;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        selected = slot;
    }

    /** Fills matching stacks, then empty slots; false when some of the stack did not fit. */
    public boolean add(ItemStack stack) {
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            ItemStack present = items[slot];
            if (!present.isEmpty() && ItemStack.isSameItemSameComponents(present, stack) && present.getCount() < present.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), present.getMaxStackSize() - present.getCount());
                present.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int slot = 0; slot < items.length && !stack.isEmpty(); slot++) {
            if (items[slot].isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items[slot] = placed;
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }
}
