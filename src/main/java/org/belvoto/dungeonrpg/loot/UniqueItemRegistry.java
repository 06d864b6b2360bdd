/*
 * Holds a fixed catalog of unique item definitions, indexes them by base item and by id once at
 * class load, and turns a chosen definition into a fully decorated ItemStack. A caller asks for a
 * unique of one base item (createForBase) or of any base (createRandomEligible). Either way the
 * level is clamped, candidates are filtered by minimum level and one is picked by weighted roll.
 * createStack then scales the stats to the level and writes them, the unique id, glint,
 * durability, name and lore onto the stack. readAbility and readUniqueId later map a stack back to
 * its definition through the stored id component.
 */
package org.belvoto.dungeonrpg.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

public final class UniqueItemRegistry {
    /**
     * Upper bound applied by normalizeLevel, so any requested level above 100 is treated as 100;
     * this also caps the durability multiplier in createStack at 2.0.
     */
    private static final int MAX_ITEM_LEVEL = 100;

    /**
     * This class only stores and returns the ability; no definition in the catalog uses NONE,
     * which readAbility returns for stacks that carry no known unique id.
     */
    public enum UniqueAbility {
        NONE,
        ROOT,
        KNOCKBACK,
        FLAME_BURST,
        BATTLE_FURY,
        LIFESTEAL,
        EXECUTE,
        DEEP_FREEZE,
        CRUSHING_BLOW,
        LEVITATE,
        TIDAL_WEAKNESS,
        NIGHT_VISION,
        REGENERATION,
        FIRE_RESISTANCE,
        JUMP_BOOST,
        HASTE,
        RESISTANCE,
        STRENGTH,
        WATER_BREATHING,
        SLOW_FALLING,
        LUCK,
        SPEED
    }

    /**
     * minimumLevel is both the eligibility floor in selectEligible and the base level from which
     * scaleStats counts level gain; stats hold the values at exactly that level, and typeName is
     * shown in the lore header as "Unique RPG <typeName>".
     */
    private record UniqueDefinition(
            String id,
            Item item,
            String name,
            String typeName,
            int minimumLevel,
            ItemStats stats,
            UniqueAbility ability,
            String abilityText,
            String flavorText
    ) {
    }

