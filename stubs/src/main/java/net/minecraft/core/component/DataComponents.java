// Stand-in for Minecraft's DataComponents: the vanilla item components the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<ItemLore> LORE = register("lore");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // Each type is built here without a codec, unlike Minecraft, where these persistent
        // components carry one.
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), DataComponentType.<T>builder().build());
    }
}
