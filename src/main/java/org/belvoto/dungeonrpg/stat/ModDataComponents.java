/*
 * Registers three persistent item data components in the dungeonrpg namespace: one holding the
 * ItemStats record, and two plain strings for a unique id and a salvage type. Registration happens
 * in static field initializers, so it runs only when the class is loaded. The empty-bodied
 * initialize method forces that loading and must be called during mod startup, before the built-in
 * registries are frozen.
 */
package org.belvoto.dungeonrpg.stat;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

import org.belvoto.dungeonrpg.Dungeonrpg;

public final class ModDataComponents {
    /**
     * persistent attaches the codec used to save this value with the item stack. A component built
     * without it is not written to disk.
     */
    public static final DataComponentType<ItemStats> ITEM_STATS = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("dungeonrpg", "item_stats"),
            DataComponentType.<ItemStats>builder()
                    .persistent(ItemStats.CODEC)
                    .build()
    );

    public static final DataComponentType<String> UNIQUE_ID = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("dungeonrpg", "unique_id"),
            DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .build()
    );

    public static final DataComponentType<String> SALVAGE_TYPE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("dungeonrpg", "salvage_type"),
            DataComponentType.<String>builder()
                    .persistent(Codec.STRING)
                    .build()
    );

    private ModDataComponents() {
    }

    /**
     * Calling this triggers class initialization, which runs the three Registry.register calls
     * above before the log line.
     */
    public static void initialize() {
        Dungeonrpg.LOGGER.info("Registering Dungeon RPG data components.");
    }
}