    /**
     * List order matters: selectEligible hands out roll ranges in this order, BY_BASE_ITEM lists
     * keep it, and createRandomEligible falls back to element 0 (Briarbrand). The three factories
     * take different argument sequences after the level, so check the matching factory before
     * editing a row. Ids must be distinct, or class loading fails in the static block below.
     */
    private static final List<UniqueDefinition> DEFINITIONS = List.of(
            // Early weapons
            weapon("briarbrand", Items.WOODEN_SWORD, "Briarbrand", 1, 9, 18, 5, 3, 0.08, 0, 2, UniqueAbility.ROOT,
                    "Briar Grasp: 20% chance to root enemies.", "The forest remembers every axe stroke."),

            weapon("rootrender", Items.WOODEN_AXE, "Rootrender", 1, 11, 21, 7, 4, 0.05, 0, 0, UniqueAbility.KNOCKBACK,
                    "Splintering Impact: 20% chance for heavy knockback.", "Old roots break stone when angered."),

            weapon("sunshard", Items.GOLDEN_SWORD, "Sunshard", 2, 11, 21, 5, 4, 0.10, 5, 0, UniqueAbility.FLAME_BURST,
                    "Solar Brand: 25% chance to ignite for longer.", "A fragment of daylight sharpened into an edge."),

            weapon("gilded_tyrant", Items.GOLDEN_AXE, "The Gilded Tyrant", 2, 13, 24, 9, 3, 0.06, 3, 0, UniqueAbility.BATTLE_FURY,
                    "King's Wrath: 18% chance to gain Strength.", "Its weight is measured in conquered crowns."),

            weapon("gravetongue", Items.STONE_SWORD, "Gravetongue", 2, 12, 23, 6, 6, 0.07, 0, 3, UniqueAbility.LIFESTEAL,
                    "Grave Hunger: Heal for 12% of damage dealt.", "It whispers the names of those it has buried."),

            weapon("quarry_king", Items.STONE_AXE, "Quarry King", 2, 15, 27, 10, 4, 0.05, 0, 0, UniqueAbility.CRUSHING_BLOW,
                    "Crushing Blow: Deals bonus damage to healthy enemies.", "Mountains yield to a patient hand."),

            // Mid weapons
            weapon("stormneedle", Items.COPPER_SWORD, "Stormneedle", 4, 15, 27, 9, 5, 0.11, 0, 4, UniqueAbility.BATTLE_FURY,
                    "Static Rush: 18% chance to gain Strength.", "Its edge hums before the storm arrives."),

            weapon("thunderhead", Items.COPPER_AXE, "Thunderhead", 4, 18, 31, 12, 5, 0.07, 2, 0, UniqueAbility.KNOCKBACK,
                    "Thunderclap: 20% chance for heavy knockback.", "The first strike is heard miles away."),

            weapon("oathkeeper", Items.IRON_SWORD, "Oathkeeper", 5, 18, 32, 10, 9, 0.10, 0, 0, UniqueAbility.LIFESTEAL,
                    "Blood Oath: Heal for 12% of damage dealt.", "It protects the promise, not the bearer."),

            weapon("headsman", Items.IRON_AXE, "The Headsman", 5, 22, 37, 15, 6, 0.07, 0, 0, UniqueAbility.EXECUTE,
                    "Executioner: 35% more damage below 25% health.", "No sentence is appealed twice."),

            weapon("winterglass", Items.DIAMOND_SWORD, "Winterglass", 10, 25, 40, 14, 12, 0.14, 0, 8, UniqueAbility.DEEP_FREEZE,
                    "Deep Freeze: 25% chance to severely slow enemies.", "A perfect edge cut from a frozen star."),

            weapon("worldsplitter", Items.DIAMOND_AXE, "Worldsplitter", 10, 29, 46, 20, 9, 0.10, 0, 0, UniqueAbility.CRUSHING_BLOW,
                    "Worldbreak: Deals bonus damage to healthy enemies.", "There are cracks in the earth that match its blade."),

            // Late weapons
            weapon("ashen_covenant", Items.NETHERITE_SWORD, "Ashen Covenant", 20, 34, 49, 21, 18, 0.16, 12, 0, UniqueAbility.FLAME_BURST,
                    "Hellbrand: 25% chance to ignite for longer.", "The pact survives even when its signers do not."),

            weapon("hellcleaver", Items.NETHERITE_AXE, "Hellcleaver", 20, 39, 56, 28, 14, 0.12, 9, 0, UniqueAbility.EXECUTE,
                    "Doom Sentence: 35% more damage below 25% health.", "It was forged to end wars, not win them."),

            // Early ranged/special
            weapon("whisperwind", Items.BOW, "Whisperwind", 2, 12, 24, 5, 5, 0.12, 0, 4, UniqueAbility.ROOT,
                    "Pinning Shot: 20% chance to root enemies.", "The arrow arrives before the sound."),

            weapon("last_word", Items.CROSSBOW, "Bastion's Last Word", 4, 19, 34, 10, 8, 0.10, 3, 0, UniqueAbility.KNOCKBACK,
                    "Siegebreaker: 20% chance for heavy knockback.", "One bolt ended the final assault."),

            weapon("heavenfall", Items.MACE, "Heavenfall", 7, 24, 43, 17, 10, 0.09, 0, 0, UniqueAbility.LEVITATE,
                    "Skybreak: 18% chance to launch enemies upward.", "The sky remembers where it struck the earth."),

            weapon("tidecaller", Items.TRIDENT, "Tidecaller", 12, 27, 44, 14, 14, 0.13, 0, 7, UniqueAbility.TIDAL_WEAKNESS,
                    "Undertow: 25% chance to weaken and slow enemies.", "Every sea answers its call."),

            // Leather armor
            armor("wolf_eye_hood", Items.LEATHER_HELMET, "Wolf-Eye Hood", 1, 13, 2, 6, 4, 0.0, UniqueAbility.NIGHT_VISION,
                    "Predator's Sight: Grants Night Vision.", "Darkness only hides the hunter."),

            armor("wildheart_hide", Items.LEATHER_CHESTPLATE, "Wildheart Hide", 1, 18, 3, 8, 8, 0.0, UniqueAbility.REGENERATION,
                    "Wild Renewal: Grants Regeneration.", "The beast's heart still beats within."),

            armor("stalkers_wraps", Items.LEATHER_LEGGINGS, "Stalker's Wraps", 1, 15, 4, 6, 5, 0.03, UniqueAbility.LUCK,
                    "Patient Hunter: Grants Luck.", "Every trail eventually becomes a path."),

            armor("windstep", Items.LEATHER_BOOTS, "Windstep", 1, 12, 2, 5, 3, 0.08, UniqueAbility.JUMP_BOOST,
                    "Wind Step: Grants Jump Boost.", "They never leave the same footprint twice."),

            // Golden armor
            armor("crown_of_dawn", Items.GOLDEN_HELMET, "Crown of Dawn", 2, 15, 4, 7, 6, 0.0, UniqueAbility.LUCK,
                    "Fortune's Favor: Grants Luck.", "Morning bends toward the worthy."),

            armor("sun_kings_aegis", Items.GOLDEN_CHESTPLATE, "Sun King's Aegis", 2, 21, 6, 9, 10, 0.0, UniqueAbility.FIRE_RESISTANCE,
                    "Solar Ward: Grants Fire Resistance.", "No flame may consume the throne."),

            armor("coinlords_greaves", Items.GOLDEN_LEGGINGS, "Coinlord's Greaves", 2, 18, 7, 7, 7, 0.0, UniqueAbility.STRENGTH,
                    "Royal Burden: Grants Strength.", "Wealth is heaviest when worn."),

            armor("sandstriders", Items.GOLDEN_BOOTS, "Sandstriders", 2, 14, 3, 6, 4, 0.09, UniqueAbility.SPEED,
                    "Desert Wind: Grants Speed.", "Hot sand cannot hold them."),

            // Copper armor
            armor("stormseer_visor", Items.COPPER_HELMET, "Stormseer Visor", 3, 16, 5, 8, 7, 0.0, UniqueAbility.NIGHT_VISION,
                    "Storm Sight: Grants Night Vision.", "Lightning reveals what shadows conceal."),

            armor("tempest_carapace", Items.COPPER_CHESTPLATE, "Tempest Carapace", 3, 22, 7, 10, 11, 0.0, UniqueAbility.HASTE,
                    "Charged Frame: Grants Haste.", "Every plate carries a waiting spark."),

            armor("coilbound_guards", Items.COPPER_LEGGINGS, "Coilbound Guards", 3, 19, 5, 10, 8, 0.0, UniqueAbility.RESISTANCE,
                    "Grounded: Grants Resistance.", "The current passes around its bearer."),

            armor("sparkstep", Items.COPPER_BOOTS, "Sparkstep", 3, 15, 4, 7, 5, 0.09, UniqueAbility.JUMP_BOOST,
                    "Arc Step: Grants Jump Boost.", "A flash marks every landing."),

            // Chainmail armor
            armor("veil_of_links", Items.CHAINMAIL_HELMET, "Veil of Links", 4, 17, 4, 10, 8, 0.0, UniqueAbility.WATER_BREATHING,
                    "Open Weave: Grants Water Breathing.", "Even the sea cannot close every gap."),

            armor("unbroken_mail", Items.CHAINMAIL_CHESTPLATE, "Unbroken Mail", 4, 24, 6, 13, 13, 0.0, UniqueAbility.RESISTANCE,
                    "Unbroken: Grants Resistance.", "Every ring has survived a different war."),

            armor("marchers_chains", Items.CHAINMAIL_LEGGINGS, "Marcher's Chains", 4, 21, 8, 10, 9, 0.0, UniqueAbility.STRENGTH,
                    "War March: Grants Strength.", "Their rhythm is heard before the army."),

            armor("prisoners_escape", Items.CHAINMAIL_BOOTS, "Prisoner's Escape", 4, 16, 4, 8, 5, 0.10, UniqueAbility.SPEED,
                    "Broken Shackles: Grants Speed.", "The last chain became the first step."),

            // Mid iron armor
            armor("sentinels_gaze", Items.IRON_HELMET, "Sentinel's Gaze", 5, 19, 7, 11, 9, 0.0, UniqueAbility.NIGHT_VISION,
                    "Watch Eternal: Grants Night Vision.", "The watch continues after the watcher falls."),

            armor("wardens_bulwark", Items.IRON_CHESTPLATE, "Warden's Bulwark", 5, 27, 8, 15, 16, 0.0, UniqueAbility.RESISTANCE,
                    "Hold the Line: Grants Resistance.", "A fortress shaped to fit one warrior."),

            armor("oathbound_legguards", Items.IRON_LEGGINGS, "Oathbound Legguards", 5, 23, 10, 12, 11, 0.0, UniqueAbility.STRENGTH,
                    "Steadfast: Grants Strength.", "They kneel only to renew an oath."),

            armor("iron_march", Items.IRON_BOOTS, "Iron March", 5, 18, 6, 10, 7, 0.10, UniqueAbility.SPEED,
                    "Relentless Advance: Grants Speed.", "Retreat is not among their steps."),

            // Diamond armor
            armor("crown_of_winter", Items.DIAMOND_HELMET, "Crown of Winter", 10, 23, 9, 14, 12, 0.0, UniqueAbility.WATER_BREATHING,
                    "Frozen Breath: Grants Water Breathing.", "Cold and depth are merely different silences."),

            armor("heart_of_glacier", Items.DIAMOND_CHESTPLATE, "Heart of the Glacier", 10, 31, 11, 18, 21, 0.0, UniqueAbility.REGENERATION,
                    "Glacial Renewal: Grants Regeneration.", "It heals as slowly and surely as winter."),

            armor("starforged_legguards", Items.DIAMOND_LEGGINGS, "Starforged Legguards", 10, 27, 14, 15, 15, 0.0, UniqueAbility.RESISTANCE,
                    "Falling Star: Grants Resistance.", "Their facets remember a distant sky."),

            armor("frostwalkers", Items.DIAMOND_BOOTS, "Frostwalkers", 10, 21, 8, 12, 9, 0.12, UniqueAbility.SLOW_FALLING,
                    "Feathered Ice: Grants Slow Falling.", "The ground rises gently to meet them."),

            // Netherite armor
            armor("helm_of_deep", Items.NETHERITE_HELMET, "Helm of the Deep", 20, 27, 14, 18, 16, 0.0, UniqueAbility.WATER_BREATHING,
                    "Abyssal Breath: Grants Water Breathing.", "It has seen the floor beneath the world."),

            armor("veil_of_wanderer", Items.NETHERITE_CHESTPLATE, "Veil of the Wanderer", 20, 36, 16, 23, 28, 0.12, UniqueAbility.FIRE_RESISTANCE,
                    "Phasewalk: Grants Fire Resistance and great speed.", "No wall is permanent to one who knows every road."),

            armor("legplates_of_ruin", Items.NETHERITE_LEGGINGS, "Legplates of Ruin", 20, 31, 20, 19, 20, 0.0, UniqueAbility.STRENGTH,
                    "Dread March: Grants Strength.", "Kingdoms become dust beneath them."),

            armor("ashen_path", Items.NETHERITE_BOOTS, "Ashen Path", 20, 25, 12, 16, 13, 0.14, UniqueAbility.SPEED,
                    "Hellstride: Grants Speed.", "Fire follows, but never catches."),

            // T25-T50 weapons and armor
            weapon("soulreaver", Items.NETHERITE_SWORD, "Soulreaver", 25, 42, 61, 25, 20, 0.17, 0, 0, UniqueAbility.LIFESTEAL,
                    "Soul Feast: Heal for 12% of damage dealt.", "Every life it takes makes the silence louder."),

            armor("mantle_of_cinders", Items.NETHERITE_CHESTPLATE, "Mantle of Cinders", 25, 43, 19, 29, 34, 0.06, UniqueAbility.FIRE_RESISTANCE,
                    "Living Furnace: Grants Fire Resistance.", "The last spark of a dead kingdom burns within."),

            weapon("voidmaul", Items.MACE, "Voidmaul", 30, 49, 72, 31, 24, 0.12, 0, 0, UniqueAbility.CRUSHING_BLOW,
                    "Gravity Well: Deals bonus damage to healthy enemies.", "Even empty space buckles beneath its fall."),

            armor("crown_of_tempests", Items.NETHERITE_HELMET, "Crown of Tempests", 30, 39, 23, 27, 24, 0.0, UniqueAbility.HASTE,
                    "Stormmind: Grants Haste.", "Thunder answers thoughts before words."),

            weapon("nightpiercer", Items.CROSSBOW, "Nightpiercer", 40, 59, 84, 34, 32, 0.18, 0, 0, UniqueAbility.EXECUTE,
                    "Final Shadow: 35% more damage below 25% health.", "No wall can hide a heartbeat from it."),

            armor("stormstride", Items.NETHERITE_BOOTS, "Stormstride", 40, 45, 27, 31, 27, 0.18, UniqueAbility.SPEED,
                    "Storm Step: Grants Speed.", "The horizon is always one stride behind."),

            weapon("starfall", Items.TRIDENT, "Starfall", 50, 70, 99, 41, 39, 0.20, 0, 17, UniqueAbility.LEVITATE,
                    "Falling Sky: 18% chance to launch enemies upward.", "A distant constellation gave up its sharpest star."),

            armor("eternal_march", Items.NETHERITE_LEGGINGS, "The Eternal March", 50, 53, 39, 42, 37, 0.0, UniqueAbility.STRENGTH,
                    "Unending Advance: Grants Strength.", "They remember roads erased from every map."),

            // T60-T100 endgame
            weapon("rimeheart", Items.DIAMOND_SWORD, "Rimeheart", 60, 81, 113, 49, 43, 0.22, 0, 24, UniqueAbility.DEEP_FREEZE,
                    "Absolute Zero: 25% chance to severely slow enemies.", "Its frozen pulse measures the end of warmth."),

            shield("bastion_reborn", Items.SHIELD, "Bastion Reborn", 60, 59, 48, 61, 0.38, UniqueAbility.RESISTANCE,
                    "Unfallen: Grants Resistance while equipped.", "A shattered fortress reforged into one final wall."),

            weapon("kingsbane", Items.NETHERITE_AXE, "Kingsbane", 70, 94, 130, 58, 48, 0.21, 0, 0, UniqueAbility.EXECUTE,
                    "End the Reign: 35% more damage below 25% health.", "Crowns become lighter when this blade is drawn."),

            armor("worldroot_plate", Items.DIAMOND_CHESTPLATE, "Worldroot Plate", 70, 66, 46, 57, 72, 0.0, UniqueAbility.REGENERATION,
                    "Ancient Renewal: Grants Regeneration.", "Its roots drink from stone older than the world."),

            weapon("ashen_star", Items.BOW, "The Ashen Star", 80, 103, 143, 61, 55, 0.27, 31, 0, UniqueAbility.FLAME_BURST,
                    "Supernova: 25% chance to ignite for longer.", "Its arrows are the last light of dying suns."),

            armor("horizon_walkers", Items.DIAMOND_BOOTS, "Horizon Walkers", 80, 68, 52, 61, 49, 0.22, UniqueAbility.JUMP_BOOST,
                    "Skybound: Grants Jump Boost.", "There is no edge they cannot step beyond."),

            weapon("doomwhisper", Items.NETHERITE_SWORD, "Doomwhisper", 90, 116, 160, 70, 64, 0.28, 0, 0, UniqueAbility.CRUSHING_BLOW,
                    "Doom's Weight: Deals bonus damage to healthy enemies.", "The prophecy is quiet because the blade already knows."),

            armor("crown_of_last_light", Items.DIAMOND_HELMET, "Crown of the Last Light", 90, 75, 61, 69, 58, 0.0, UniqueAbility.RESISTANCE,
                    "Last Radiance: Grants Resistance.", "It shines brightest after every other star is gone."),

            weapon("eternity_edge", Items.NETHERITE_SWORD, "Eternity's Edge", 100, 130, 180, 80, 75, 0.32, 22, 22, UniqueAbility.LIFESTEAL,
                    "Timeless Hunger: Heal for 12% of damage dealt.", "It has already witnessed every battle it will win."),

            shield("aegis_of_worlds", Items.SHIELD, "Aegis of Worlds", 100, 88, 78, 100, 0.45, UniqueAbility.RESISTANCE,
                    "Worldward: Grants Resistance while equipped.", "Behind it, entire worlds have endured."),
            
            shield("last_gate", Items.SHIELD, "Aegis of the Last Gate", 5, 24, 14, 16, 0.28, UniqueAbility.RESISTANCE,
                    "Last Bastion: Grants Resistance while equipped.", "When every other gate fell, this one remained."));

