// Stand-in for Minecraft's Item: an item kind with its default components, durability and use action.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final ResourceKey<Item> key;
    private final int maxStackSize;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        this.key = properties.key;
        this.maxStackSize = properties.maxStackSize;
        this.components = Map.copyOf(properties.components);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public String getDescriptionId() {
        return "item." + key.identifier().getNamespace() + "." + key.identifier().getPath();
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return key == null ? "unregistered item" : key.identifier().toString();
    }

    public static class Properties {
        private ResourceKey<Item> key;
        private int maxStackSize = 64;
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties setId(ResourceKey<Item> key) {
            this.key = key;
            return this;
        }

        /**
         * Rarity is ignored here; Minecraft stores it as the item's rarity component.
         */
        public Properties rarity(Rarity rarity) {
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties durability(int maxDamage) {
            maxStackSize = 1;
            components.put(DataComponents.MAX_DAMAGE, maxDamage);
            components.put(DataComponents.DAMAGE, 0);
            return this;
        }
    }
}
