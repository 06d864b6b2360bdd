/*
 * Turns a small block structure into a salvage and repair station for RPG equipment. A Fabric
 * use-block hook looks for a lodestone core at or next to the clicked block. If it finds one, an
 * empty main hand shows instructions, sneak-use scraps the held item into base and enchant scrap,
 * and plain use repairs the item with one matching base scrap taken from the offhand. Item tables
 * map vanilla equipment bases to a scrap type and a yield, and place() builds a layout that the
 * core check accepts.
 */
package org.belvoto.dungeonrpg.dungeon;

import java.util.Locale;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

public final class DungeonSalvageStation {
	/**
	 * Prefix of the salvage-type data component value that matches a scrap type by id, e.g.
	 * "base:iron" for IRON.
	 */
	private static final String BASE_SCRAP_PREFIX = "base:";
	/**
	 * Fraction of max durability restored per consumed scrap; repair rounds the result up and uses
	 * at least 1.
	 */
	private static final double REPAIR_PERCENT_PER_SCRAP = 0.25;

	private DungeonSalvageStation() {
	}

	public static void initialize() {
		// Every branch after the core check returns SUCCESS, so any click on or beside a valid
		// core is consumed and the clicked block's vanilla behaviour, such as opening the anvil or
		// grindstone, does not run.
		UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
			BlockPos corePosition = findSalvageCore(level, hitResult.getBlockPos());

			// Clicks on a crafting table pass through so it still opens normally, even though it
			// sits beside a core.
			if (corePosition == null || level.getBlockState(hitResult.getBlockPos()).is(Blocks.CRAFTING_TABLE)) {
				return InteractionResult.PASS;
			}

			// On the client the click is only reported as handled; all item changes happen on the
			// server.
			if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer serverPlayer)) {
				return InteractionResult.SUCCESS;
			}

			// Offhand interactions and spectators are swallowed without any effect.
			if (hand != InteractionHand.MAIN_HAND || serverPlayer.isSpectator()) {
				return InteractionResult.SUCCESS;
			}

			ItemStack mainHand = serverPlayer.getItemInHand(InteractionHand.MAIN_HAND);

			if (mainHand.isEmpty()) {
				showInstructions(serverPlayer);
				return InteractionResult.SUCCESS;
			}

			// Sneaking selects salvage; otherwise the held item is repaired.
			if (serverPlayer.isShiftKeyDown()) {
				salvage(serverPlayer, mainHand);
			} else {
				repair(serverPlayer, mainHand);
			}

			return InteractionResult.SUCCESS;
		});
	}

	/**
	 * Builds the layout that isSalvageCore accepts: crying obsidian under the lodestone core, an
	 * anvil to the west, a grindstone to the east, and a crafting table to the north, which the
	 * use hook leaves to vanilla.
	 */
	public static void place(ServerLevel level, BlockPos corePosition) {
		level.setBlockAndUpdate(corePosition.below(), Blocks.CRYING_OBSIDIAN.defaultBlockState());
		level.setBlockAndUpdate(corePosition, Blocks.LODESTONE.defaultBlockState());
		level.setBlockAndUpdate(corePosition.west(), Blocks.ANVIL.defaultBlockState());
		level.setBlockAndUpdate(corePosition.east(), Blocks.GRINDSTONE.defaultBlockState());
		level.setBlockAndUpdate(corePosition.north(), Blocks.CRAFTING_TABLE.defaultBlockState());
	}

	/**
	 * Checks the clicked block and its six face neighbours in a fixed order and returns the first
	 * valid core, or null. Clicking the core, the block under it, or any side block therefore
	 * finds the core.
	 */
	private static BlockPos findSalvageCore(Level level, BlockPos clickedPosition) {
		BlockPos[] candidates = new BlockPos[]{
			clickedPosition,
			clickedPosition.above(),
			clickedPosition.below(),
			clickedPosition.north(),
			clickedPosition.south(),
			clickedPosition.east(),
			clickedPosition.west()
		};

		for (BlockPos candidate : candidates) {
			if (isSalvageCore(level, candidate)) {
				return candidate;
			}
		}

		return null;
	}

	private static boolean isSalvageCore(Level level, BlockPos corePosition) {
		if (!level.getBlockState(corePosition).is(Blocks.LODESTONE)) {
			return false;
		}

		if (!level.getBlockState(corePosition.below()).is(Blocks.CRYING_OBSIDIAN)) {
			return false;
		}

		// The anvil and grindstone must sit on opposite sides of the core along one horizontal
		// axis, in either order; east-west is tried before north-south.
		if (isToolPair(level.getBlockState(corePosition.west()), level.getBlockState(corePosition.east()))) {
			return true;
		}

		return isToolPair(level.getBlockState(corePosition.north()), level.getBlockState(corePosition.south()));
	}

	private static boolean isToolPair(BlockState first, BlockState second) {
		return isAnvil(first) && second.is(Blocks.GRINDSTONE)
			|| first.is(Blocks.GRINDSTONE) && isAnvil(second);
	}

	private static boolean isAnvil(BlockState state) {
		// All three anvil damage stages count, so a worn anvil keeps the station valid.
		return state.is(Blocks.ANVIL) || state.is(Blocks.CHIPPED_ANVIL) || state.is(Blocks.DAMAGED_ANVIL);
	}

	/**
	 * Requires RPG stats and a known base; on success the whole main-hand stack is cleared and
	 * scrap is given. Example: a rare diamond chestplate yields 2 diamond scrap plus 1 rare
	 * enchant scrap, while a common iron sword yields only 1 iron scrap.
	 */
	private static void salvage(ServerPlayer player, ItemStack equipment) {
		ItemStats stats = equipment.get(ModDataComponents.ITEM_STATS);

		if (!isSalvageableEquipment(stats)) {
			message(player, "Only generated RPG weapons, armor, and shields can be scrapped.", ChatFormatting.RED);
			return;
		}

		BaseScrapType baseScrapType = findBaseScrapType(equipment.getItem());

		if (baseScrapType == null) {
			message(player, "This equipment base does not have a scrap type yet.", ChatFormatting.RED);
			return;
		}

		int baseScrapCount = baseScrapYield(equipment.getItem());
		ItemStack baseScrap = createBaseScrap(baseScrapType, baseScrapCount);
		ItemStack enchantScrap = createEnchantScrap(stats.rarity());

		player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
		// Copies are handed out because inventory insertion can shrink the stack it is given, and
		// the originals are still read for the message below.
		giveOrDrop(player, baseScrap.copy());

		if (!enchantScrap.isEmpty()) {
			giveOrDrop(player, enchantScrap.copy());
		}

		String extraText = enchantScrap.isEmpty()
			? ""
			: " and 1 " + enchantScrap.getHoverName().getString();
		message(player, "Scrapped item into " + baseScrapCount + " " + baseScrap.getHoverName().getString()
			+ extraText + ".", ChatFormatting.GREEN);
	}

	/**
	 * Needs RPG stats, actual damage, a known base and a matching scrap in the offhand; each
	 * failure only sends a message. Example: max durability 250 gives ceil(62.5) = 63 per scrap.
	 * With damage 40 the item is fully repaired, 40 is reported, and one scrap is still used.
	 */
	private static void repair(ServerPlayer player, ItemStack equipment) {
		ItemStats stats = equipment.get(ModDataComponents.ITEM_STATS);

		if (!isSalvageableEquipment(stats)) {
			message(player, "Hold damaged RPG equipment in your main hand.", ChatFormatting.YELLOW);
			return;
		}

		if (!equipment.isDamageableItem() || !equipment.isDamaged()) {
			message(player, "That item does not currently need repairs.", ChatFormatting.YELLOW);
			return;
		}

		BaseScrapType requiredType = findBaseScrapType(equipment.getItem());

		if (requiredType == null) {
			message(player, "This equipment base does not have a repair material yet.", ChatFormatting.RED);
			return;
		}

		ItemStack offHand = player.getItemInHand(InteractionHand.OFF_HAND);

		if (!matchesBaseScrap(offHand, requiredType)) {
			message(player, "Put " + requiredType.displayName() + " in your offhand to repair this item.", ChatFormatting.YELLOW);
			return;
		}

		int oldDamage = equipment.getDamageValue();
		int repairAmount = Math.max(1, (int) Math.ceil(equipment.getMaxDamage() * REPAIR_PERCENT_PER_SCRAP));
		int newDamage = Math.max(0, oldDamage - repairAmount);
		// The amount actually restored, which is smaller than repairAmount when less damage
		// remained.
		int durabilityRestored = oldDamage - newDamage;

		equipment.setDamageValue(newDamage);
		offHand.shrink(1);
		message(player, "Restored " + durabilityRestored + " durability using 1 "
			+ requiredType.displayName() + ".", ChatFormatting.GREEN);
	}

	/**
	 * Accepts the scrap item for the type, or any stack whose salvage-type component equals the
	 * prefix plus the type id.
	 */
	private static boolean matchesBaseScrap(ItemStack stack, BaseScrapType requiredType) {
		if (stack.is(requiredType.item())) {
			return true;
		}

		String legacyType = stack.get(ModDataComponents.SALVAGE_TYPE);
		return (BASE_SCRAP_PREFIX + requiredType.id()).equals(legacyType);
	}

	/**
	 * Only stacks carrying item stats whose type is weapon, armor or shield qualify; missing stats
	 * reject the stack.
	 */
	private static boolean isSalvageableEquipment(ItemStats stats) {
		if (stats == null) {
			return false;
		}

		return "weapon".equals(stats.itemType())
			|| "armor".equals(stats.itemType())
			|| "shield".equals(stats.itemType());
	}

	private static ItemStack createBaseScrap(BaseScrapType type, int count) {
		ItemStack stack = new ItemStack(type.item());
		stack.setCount(count);
		return stack;
	}

	/**
	 * Rarity is lower-cased with Locale.ROOT, so case does not matter, and null counts as common.
	 * Common and any unknown rarity give an empty stack, which salvage treats as no enchant scrap.
	 */
	private static ItemStack createEnchantScrap(String rarityName) {
		String rarity = rarityName == null ? "common" : rarityName.toLowerCase(Locale.ROOT);

		return switch (rarity) {
			case "magic" -> new ItemStack(ModItems.MAGIC_ENCHANT_SCRAP);
			case "rare" -> new ItemStack(ModItems.RARE_ENCHANT_SCRAP);
			case "unique" -> new ItemStack(ModItems.UNIQUE_ENCHANT_SCRAP);
			default -> ItemStack.EMPTY;
		};
	}

	/**
	 * Checks the groups in order and returns the first match; shields, maces, tridents and
	 * chainmail all count as iron. Items in no group return null, which makes both salvage and
	 * repair refuse the item.
	 */
	private static BaseScrapType findBaseScrapType(Item item) {
		if (isAny(item, Items.WOODEN_SWORD, Items.WOODEN_AXE, Items.BOW, Items.CROSSBOW)) {
			return BaseScrapType.WOOD;
		}

		if (isAny(item, Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS)) {
			return BaseScrapType.LEATHER;
		}

		if (isAny(item, Items.STONE_SWORD, Items.STONE_AXE)) {
			return BaseScrapType.STONE;
		}

		if (isAny(item,
			Items.GOLDEN_SWORD,
			Items.GOLDEN_AXE,
			Items.GOLDEN_HELMET,
			Items.GOLDEN_CHESTPLATE,
			Items.GOLDEN_LEGGINGS,
			Items.GOLDEN_BOOTS)) {
			return BaseScrapType.GOLD;
		}

		if (isAny(item,
			Items.COPPER_SWORD,
			Items.COPPER_AXE,
			Items.COPPER_HELMET,
			Items.COPPER_CHESTPLATE,
			Items.COPPER_LEGGINGS,
			Items.COPPER_BOOTS)) {
			return BaseScrapType.COPPER;
		}

		if (isAny(item,
			Items.IRON_SWORD,
			Items.IRON_AXE,
			Items.IRON_HELMET,
			Items.IRON_CHESTPLATE,
			Items.IRON_LEGGINGS,
			Items.IRON_BOOTS,
			Items.CHAINMAIL_HELMET,
			Items.CHAINMAIL_CHESTPLATE,
			Items.CHAINMAIL_LEGGINGS,
			Items.CHAINMAIL_BOOTS,
			Items.SHIELD,
			Items.MACE,
			Items.TRIDENT)) {
			return BaseScrapType.IRON;
		}

		if (isAny(item,
			Items.DIAMOND_SWORD,
			Items.DIAMOND_AXE,
			Items.DIAMOND_HELMET,
			Items.DIAMOND_CHESTPLATE,
			Items.DIAMOND_LEGGINGS,
			Items.DIAMOND_BOOTS)) {
			return BaseScrapType.DIAMOND;
		}

		if (isAny(item,
			Items.NETHERITE_SWORD,
			Items.NETHERITE_AXE,
			Items.NETHERITE_HELMET,
			Items.NETHERITE_CHESTPLATE,
			Items.NETHERITE_LEGGINGS,
			Items.NETHERITE_BOOTS)) {
			return BaseScrapType.NETHERITE;
		}

		return null;
	}

	/**
	 * Chestplates, leggings and shields give 2 scrap and everything else gives 1; this method does
	 * not check whether the item has a scrap type.
	 */
	private static int baseScrapYield(Item item) {
		if (isAny(item,
			Items.LEATHER_CHESTPLATE,
			Items.LEATHER_LEGGINGS,
			Items.GOLDEN_CHESTPLATE,
			Items.GOLDEN_LEGGINGS,
			Items.COPPER_CHESTPLATE,
			Items.COPPER_LEGGINGS,
			Items.CHAINMAIL_CHESTPLATE,
			Items.CHAINMAIL_LEGGINGS,
			Items.IRON_CHESTPLATE,
			Items.IRON_LEGGINGS,
			Items.DIAMOND_CHESTPLATE,
			Items.DIAMOND_LEGGINGS,
			Items.NETHERITE_CHESTPLATE,
			Items.NETHERITE_LEGGINGS,
			Items.SHIELD)) {
			return 2;
		}

		return 1;
	}

	private static boolean isAny(Item item, Item... choices) {
		for (Item choice : choices) {
			if (item == choice) {
				return true;
			}
		}

		return false;
	}

	/**
	 * If the inventory cannot take the whole stack, what is left of it is dropped by the player.
	 */
	private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false);
		}
	}

	/**
	 * The first line goes to the action bar via message; the other two are sent as chat messages.
	 */
	private static void showInstructions(ServerPlayer player) {
		message(player, "Salvage Core: sneak-use with unwanted RPG gear to scrap it.", ChatFormatting.AQUA);
		player.sendSystemMessage(Component.literal("Repair: damaged gear in main hand, matching base scrap in offhand, then use any station block.")
			.withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(Component.literal("Crafting: use the adjacent crafting table or build the same station at your base.")
			.withStyle(ChatFormatting.GRAY));
	}

	/**
	 * Feedback is shown in the action bar as one coloured line, so a newer message replaces the
	 * previous one.
	 */
	private static void message(ServerPlayer player, String text, ChatFormatting color) {
		player.sendOverlayMessage(Component.literal(text).withStyle(color));
	}

	/**
	 * Each type pairs an id used in the salvage-type component match, a display name used in
	 * player messages, and the scrap item that salvage gives and repair consumes.
	 */
	private enum BaseScrapType {
		WOOD("wood", "Wood Scrap", ModItems.WOOD_SCRAP),
		LEATHER("leather", "Leather Scrap", ModItems.LEATHER_SCRAP),
		STONE("stone", "Stone Scrap", ModItems.STONE_SCRAP),
		GOLD("gold", "Gold Scrap", ModItems.GOLD_SCRAP),
		COPPER("copper", "Copper Scrap", ModItems.COPPER_SCRAP),
		IRON("iron", "Iron Scrap", ModItems.IRON_SCRAP),
		DIAMOND("diamond", "Diamond Scrap", ModItems.DIAMOND_SCRAP),
		NETHERITE("netherite", "Netherite Scrap", ModItems.NETHERITE_SCRAP);

		private final String id;
		private final String displayName;
		private final Item item;

		BaseScrapType(String id, String displayName, Item item) {
			this.id = id;
			this.displayName = displayName;
			this.item = item;
		}

		public String id() {
			return this.id;
		}

		public String displayName() {
			return this.displayName;
		}

		public Item item() {
			return this.item;
		}
	}
}