    /**
     * Keyed by Item instance identity, since items are registered singletons. Each list keeps
     * catalog order; for example NETHERITE_SWORD maps to Ashen Covenant, Soulreaver, Doomwhisper
     * and Eternity's Edge.
     */
    private static final Map<Item, List<UniqueDefinition>> BY_BASE_ITEM =
            new IdentityHashMap<>();

    /**
     * Lookup from the id stored on a stack back to its definition, used by readAbility.
     */
    private static final Map<String, UniqueDefinition> BY_ID = new HashMap<>();

    static {
        for (UniqueDefinition definition : DEFINITIONS) {
            // computeIfAbsent creates the per-item list on the first definition for that base item
            // and appends later ones in catalog order.
            BY_BASE_ITEM.computeIfAbsent(
                    definition.item(),
                    ignored -> new ArrayList<>()
            ).add(definition);

            // put returns the previous mapping, so a non-null result means two definitions share
            // an id. Throwing inside static initialization surfaces as ExceptionInInitializerError
            // and leaves the class unusable, so a duplicate fails fast at load time.
            UniqueDefinition existingId = BY_ID.put(definition.id(), definition);

            if (existingId != null) {
                throw new IllegalStateException(
                        "Duplicate unique id: " + definition.id()
                );
            }
        }
    }

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private UniqueItemRegistry() {
    }

