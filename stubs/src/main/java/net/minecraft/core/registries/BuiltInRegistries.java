// Stand-in for Minecraft's BuiltInRegistries: the item, block, entity type and data component registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /**
     * These registries are plain maps here, so an unknown id gives null; Minecraft's item and
     * block registries are defaulted and give air.
     */
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>();

    static {
        // The host's vanilla content is registered before anything is looked up.
        for (Class<?> content : new Class<?>[]{Blocks.class, Items.class, EntityType.class, DataComponents.class}) {
            try {
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException exception) {
                throw new IllegalStateException(exception);
            }
        }
    }

    private BuiltInRegistries() {
    }
}
