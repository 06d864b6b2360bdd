// Stand-in for Minecraft's ChestBlockEntity: a chest's 27 slots.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

public class ChestBlockEntity extends BlockEntity {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos position) {
        super(position);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack stack) {
        // Stores the stack as given; the game also caps its count.
        items[slot] = stack;
    }
}