    /**
     * Returns null in two cases: the base item has no uniques at all, or none of its uniques is
     * eligible at the clamped level. Example: SHIELD at level 4 yields null because its shields
     * need 5, 60 and 100; at level 5 only Aegis of the Last Gate qualifies.
     */
    public static ItemStack createForBase(
            Item baseItem,
            int itemLevel,
            RandomSource random
    ) {
        List<UniqueDefinition> definitions = BY_BASE_ITEM.get(baseItem);

        if (definitions == null) {
            return null;
        }

        // Clamping before selection makes a level of 0 or below behave as 1 and anything above 100
        // behave as 100, for both filtering and stack creation.
        int effectiveLevel = normalizeLevel(itemLevel);
        UniqueDefinition definition = selectEligible(definitions, effectiveLevel, random);

        return definition == null ? null : createStack(definition, effectiveLevel);
    }

    /**
     * Unlike createForBase this never returns null: if the weighted pick over the whole catalog
     * finds nothing, the first catalog entry is used instead.
     */
    public static ItemStack createRandomEligible(int itemLevel, RandomSource random) {
        int effectiveLevel = normalizeLevel(itemLevel);
        UniqueDefinition definition = selectEligible(DEFINITIONS, effectiveLevel, random);

        if (definition == null) {
            // The fallback is built by createStack, whose scaleStats raises the stat level to the
            // definition's minimum even if the requested level is lower.
            definition = DEFINITIONS.get(0);
        }

        return createStack(definition, effectiveLevel);
    }

