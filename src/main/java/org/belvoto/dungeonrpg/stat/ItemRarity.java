/*
 * Defines four item rarity tiers. Each tier pairs a display label and a chat colour with a
 * powerRank running from 0 for COMMON to 3 for UNIQUE, which orders the tiers.
 */
package org.belvoto.dungeonrpg.stat;

import net.minecraft.ChatFormatting;

public enum ItemRarity {
    COMMON("Common", ChatFormatting.WHITE, 0),
    MAGIC("Magic", ChatFormatting.BLUE, 1),
    RARE("Rare", ChatFormatting.YELLOW, 2),
    UNIQUE("Unique", ChatFormatting.GOLD, 3);

    private final String displayName;
    private final ChatFormatting color;
    /**
     * This matches ordinal() under the current declaration order but is stored separately, so
     * reordering the constants leaves the ranks unchanged.
     */
    private final int powerRank;

    ItemRarity(String displayName, ChatFormatting color, int powerRank) {
        this.displayName = displayName;
        this.color = color;
        this.powerRank = powerRank;
    }

    public String displayName() {
        return displayName;
    }

    public ChatFormatting color() {
        return color;
    }

    public int powerRank() {
        return powerRank;
    }
}
