/*
 * Creates the mod's scrap and dungeon material items and registers them in the game's item
 * registry as static fields. Each item is a SummoningMaterialItem bound to one CompanionType.
 * Every field calls register while the class is being initialized, in declaration order, so all
 * registration is finished before any field can be read. initialize() only adds the finished items
 * to the Ingredients creative tab. Two property builders share the tooltip pieces:
 * summoningProperties gives a summon line and a friend-limit line, and dungeonMaterialProperties
 * also adds a coloured name, a "Dungeon Material" line and an origin line.
 */
package org.belvoto.dungeonrpg.item;

import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemLore;

import org.belvoto.dungeonrpg.friend.CompanionType;
import org.belvoto.dungeonrpg.friend.SummoningMaterialItem;

/**
 * Holder of static item constants; the private constructor blocks instances, and the first use of
 * any field or of initialize() runs every register call below, which has to happen before the item
 * registry is frozen.
 */
public final class ModItems {
    /**
     * The plain scraps use only the shared two-line summon lore and keep their default name, since
     * summoningProperties sets no custom name.
     */
    public static final Item WOOD_SCRAP = register(
            "wood_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.TIMBER_WOLF),
            summoningProperties(CompanionType.TIMBER_WOLF)
    );

    public static final Item LEATHER_SCRAP = register(
            "leather_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.TRACKER_HOUND),
            summoningProperties(CompanionType.TRACKER_HOUND)
    );

    public static final Item STONE_SCRAP = register(
            "stone_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.STONE_GUARDIAN),
            summoningProperties(CompanionType.STONE_GUARDIAN)
    );

    public static final Item GOLD_SCRAP = register(
            "gold_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.GOLDEN_SKELETON),
            summoningProperties(CompanionType.GOLDEN_SKELETON)
    );

    public static final Item COPPER_SCRAP = register(
            "copper_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.COPPER_TINKERER),
            summoningProperties(CompanionType.COPPER_TINKERER)
    );

    public static final Item IRON_SCRAP = register(
            "iron_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.IRON_GOLEM),
            summoningProperties(CompanionType.IRON_GOLEM)
    );

    public static final Item DIAMOND_SCRAP = register(
            "diamond_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.DIAMOND_KNIGHT),
            summoningProperties(CompanionType.DIAMOND_KNIGHT)
    );

    public static final Item NETHERITE_SCRAP = register(
            "netherite_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.NETHERITE_REVENANT),
            summoningProperties(CompanionType.NETHERITE_REVENANT)
    );

    /**
     * The three enchant scraps add a translatable custom name on top of the summon lore; blue,
     * yellow and gold set them apart, and italics are switched off because custom names are drawn
     * italic by default.
     */
    public static final Item MAGIC_ENCHANT_SCRAP = register(
            "magic_enchant_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.ARCANE_SKELETON),
            summoningProperties(CompanionType.ARCANE_SKELETON)
                    .component(DataComponents.CUSTOM_NAME, Component.translatable("item.dungeonrpg.magic_enchant_scrap")
                            .withStyle(ChatFormatting.BLUE)
                            .withStyle(style -> style.withItalic(false)))
    );

    public static final Item RARE_ENCHANT_SCRAP = register(
            "rare_enchant_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.RUNEBOUND_STRAY),
            summoningProperties(CompanionType.RUNEBOUND_STRAY)
                    .component(DataComponents.CUSTOM_NAME, Component.translatable("item.dungeonrpg.rare_enchant_scrap")
                            .withStyle(ChatFormatting.YELLOW)
                            .withStyle(style -> style.withItalic(false)))
    );

    public static final Item UNIQUE_ENCHANT_SCRAP = register(
            "unique_enchant_scrap",
            properties -> new SummoningMaterialItem(properties, CompanionType.BONE_CHAMPION),
            summoningProperties(CompanionType.BONE_CHAMPION)
                    .component(DataComponents.CUSTOM_NAME, Component.translatable("item.dungeonrpg.unique_enchant_scrap")
                            .withStyle(ChatFormatting.GOLD)
                            .withStyle(style -> style.withItalic(false)))
    );

