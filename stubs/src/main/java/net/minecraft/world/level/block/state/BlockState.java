// Stand-in for Minecraft's BlockState: a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name() + " of " + block);
        }
        return (T) values.get(property);
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " of " + block);
        }
        Map<Property<?>, Object> changed = new HashMap<>(values);
        // Any value is accepted; the game rejects values outside the property's set.
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    @Override
    public boolean equals(Object other) {
        // Compares by value; the game shares one instance per combination.
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }

    /** The property values a block kind starts with. */
    public record Defaults(Map<Property<?>, Object> values) {
    }
}
