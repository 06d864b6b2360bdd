/*
 * Maps a dungeon's name to its themed material item, with NONE for a missing or unknown name;
 * hasThemedMaterial tells callers whether item() holds an item.
 */
package org.belvoto.dungeonrpg.loot;

import net.minecraft.world.item.Item;

import org.belvoto.dungeonrpg.item.ModItems;

public enum DungeonMaterialType {
    /**
     * NONE holds a null item, so item() returns null for it; check hasThemedMaterial first.
     */
    NONE(null),
    ARCANE(ModItems.ARCANE_CRYSTAL),
    ECHO(ModItems.ECHO_FRAGMENT),
    EMBER(ModItems.EMBER_DUST),
    FROST(ModItems.FROST_ESSENCE),
    VERDANT(ModItems.VERDANT_SAP),
    TIDAL(ModItems.TIDAL_PEARL),
    ROYAL(ModItems.ROYAL_SEAL);

    private final Item item;

    DungeonMaterialType(Item item) {
        this.item = item;
    }

    public Item item() {
        return item;
    }

    public boolean hasThemedMaterial() {
        return item != null;
    }

    /**
     * Matches the exact, case-sensitive names that also appear in the items' origin lore; null,
     * empty or any other name yields NONE.
     */
    public static DungeonMaterialType fromDungeonName(String dungeonName) {
        if (dungeonName == null) {
            return NONE;
        }

        return switch (dungeonName) {
            case "Hollow Crypt" -> ARCANE;
            case "Echoing Depths" -> ECHO;
            case "Ember Sanctum" -> EMBER;
            case "Frostbound Bastion" -> FROST;
            case "Verdant Ossuary" -> VERDANT;
            case "Sunken Reliquary" -> TIDAL;
            case "Castle Nightspire" -> ROYAL;
            default -> NONE;
        };
    }
}