    /**
     * Derives the ability from the definition rather than storing it on the stack, so editing a
     * definition's ability changes it for every stack already carrying that id.
     */
    public static UniqueAbility readAbility(ItemStack stack) {
        String uniqueId = stack.get(ModDataComponents.UNIQUE_ID);

        // A stack with no UNIQUE_ID component, which covers any item not made by createStack, has
        // no unique ability.
        if (uniqueId == null) {
            return UniqueAbility.NONE;
        }

        // An id that is not in BY_ID also maps to NONE instead of failing.
        UniqueDefinition definition = BY_ID.get(uniqueId);
        return definition == null ? UniqueAbility.NONE : definition.ability();
    }

    /**
     * Returns an empty string rather than null when the component is absent, so callers can
     * compare or concatenate without a null check.
     */
    public static String readUniqueId(ItemStack stack) {
        String uniqueId = stack.get(ModDataComponents.UNIQUE_ID);
        return uniqueId == null ? "" : uniqueId;
    }

    /**
     * Weighted random pick among definitions whose minimumLevel is at most itemLevel; returns null
     * when none qualify. Example: NETHERITE_SWORD list at level 25 keeps Ashen Covenant (weight 3)
     * and Soulreaver (weight 3), total 6. A roll of 0 to 2 picks Ashen Covenant; a roll of 3 to 5
     * leaves 0 to 2 after subtracting 3 and picks Soulreaver.
     */
    private static UniqueDefinition selectEligible(
            List<UniqueDefinition> definitions,
            int itemLevel,
            RandomSource random
    ) {
        List<UniqueDefinition> eligible = new ArrayList<>();
        int totalWeight = 0;

        for (UniqueDefinition definition : definitions) {
            // Strict comparison, so a definition becomes eligible exactly at its minimum level.
            if (definition.minimumLevel() > itemLevel) {
                continue;
            }

            eligible.add(definition);
            totalWeight += selectionWeight(definition);
        }

        // Returning before the roll also keeps nextInt from receiving a bound of zero, which it
        // rejects.
        if (eligible.isEmpty()) {
            return null;
        }

        // The roll lies in [0, totalWeight), and walking the cumulative weights below gives each
        // definition a chance proportional to its weight.
        int roll = random.nextInt(totalWeight);

        for (UniqueDefinition definition : eligible) {
            int weight = selectionWeight(definition);

            if (roll < weight) {
                return definition;
            }

            roll -= weight;
        }

        return eligible.get(eligible.size() - 1);
    }

