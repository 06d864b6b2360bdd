/*
 * Fixed table of companion kinds. Each constant gives a vanilla entity path, a display name and
 * colour, base health, damage and armor, a speed multiplier, and up to three gear items, where
 * null means an empty slot. CompanionManager reads these to build and scale mobs, and stores the
 * constant's lowercased name as a tag, so renaming a constant stops recovery of companions already
 * saved with the old name.
 */
package org.belvoto.dungeonrpg.friend;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public enum CompanionType {
	/**
	 * At level 1 this gets 24 + 2.25 = 26.25 health and 4.5 + 0.16 = 4.66 damage.
	 */
	TIMBER_WOLF(
		"wolf", "Timber Wolf", ChatFormatting.GREEN,
		24.0, 4.5, 1.0, 1.18, null, null, null
	),
	TRACKER_HOUND(
		"wolf", "Tracker Hound", ChatFormatting.GOLD,
		30.0, 5.5, 2.0, 1.22, null, null, null
	),
	STONE_GUARDIAN(
		"iron_golem", "Stone Guardian", ChatFormatting.GRAY,
		42.0, 7.0, 6.0, 0.95, null, null, null
	),
	/**
	 * The tag and lookup use the constant name, not the display name "Golden Sellsword".
	 */
	GOLDEN_SKELETON(
		"skeleton", "Golden Sellsword", ChatFormatting.YELLOW,
		32.0, 7.5, 3.0, 1.08, Items.GOLDEN_SWORD, Items.GOLDEN_HELMET, Items.GOLDEN_CHESTPLATE
	),
	COPPER_TINKERER(
		"copper_golem", "Copper Tinkerer", ChatFormatting.GOLD,
		36.0, 6.5, 4.0, 1.12, null, null, null
	),
	/**
	 * Shares its entity with STONE_GUARDIAN and differs only in stats and name colour.
	 */
	IRON_GOLEM(
		"iron_golem", "Iron Golem", ChatFormatting.WHITE,
		58.0, 9.0, 8.0, 1.00, null, null, null
	),
	DIAMOND_KNIGHT(
		"zombie", "Diamond Knight", ChatFormatting.AQUA,
		54.0, 11.5, 9.0, 1.10, Items.DIAMOND_SWORD, Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE
	),
	NETHERITE_REVENANT(
		"wither_skeleton", "Netherite Revenant", ChatFormatting.DARK_GRAY,
		70.0, 14.0, 12.0, 1.12, Items.NETHERITE_SWORD, Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE
	),
	ARCANE_SKELETON(
		"skeleton", "Arcane Skeleton", ChatFormatting.BLUE,
		38.0, 8.0, 4.0, 1.12, Items.IRON_SWORD, Items.CHAINMAIL_HELMET, null
	),
	RUNEBOUND_STRAY(
		"stray", "Runebound Stray", ChatFormatting.YELLOW,
		48.0, 10.0, 6.0, 1.14, Items.DIAMOND_SWORD, Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE
	),
	BONE_CHAMPION(
		"wither_skeleton", "Bone Champion", ChatFormatting.GOLD,
		68.0, 13.5, 10.0, 1.16, Items.NETHERITE_AXE, Items.GOLDEN_HELMET, Items.NETHERITE_CHESTPLATE
	),
	DUNGEON_HOUND(
		"wolf", "Dungeon Hound", ChatFormatting.GOLD,
		22.0, 4.0, 1.0, 1.20, null, null, null
	),
	CRYSTAL_SKELETON(
		"skeleton", "Crystal Skeleton", ChatFormatting.LIGHT_PURPLE,
		44.0, 9.0, 5.0, 1.12, Items.DIAMOND_SWORD, Items.CHAINMAIL_HELMET, null
	),
	ECHO_VEX(
		"vex", "Echo Vex", ChatFormatting.DARK_AQUA,
		32.0, 9.5, 2.0, 1.25, Items.IRON_SWORD, null, null
	),
	CINDER_BLAZE(
		"blaze", "Cinder Blaze", ChatFormatting.RED,
		46.0, 10.0, 4.0, 1.16, null, null, null
	),
	FROST_GOLEM(
		"snow_golem", "Frost Golem", ChatFormatting.AQUA,
		42.0, 8.5, 6.0, 1.05, null, null, null
	),
	VERDANT_WOLF(
		"wolf", "Verdant Wolf", ChatFormatting.GREEN,
		48.0, 9.0, 5.0, 1.22, null, null, null
	),
	TIDEBOUND_DROWNED(
		"drowned", "Tidebound Drowned", ChatFormatting.BLUE,
		52.0, 10.5, 7.0, 1.10, Items.TRIDENT, Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE
	),
	ROYAL_GUARD(
		"vindicator", "Royal Guard", ChatFormatting.GOLD,
		64.0, 12.5, 10.0, 1.15, Items.DIAMOND_AXE, Items.GOLDEN_HELMET, Items.IRON_CHESTPLATE
	);

	/**
	 * A path only; CompanionManager always looks it up in the minecraft namespace.
	 */
	private final String entityId;
	private final String displayName;
	private final ChatFormatting nameColor;
	/**
	 * Base values sit below the level bonus, which is added even at level 1.
	 */
	private final double baseHealth;
	private final double baseDamage;
	private final double baseArmor;
	/**
	 * Multiplies the spawned entity's own base movement speed rather than setting an absolute
	 * speed.
	 */
	private final double movementSpeedMultiplier;
	/**
	 * Each gear item may be null, which leaves that slot unequipped.
	 */
	private final Item mainHandItem;
	private final Item headItem;
	private final Item chestItem;

	CompanionType(
		String entityId,
		String displayName,
		ChatFormatting nameColor,
		double baseHealth,
		double baseDamage,
		double baseArmor,
		double movementSpeedMultiplier,
		Item mainHandItem,
		Item headItem,
		Item chestItem
	) {
		this.entityId = entityId;
		this.displayName = displayName;
		this.nameColor = nameColor;
		this.baseHealth = baseHealth;
		this.baseDamage = baseDamage;
		this.baseArmor = baseArmor;
		this.movementSpeedMultiplier = movementSpeedMultiplier;
		this.mainHandItem = mainHandItem;
		this.headItem = headItem;
		this.chestItem = chestItem;
	}

	public String entityId() {
		return entityId;
	}

	public String displayName() {
		return displayName;
	}

	public ChatFormatting nameColor() {
		return nameColor;
	}

	public double baseHealth() {
		return baseHealth;
	}

	public double baseDamage() {
		return baseDamage;
	}

	public double baseArmor() {
		return baseArmor;
	}

	public double movementSpeedMultiplier() {
		return movementSpeedMultiplier;
	}

	public Item mainHandItem() {
		return mainHandItem;
	}

	public Item headItem() {
		return headItem;
	}

	public Item chestItem() {
		return chestItem;
	}
}
