// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names (and stone, the flat world's ground).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
    public static final Block AIR = register("air", new Block());
    public static final Block STONE = register("stone", new Block());
    /**
     * A plain block with no properties, so getting or setting the game's facing on it throws.
     */
    public static final Block ANVIL = register("anvil", new Block());
    public static final Block BEDROCK = register("bedrock", new Block());
    public static final Block BLACKSTONE = register("blackstone", new Block());
    public static final Block BLUE_ICE = register("blue_ice", new Block());
    public static final Block BONE_BLOCK = register("bone_block", new Block());
    public static final Block BRAIN_CORAL_BLOCK = register("brain_coral_block", new Block());
    /**
     * A plain block; its block entity comes only from Level.setBlockAndUpdate checking for this
     * constant.
     */
    public static final Block CHEST = register("chest", new Block());
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", new Block());
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block());
    public static final Block CHISELED_NETHER_BRICKS = register("chiseled_nether_bricks", new Block());
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block());
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block());
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block());
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", new Block());
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block());
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block());
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block());
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block());
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block());
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block());
    public static final Block GLOWSTONE = register("glowstone", new Block());
    public static final Block GOLD_BLOCK = register("gold_block", new Block());
    public static final Block GRINDSTONE = register("grindstone", new Block());
    public static final Block IRON_BARS = register("iron_bars", new Block());
    public static final Block IRON_BLOCK = register("iron_block", new Block());
    public static final Block JUNGLE_LOG = register("jungle_log", new Block());
    public static final Block LANTERN = register("lantern", new Block());
    public static final Block LODESTONE = register("lodestone", new Block());
    public static final Block MAGMA_BLOCK = register("magma_block", new Block());
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new Block());
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block());
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block());
    public static final Block MOSS_BLOCK = register("moss_block", new Block());
    public static final Block MUD = register("mud", new Block());
    public static final Block MUDDY_MANGROVE_ROOTS = register("muddy_mangrove_roots", new Block());
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block());
    public static final Block OBSIDIAN = register("obsidian", new Block());
    public static final Block PACKED_ICE = register("packed_ice", new Block());
    public static final Block PODZOL = register("podzol", new Block());
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block());
    public static final Block POLISHED_BASALT = register("polished_basalt", new Block());
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block());
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block());
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block());
    public static final Block POLISHED_DIORITE = register("polished_diorite", new Block());
    public static final Block PRISMARINE = register("prismarine", new Block());
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", new Block());
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block());
    public static final Block REDSTONE_LAMP = register("redstone_lamp", new Block());
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block());
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block());
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block());
    public static final Block SAND = register("sand", new Block());
    public static final Block SCULK = register("sculk", new Block());
    public static final Block SCULK_CATALYST = register("sculk_catalyst", new Block());
    public static final Block SCULK_SENSOR = register("sculk_sensor", new Block());
    public static final Block SCULK_SHRIEKER = register("sculk_shrieker", new Block());
    public static final Block SEA_LANTERN = register("sea_lantern", new Block());
    public static final Block SHROOMLIGHT = register("shroomlight", new Block());
    public static final Block SMITHING_TABLE = register("smithing_table", new Block());
    public static final Block SNOW_BLOCK = register("snow_block", new Block());
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block());
    /**
     * The game also has a separate wall torch block, which is not registered here.
     */
    public static final Block TORCH = register("torch", new Block());
    public static final Block TUBE_CORAL_BLOCK = register("tube_coral_block", new Block());
    /**
     * A plain block with no fluid level property, unlike the game's liquid block.
     */
    public static final Block WATER = register("water", new Block());
    public static final Block WET_SPONGE = register("wet_sponge", new Block());
    public static final Block LEVER = register("lever", new LeverBlock());
    public static final ColoredBlocks CONCRETE = new ColoredBlocks("concrete");
    public static final ColoredBlocks WOOL = new ColoredBlocks("wool");
    public static final ColoredBlocks STAINED_GLASS = new ColoredBlocks("stained_glass");

    private Blocks() {
    }

    static Block register(String name, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(name), block);
    }
}