    /**
     * Integer division, so the weight rises by one every ten minimum levels. Minimum 1 gives 1, 10
     * gives 2, 25 gives 3, 100 gives 11.
     */
    private static int selectionWeight(UniqueDefinition definition) {
        // Higher unique tiers get a larger weight, so once eligible they are picked more often.
        return 1 + definition.minimumLevel() / 10;
    }

    /**
     * Starts from the definition's base stats and adds bonuses that grow with the number of levels
     * above its minimum. Example: Soulreaver (minimum 25) at level 35 has a gain of 10. Damage
     * becomes 52 to 73 (61 + ceil(12.0)), strength 25 + 3 = 28, vitality 20 + 3 = 23 and critical
     * chance 0.17 + 0.0075 = 0.1775; fire and frost stay 0.
     */
    private static ItemStats scaleStats(UniqueDefinition definition, int itemLevel) {
        ItemStats base = definition.stats();
        // Flooring at the definition's minimum keeps levelGain from going negative and keeps the
        // stored itemLevel from falling below the tier, even when a lower level is passed in.
        int effectiveLevel = Math.max(
                definition.minimumLevel(),
                normalizeLevel(itemLevel)
        );
        int levelGain = effectiveLevel - definition.minimumLevel();

        // Argument order must match the ItemStats constructor as used by the factories: rarity,
        // type, level, min and max damage, defense, strength, vitality, max health, movement,
        // crit, block, fire, frost. Rarity and type are copied unchanged. The ceil calls round
        // fractional bonuses up, so a gain of 1 already gives +2 max damage (ceil 1.2) and +1
        // defense (ceil 0.55).
        return new ItemStats(
                base.rarity(),
                base.itemType(),
                effectiveLevel,

                scaleIfPresent(base.minimumDamage(), levelGain),
                scaleIfPresent(base.maximumDamage(), (int) Math.ceil(levelGain * 1.20)),
                scaleIfPresent(base.defense(), (int) Math.ceil(levelGain * 0.55)),

                scaleIfPresent(base.strength(), (int) Math.ceil(levelGain * 0.30)),
                scaleIfPresent(base.vitality(), (int) Math.ceil(levelGain * 0.30)),
                scaleIfPresent(base.maxHealth(), levelGain),

                scaleChance(base.movementSpeed(), levelGain, 0.0005, 0.25),
                scaleChance(base.criticalChance(), levelGain, 0.00075, 0.35),
                scaleChance(base.blockChance(), levelGain, 0.001, 0.50),

                scaleIfPresent(base.fireDamage(), (int) Math.ceil(levelGain / 3.0)),
                scaleIfPresent(base.frostDamage(), (int) Math.ceil(levelGain / 3.0))
        );
    }