    /**
     * Dungeon materials get their name colour and two extra lore lines from
     * dungeonMaterialProperties; the coin's origin text names no dungeon, and the coin has no
     * DungeonMaterialType entry.
     */
    public static final Item DUNGEON_COIN = register(
            "dungeon_coin",
            properties -> new SummoningMaterialItem(properties, CompanionType.DUNGEON_HOUND),
            dungeonMaterialProperties(
                    "item.dungeonrpg.dungeon_coin",
                    ChatFormatting.GOLD,
                    "Currency found throughout every dungeon.",
                    CompanionType.DUNGEON_HOUND
            )
    );

    /**
     * The origin text names the same dungeon that DungeonMaterialType.fromDungeonName maps to this
     * item, so renaming a dungeon means changing both strings to keep tooltip and mapping in step.
     */
    public static final Item ARCANE_CRYSTAL = register(
            "arcane_crystal",
            properties -> new SummoningMaterialItem(properties, CompanionType.CRYSTAL_SKELETON),
            dungeonMaterialProperties(
                    "item.dungeonrpg.arcane_crystal",
                    ChatFormatting.LIGHT_PURPLE,
                    "A focused crystal from the Hollow Crypt.",
                    CompanionType.CRYSTAL_SKELETON
            )
    );

    public static final Item ECHO_FRAGMENT = register(
            "echo_fragment",
            properties -> new SummoningMaterialItem(properties, CompanionType.ECHO_VEX),
            dungeonMaterialProperties(
                    "item.dungeonrpg.echo_fragment",
                    ChatFormatting.DARK_AQUA,
                    "A resonating shard from the Echoing Depths.",
                    CompanionType.ECHO_VEX
            )
    );

    public static final Item EMBER_DUST = register(
            "ember_dust",
            properties -> new SummoningMaterialItem(properties, CompanionType.CINDER_BLAZE),
            dungeonMaterialProperties(
                    "item.dungeonrpg.ember_dust",
                    ChatFormatting.RED,
                    "Living cinders gathered in the Ember Sanctum.",
                    CompanionType.CINDER_BLAZE
            )
    );

    public static final Item FROST_ESSENCE = register(
            "frost_essence",
            properties -> new SummoningMaterialItem(properties, CompanionType.FROST_GOLEM),
            dungeonMaterialProperties(
                    "item.dungeonrpg.frost_essence",
                    ChatFormatting.AQUA,
                    "Condensed winter from the Frostbound Bastion.",
                    CompanionType.FROST_GOLEM
            )
    );

    public static final Item VERDANT_SAP = register(
            "verdant_sap",
            properties -> new SummoningMaterialItem(properties, CompanionType.VERDANT_WOLF),
            dungeonMaterialProperties(
                    "item.dungeonrpg.verdant_sap",
                    ChatFormatting.GREEN,
                    "Bright sap bled from the Verdant Ossuary.",
                    CompanionType.VERDANT_WOLF
            )
    );

    public static final Item TIDAL_PEARL = register(
            "tidal_pearl",
            properties -> new SummoningMaterialItem(properties, CompanionType.TIDEBOUND_DROWNED),
            dungeonMaterialProperties(
                    "item.dungeonrpg.tidal_pearl",
                    ChatFormatting.BLUE,
                    "A cold pearl prised from the Sunken Reliquary.",
                    CompanionType.TIDEBOUND_DROWNED
            )
    );

    public static final Item ROYAL_SEAL = register(
            "royal_seal",
            properties -> new SummoningMaterialItem(properties, CompanionType.ROYAL_GUARD),
            dungeonMaterialProperties(
                    "item.dungeonrpg.royal_seal",
                    ChatFormatting.GOLD,
                    "Struck with the crown of Castle Nightspire.",
                    CompanionType.ROYAL_GUARD
            )
    );

    private ModItems() {
    }

