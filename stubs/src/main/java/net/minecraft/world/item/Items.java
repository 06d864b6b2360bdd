// Stand-in for Minecraft's Items: the vanilla items the mod names, with the game's durability values.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard", Item::new, new Item.Properties());
    public static final Item ARROW = register("arrow", Item::new, new Item.Properties());
    public static final Item BAKED_POTATO = register("baked_potato", Item::new, new Item.Properties());
    public static final Item BLAZE_POWDER = register("blaze_powder", Item::new, new Item.Properties());
    /**
     * Food items get bare properties here, without the food settings the game gives them.
     */
    public static final Item BREAD = register("bread", Item::new, new Item.Properties());
    public static final Item COOKED_BEEF = register("cooked_beef", Item::new, new Item.Properties());
    public static final Item COOKED_CHICKEN = register("cooked_chicken", Item::new, new Item.Properties());
    public static final Item ECHO_SHARD = register("echo_shard", Item::new, new Item.Properties());
    public static final Item EMERALD = register("emerald", Item::new, new Item.Properties());
    public static final Item GOLDEN_APPLE = register("golden_apple", Item::new, new Item.Properties());
    /**
     * A plain block item for the standing torch; the game's torch item can also place a wall
     * torch.
     */
    public static final Item TORCH = register("torch", properties -> new BlockItem(Blocks.TORCH, properties), new Item.Properties());
    /**
     * Bow and crossbow are the bare weapon class here; the game uses its own bow and crossbow item
     * classes.
     */
    public static final Item BOW = register("bow", ProjectileWeaponItem::new, new Item.Properties().durability(384));
    public static final Item CROSSBOW = register("crossbow", ProjectileWeaponItem::new, new Item.Properties().durability(465));
    /**
     * Swords and axes get only durability, with none of the game's attack, tool or axe behaviour.
     */
    public static final Item WOODEN_SWORD = register("wooden_sword", Item::new, new Item.Properties().durability(59));
    public static final Item WOODEN_AXE = register("wooden_axe", Item::new, new Item.Properties().durability(59));
    public static final Item STONE_SWORD = register("stone_sword", Item::new, new Item.Properties().durability(131));
    public static final Item STONE_AXE = register("stone_axe", Item::new, new Item.Properties().durability(131));
    public static final Item GOLDEN_SWORD = register("golden_sword", Item::new, new Item.Properties().durability(32));
    public static final Item GOLDEN_AXE = register("golden_axe", Item::new, new Item.Properties().durability(32));
    public static final Item COPPER_SWORD = register("copper_sword", Item::new, new Item.Properties().durability(190));
    public static final Item COPPER_AXE = register("copper_axe", Item::new, new Item.Properties().durability(190));
    public static final Item IRON_SWORD = register("iron_sword", Item::new, new Item.Properties().durability(250));
    public static final Item IRON_AXE = register("iron_axe", Item::new, new Item.Properties().durability(250));
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new, new Item.Properties().durability(1561));
    public static final Item DIAMOND_AXE = register("diamond_axe", Item::new, new Item.Properties().durability(1561));
    public static final Item NETHERITE_SWORD = register("netherite_sword", Item::new, new Item.Properties().durability(2031));
    public static final Item NETHERITE_AXE = register("netherite_axe", Item::new, new Item.Properties().durability(2031));
    /**
     * Shield, mace and trident are plain items here; the game gives each its own item class.
     */
    public static final Item SHIELD = register("shield", Item::new, new Item.Properties().durability(336));
    public static final Item MACE = register("mace", Item::new, new Item.Properties().durability(500));
    public static final Item TRIDENT = register("trident", Item::new, new Item.Properties().durability(250));
    /**
     * Armor pieces get only durability, without the game's equipment slot or armor values.
     */
    public static final Item LEATHER_HELMET = register("leather_helmet", Item::new, new Item.Properties().durability(55));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", Item::new, new Item.Properties().durability(80));
    public static final Item LEATHER_LEGGINGS = register("leather_leggings", Item::new, new Item.Properties().durability(75));
    public static final Item LEATHER_BOOTS = register("leather_boots", Item::new, new Item.Properties().durability(65));
    public static final Item CHAINMAIL_HELMET = register("chainmail_helmet", Item::new, new Item.Properties().durability(165));
    public static final Item CHAINMAIL_CHESTPLATE = register("chainmail_chestplate", Item::new, new Item.Properties().durability(240));
    public static final Item CHAINMAIL_LEGGINGS = register("chainmail_leggings", Item::new, new Item.Properties().durability(225));
    public static final Item CHAINMAIL_BOOTS = register("chainmail_boots", Item::new, new Item.Properties().durability(195));
    public static final Item IRON_HELMET = register("iron_helmet", Item::new, new Item.Properties().durability(165));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Item::new, new Item.Properties().durability(240));
    public static final Item IRON_LEGGINGS = register("iron_leggings", Item::new, new Item.Properties().durability(225));
    public static final Item IRON_BOOTS = register("iron_boots", Item::new, new Item.Properties().durability(195));
    public static final Item GOLDEN_HELMET = register("golden_helmet", Item::new, new Item.Properties().durability(77));
    public static final Item GOLDEN_CHESTPLATE = register("golden_chestplate", Item::new, new Item.Properties().durability(112));
    public static final Item GOLDEN_LEGGINGS = register("golden_leggings", Item::new, new Item.Properties().durability(105));
    public static final Item GOLDEN_BOOTS = register("golden_boots", Item::new, new Item.Properties().durability(91));
    public static final Item COPPER_HELMET = register("copper_helmet", Item::new, new Item.Properties().durability(121));
    public static final Item COPPER_CHESTPLATE = register("copper_chestplate", Item::new, new Item.Properties().durability(176));
    public static final Item COPPER_LEGGINGS = register("copper_leggings", Item::new, new Item.Properties().durability(165));
    public static final Item COPPER_BOOTS = register("copper_boots", Item::new, new Item.Properties().durability(143));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", Item::new, new Item.Properties().durability(363));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", Item::new, new Item.Properties().durability(528));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", Item::new, new Item.Properties().durability(495));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", Item::new, new Item.Properties().durability(429));
    public static final Item NETHERITE_HELMET = register("netherite_helmet", Item::new, new Item.Properties().durability(407));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", Item::new, new Item.Properties().durability(592));
    public static final Item NETHERITE_LEGGINGS = register("netherite_leggings", Item::new, new Item.Properties().durability(555));
    public static final Item NETHERITE_BOOTS = register("netherite_boots", Item::new, new Item.Properties().durability(481));

    private Items() {
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.setId(key)));
    }
}