    /**
     * A zero or negative base stays 0, so scaling never adds a stat the definition lacks; a bonus
     * is also floored at 0.
     */
    private static int scaleIfPresent(int baseValue, int bonus) {
        return baseValue <= 0 ? 0 : baseValue + Math.max(0, bonus);
    }

    /**
     * Linear growth per level, capped at maximum, and only for stats the definition already has.
     * Example: Bastion Reborn's block chance 0.38 at level 100 has a gain of 40 and becomes 0.38 +
     * 0.04 = 0.42, under the 0.50 cap.
     */
    private static double scaleChance(
            double baseValue,
            int levelGain,
            double perLevel,
            double maximum
    ) {
        if (baseValue <= 0.0) {
            return 0.0;
        }

        return Math.min(maximum, baseValue + levelGain * perLevel);
    }
    
    /**
     * Clamps into [1, MAX_ITEM_LEVEL]; for example 0 becomes 1 and 250 becomes 100.
     */
    private static int normalizeLevel(int itemLevel) {
        return Math.max(1, Math.min(MAX_ITEM_LEVEL, itemLevel));
    }

    /**
     * itemLevel is the already clamped level from the caller; stats use the floored level from
     * scaleStats, while durability below uses this value directly.
     */
    private static ItemStack createStack(UniqueDefinition definition, int itemLevel) {
        ItemStats scaledStats = scaleStats(definition, itemLevel);
        ItemStack stack = new ItemStack(definition.item());

        // UNIQUE_ID is the key readAbility and readUniqueId read back, and ITEM_STATS holds the
        // scaled numbers the lore is built from.
        stack.set(ModDataComponents.ITEM_STATS, scaledStats);
        stack.set(ModDataComponents.UNIQUE_ID, definition.id());
        stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        // Read before MAX_DAMAGE is overridden, so this is the base item's own durability; items
        // with no durability (0) are left without one.
        int baseDurability = stack.getMaxDamage();

        if (baseDurability > 0) {
            // Takes the larger of a proportional boost (up to double at level 100) and a flat
            // floor of 300 + 25 per level. Example: a base of 59 at level 1 gives max(ceil(59.59)
            // = 60, 325) = 325. A base of 1561 at level 60 gives max(2498, 1800) = 2498.
            int scaledDurability = Math.max(
                    (int) Math.ceil(baseDurability * (1.0 + itemLevel / 100.0)),
                    300 + itemLevel * 25
            );

            stack.set(DataComponents.MAX_DAMAGE, scaledDurability);
        }

        // Gold name with italics switched off, because custom names otherwise render in italics.
        stack.set(
                DataComponents.CUSTOM_NAME,
                Component.literal(definition.name())
                        .withStyle(ChatFormatting.GOLD)
                        .withStyle(style -> style.withItalic(false))
        );

        // Lore is built from the scaled stats, so the numbers shown always match what was stored
        // in ITEM_STATS.
        stack.set(
                DataComponents.LORE,
                new ItemLore(createLore(definition, scaledStats))
        );

        return stack;
    }