    /**
     * Builds the key dungeonrpg:<name>, stores it on the properties, then builds the item and
     * registers it under that same key; for example "wood_scrap" gives dungeonrpg:wood_scrap.
     * Returning T keeps the factory's concrete type for the caller.
     */
    private static <T extends Item> T register(
            String name,
            Function<Item.Properties, T> itemFactory,
            Item.Properties properties
    ) {
        ResourceKey<Item> itemKey = ResourceKey.create(
                Registries.ITEM,
                Identifier.fromNamespaceAndPath("dungeonrpg", name)
        );
        // setId has to come before the factory runs, because the Item constructor reads the id
        // from the properties; building the item from unkeyed properties would fail.
        T item = itemFactory.apply(properties.setId(itemKey));
        Registry.register(BuiltInRegistries.ITEM, itemKey, item);
        return item;
    }

    /**
     * The tooltip holds four lore lines in this order: "Dungeon Material" in gray, the origin text
     * in dark gray, the summon line and the friend-limit line. The name comes from translationKey
     * in the given colour, so it is coloured even though the rarity is COMMON.
     */
    private static Item.Properties dungeonMaterialProperties(
            String translationKey,
            ChatFormatting color,
            String originText,
            CompanionType companionType
    ) {
        return new Item.Properties()
                .rarity(Rarity.COMMON)
                .component(DataComponents.CUSTOM_NAME, Component.translatable(translationKey)
                        .withStyle(color)
                        .withStyle(style -> style.withItalic(false)))
                .component(DataComponents.LORE, new ItemLore(List.of(
                        Component.literal("Dungeon Material")
                                .withStyle(ChatFormatting.GRAY)
                                .withStyle(style -> style.withItalic(false)),
                        Component.literal(originText)
                                .withStyle(ChatFormatting.DARK_GRAY)
                                .withStyle(style -> style.withItalic(false)),
                        summonLore(companionType),
                        maxFriendsLore()
                )));
    }

    /**
     * Gives two lore lines, the summon line then the friend-limit line. Unlike
     * dungeonMaterialProperties it sets no custom name, so a caller that wants a coloured name
     * adds one with .component, as the enchant scraps do.
     */
    private static Item.Properties summoningProperties(CompanionType companionType) {
        return new Item.Properties()
                .rarity(Rarity.COMMON)
                .component(DataComponents.LORE, new ItemLore(List.of(
                        summonLore(companionType),
                        maxFriendsLore()
                )));
    }

    /**
     * The text is "Right-click: Summon " followed by companionType.displayName(), tinted with the
     * companion's own nameColor(); italics are turned off because lore is drawn italic by default.
     */
    private static Component summonLore(CompanionType companionType) {
        return Component.literal("Right-click: Summon " + companionType.displayName())
                .withStyle(companionType.nameColor())
                .withStyle(style -> style.withItalic(false));
    }

    /**
     * Fixed text only: the 3 is written into this string and is not read from any setting here.
     */
    private static Component maxFriendsLore() {
        return Component.literal("Maximum 3 active Friends")
                .withStyle(ChatFormatting.DARK_GRAY)
                .withStyle(style -> style.withItalic(false));
    }

    /**
     * Call this once during mod setup. Touching the class first registers every item, and the
     * listener then appends all 19 items to the Ingredients tab in this order each time that tab's
     * contents are built.
     */
    public static void initialize() {
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.INGREDIENTS).register(entries -> {
            entries.accept(WOOD_SCRAP);
            entries.accept(LEATHER_SCRAP);
            entries.accept(STONE_SCRAP);
            entries.accept(GOLD_SCRAP);
            entries.accept(COPPER_SCRAP);
            entries.accept(IRON_SCRAP);
            entries.accept(DIAMOND_SCRAP);
            entries.accept(NETHERITE_SCRAP);
            entries.accept(MAGIC_ENCHANT_SCRAP);
            entries.accept(RARE_ENCHANT_SCRAP);
            entries.accept(UNIQUE_ENCHANT_SCRAP);
            entries.accept(DUNGEON_COIN);
            entries.accept(ARCANE_CRYSTAL);
            entries.accept(ECHO_FRAGMENT);
            entries.accept(EMBER_DUST);
            entries.accept(FROST_ESSENCE);
            entries.accept(VERDANT_SAP);
            entries.accept(TIDAL_PEARL);
            entries.accept(ROYAL_SEAL);
        });
    }
}
