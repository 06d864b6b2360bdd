// Stand-in for Minecraft's BlockEntity: data kept at a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public class BlockEntity {
    private final BlockPos position;

    public BlockEntity(BlockPos position) {
        this.position = position;
    }

    public BlockPos getBlockPos() {
        return position;
    }

    /**
     * Does nothing here; the game's version marks the block entity for saving.
     */
    public void setChanged() {
    }
}