    /**
     * Builds the tooltip lines in a fixed order: a type header and item level, then one line per
     * positive stat, then the ability text and flavor text. A zero stat is omitted, so a weapon
     * shows no Defense line and armor shows no Damage line.
     */
    private static List<Component> createLore(
            UniqueDefinition definition,
            ItemStats stats
    ) {
        List<Component> lore = new ArrayList<>();

        lore.add(line("Unique RPG " + definition.typeName(), ChatFormatting.GOLD));
        lore.add(line("Item Level: " + stats.itemLevel(), ChatFormatting.DARK_GRAY));

        // A single range line is shown if either end of the damage range is positive.
        if (stats.minimumDamage() > 0 || stats.maximumDamage() > 0) {
            lore.add(line(
                    "Damage: " + stats.minimumDamage() + "-" + stats.maximumDamage(),
                    ChatFormatting.GRAY
            ));
        }

        if (stats.defense() > 0) {
            lore.add(line("Defense: " + stats.defense(), ChatFormatting.GRAY));
        }

        if (stats.strength() > 0) {
            lore.add(line("+" + stats.strength() + " Strength", ChatFormatting.RED));
        }

        if (stats.vitality() > 0) {
            lore.add(line("+" + stats.vitality() + " Vitality", ChatFormatting.GREEN));
        }

        if (stats.maxHealth() > 0) {
            lore.add(line(
                    "+" + stats.maxHealth() + " Maximum Health",
                    ChatFormatting.DARK_GREEN
            ));
        }

        // Locale.ROOT keeps the decimal point as "." whatever the JVM locale is; a stored 0.12
        // displays as "+12.0% Movement Speed".
        if (stats.movementSpeed() > 0.0) {
            lore.add(line(
                    String.format(
                            Locale.ROOT,
                            "+%.1f%% Movement Speed",
                            stats.movementSpeed() * 100.0
                    ),
                    ChatFormatting.AQUA
            ));
        }

        if (stats.criticalChance() > 0.0) {
            lore.add(line(
                    String.format(
                            Locale.ROOT,
                            "+%.1f%% Critical Chance",
                            stats.criticalChance() * 100.0
                    ),
                    ChatFormatting.YELLOW
            ));
        }

        if (stats.blockChance() > 0.0) {
            lore.add(line(
                    String.format(
                            Locale.ROOT,
                            "+%.1f%% Block Chance",
                            stats.blockChance() * 100.0
                    ),
                    ChatFormatting.BLUE
            ));
        }

        if (stats.fireDamage() > 0) {
            lore.add(line(
                    "Adds " + stats.fireDamage() + " Fire Damage",
                    ChatFormatting.GOLD
            ));
        }

        if (stats.frostDamage() > 0) {
            lore.add(line(
                    "Adds " + stats.frostDamage() + " Frost Damage",
                    ChatFormatting.AQUA
            ));
        }

        // Ability and flavor lines are always added last, after every stat line, even when no stat
        // line was added.
        lore.add(line(definition.abilityText(), ChatFormatting.LIGHT_PURPLE));
        lore.add(line(definition.flavorText(), ChatFormatting.DARK_PURPLE));

        return lore;
    }

    /**
     * Same non-italic styling as the custom name, so lore lines render upright in their given
     * color.
     */
    private static Component line(String text, ChatFormatting color) {
        return Component.literal(text)
                .withStyle(color)
                .withStyle(style -> style.withItalic(false));
    }

    /**
     * Weapon rows give, after the level: min and max damage, strength, vitality, crit chance,
     * fire, frost. Defense, max health, movement and block are fixed at 0, so scaleStats never
     * grows them. The level becomes both minimumLevel and the base stats' itemLevel. Example:
     * Briarbrand is 9-18 damage, 5 strength, 3 vitality, 0.08 crit and 2 frost.
     */
    private static UniqueDefinition weapon(
            String id,
            Item item,
            String name,
            int level,
            int minimumDamage,
            int maximumDamage,
            int strength,
            int vitality,
            double criticalChance,
            int fireDamage,
            int frostDamage,
            UniqueAbility ability,
            String abilityText,
            String flavorText
    ) {
        return new UniqueDefinition(
                id,
                item,
                name,
                "Weapon",
                level,
                new ItemStats(
                        "unique",
                        "weapon",
                        level,
                        minimumDamage,
                        maximumDamage,
                        0,
                        strength,
                        vitality,
                        0,
                        0.0,
                        criticalChance,
                        0.0,
                        fireDamage,
                        frostDamage
                ),
                ability,
                abilityText,
                flavorText
        );
    }

    /**
     * Armor rows give, after the level: defense, strength, vitality, max health, movement speed.
     * Damage, crit, block and elemental damage are 0; a movement speed of 0.0 stays 0 through
     * scaleChance.
     */
    private static UniqueDefinition armor(
            String id,
            Item item,
            String name,
            int level,
            int defense,
            int strength,
            int vitality,
            int maxHealth,
            double movementSpeed,
            UniqueAbility ability,
            String abilityText,
            String flavorText
    ) {
        return new UniqueDefinition(
                id,
                item,
                name,
                "Armor",
                level,
                new ItemStats(
                        "unique",
                        "armor",
                        level,
                        0,
                        0,
                        defense,
                        strength,
                        vitality,
                        maxHealth,
                        movementSpeed,
                        0.0,
                        0.0,
                        0,
                        0
                ),
                ability,
                abilityText,
                flavorText
        );
    }

    /**
     * Shield rows give, after the level: defense, vitality, max health, block chance. Strength,
     * damage, movement, crit and elemental damage are 0. Example: Aegis of Worlds is 88 defense,
     * 78 vitality, 100 health and 0.45 block.
     */
    private static UniqueDefinition shield(
            String id,
            Item item,
            String name,
            int level,
            int defense,
            int vitality,
            int maxHealth,
            double blockChance,
            UniqueAbility ability,
            String abilityText,
            String flavorText
    ) {
        return new UniqueDefinition(
                id,
                item,
                name,
                "Shield",
                level,
                new ItemStats(
                        "unique",
                        "shield",
                        level,
                        0,
                        0,
                        defense,
                        0,
                        vitality,
                        maxHealth,
                        0.0,
                        0.0,
                        blockChance,
                        0,
                        0
                ),
                ability,
                abilityText,
                flavorText
        );
    }
}
