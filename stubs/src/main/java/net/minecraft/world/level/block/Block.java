// Stand-in for Minecraft's Block: a block kind with its default state.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;

    public Block() {
        this.defaultState = new BlockState(this, Map.of());
    }

    protected Block(BlockState.Defaults defaults) {
        this.defaultState = new BlockState(this, defaults.values());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        // Prints just the registry key; the game wraps it as Block{...}.
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
