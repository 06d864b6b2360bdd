// Stand-in for Minecraft's ItemStack: an item, a count and a component map.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
        this.components = item == null ? new HashMap<>() : new HashMap<>(item.components);
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        count += amount;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    /** Uses up items, unless the entity is a player in creative mode. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) {
            shrink(amount);
        }
    }

    public int getMaxStackSize() {
        // Reads the item's default and ignores any per-stack stack-size component, unlike the
        // game.
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        return customName != null ? customName : Component.translatable(getItem().getDescriptionId());
    }

    /** The hover name in square brackets, as the game shows it in chat and tooltips. */
    public Component getDisplayName() {
        // Plain bracketed text; the game's display name also carries rarity colour and a hover
        // tooltip.
        return Component.literal("[" + getHoverName().getString() + "]");
    }

    public int getMaxDamage() {
        Integer maxDamage = get(DataComponents.MAX_DAMAGE);
        return maxDamage == null ? 0 : maxDamage;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : Math.max(0, Math.min(getMaxDamage(), damage));
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(getMaxDamage(), damage)));
    }

    public boolean isDamageableItem() {
        // Only max damage is checked; the game also requires a damage value and no unbreakable
        // component.
        return getMaxDamage() > 0;
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public ItemStack copy() {
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem() && Objects.equals(first.components, second.components);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
