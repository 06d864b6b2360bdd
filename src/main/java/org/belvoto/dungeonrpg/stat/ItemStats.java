/*
 * Holds an item's stat values as an immutable record. Its codec maps each component to a
 * snake_case key so the stats can be saved and loaded. Rarity and item type are kept as plain
 * strings, not as enum values.
 */
package org.belvoto.dungeonrpg.stat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record ItemStats(
        String rarity,
        String itemType,
        int itemLevel,
        int minimumDamage,
        int maximumDamage,
        int defense,
        int strength,
        int vitality,
        int maxHealth,
        double movementSpeed,
        double criticalChance,
        double blockChance,
        int fireDamage,
        int frostDamage
) {
    /**
     * Keys read with fieldOf are required, and decoding fails if one is absent. Optional keys fall
     * back to a default: a missing item_type reads as "weapon", and missing defense, max_health,
     * movement_speed or block_chance read as zero. On encode, optional values equal to their
     * default are omitted. The getters must keep the constructor's parameter order for
     * ItemStats::new to receive the right values.
     */
    public static final Codec<ItemStats> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("rarity").forGetter(ItemStats::rarity),
            Codec.STRING.optionalFieldOf("item_type", "weapon").forGetter(ItemStats::itemType),
            Codec.INT.fieldOf("item_level").forGetter(ItemStats::itemLevel),
            Codec.INT.fieldOf("minimum_damage").forGetter(ItemStats::minimumDamage),
            Codec.INT.fieldOf("maximum_damage").forGetter(ItemStats::maximumDamage),
            Codec.INT.optionalFieldOf("defense", 0).forGetter(ItemStats::defense),
            Codec.INT.fieldOf("strength").forGetter(ItemStats::strength),
            Codec.INT.fieldOf("vitality").forGetter(ItemStats::vitality),
            Codec.INT.optionalFieldOf("max_health", 0).forGetter(ItemStats::maxHealth),
            Codec.DOUBLE.optionalFieldOf("movement_speed", 0.0D).forGetter(ItemStats::movementSpeed),
            Codec.DOUBLE.fieldOf("critical_chance").forGetter(ItemStats::criticalChance),
            Codec.DOUBLE.optionalFieldOf("block_chance", 0.0D).forGetter(ItemStats::blockChance),
            Codec.INT.fieldOf("fire_damage").forGetter(ItemStats::fireDamage),
            Codec.INT.fieldOf("frost_damage").forGetter(ItemStats::frostDamage)
    ).apply(instance, ItemStats::new));
}
