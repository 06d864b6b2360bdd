/*
 * Turns RPG stats stored on equipped item stacks into player attributes and combat effects on the
 * server. At the end of each server tick, it sums stats from six equipment slots for every player
 * and reapplies the defensive modifiers when those totals change. It also refreshes unique passive
 * effects every 20 ticks and resets attack damage to the weapon's average. A melee swing replaces
 * that attack damage with a rolled value before the hit lands. A shield roll can cancel incoming
 * entity damage, and after damage the attacker's weapon applies elemental and unique on-hit
 * effects. Hits not delivered directly by the attacker also get a bonus hit that tops damage up to
 * the rolled value.
 */
package org.belvoto.dungeonrpg.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

import org.belvoto.dungeonrpg.loot.UniqueItemRegistry;
import org.belvoto.dungeonrpg.stat.ItemStats;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

/**
 * RPG combat layer for weapon damage, shield blocking, elemental effects, and defensive attributes.
 */
public final class RpgCombatEvents {

    /**
     * Each strength point adds 0.1 attack damage, so 25 strength adds 2.5 to both the rolled and
     * the averaged weapon damage.
     */
    private static final double STRENGTH_DAMAGE_PER_POINT = 0.10D;
    private static final double DEFENSE_ARMOR_PER_POINT = 0.10D;
    /**
     * Vitality adds 0.25 max health per point on top of the flat maxHealth stat; for example, 8
     * vitality plus 4 maxHealth gives a 6.0 bonus.
     */
    private static final double VITALITY_HEALTH_PER_POINT = 0.25D;
    private static final double MAX_HEALTH_BONUS = 1_000.0D;
    /**
     * Applied as a total multiplier, so this cap limits equipment to a 50% speed increase however
     * much movement speed the items carry.
     */
    private static final double MAX_MOVEMENT_SPEED_BONUS = 0.50D;
    private static final int FIRE_DURATION_TICKS = 60;
    private static final int FROST_DURATION_TICKS = 60;
    /**
     * Passives are re-added every 20 ticks but last 50, so they never lapse while the item stays
     * equipped and end within 50 ticks after it is removed.
     */
    private static final int UNIQUE_PASSIVE_REFRESH_TICKS = 20;
    private static final int UNIQUE_PASSIVE_DURATION_TICKS = 50;
    private static final Identifier ATTACK_DAMAGE_MODIFIER_ID = id("rpg_attack_damage");
    private static final Identifier ARMOR_MODIFIER_ID = id("rpg_armor");
    private static final Identifier MAX_HEALTH_MODIFIER_ID = id("rpg_max_health");
    private static final Identifier MOVEMENT_SPEED_MODIFIER_ID = id("rpg_movement_speed");
    /**
     * Stats from every listed slot add together, but only the main hand can supply weapon stats.
     */
    private static final EquipmentSlot[] RPG_EQUIPMENT_SLOTS = {
        EquipmentSlot.MAINHAND,
        EquipmentSlot.OFFHAND,
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET
    };

    /**
     * Keyed by player UUID and compared by value; the entity id is part of the record, so an id
     * change under the same UUID forces the modifiers to be reapplied even when the gear totals
     * match.
     */
    private static final Map<UUID, AppliedEquipment> LAST_APPLIED_TOTALS = new HashMap<>();
    /**
     * Set only while the bonus hit in afterDamage runs, so the damage event raised by that hit is
     * ignored instead of triggering another bonus hit.
     */
    private static final ThreadLocal<Boolean> APPLYING_BONUS_DAMAGE = ThreadLocal.withInitial(() -> false);
    /**
     * Counts end-of-tick callbacks and is read only to space out the passive refresh.
     */
    private static long serverTickCounter = 0L;

    private RpgCombatEvents() {
    }

    /**
     * Registers four server handlers; each call adds another set, so it should run once during mod
     * setup.
     */
    public static void initialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            serverTickCounter++;
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                EquipmentTotals totals = readEquipmentTotals(player);
                AppliedEquipment current = new AppliedEquipment(player.getId(), totals);
                AppliedEquipment previous = LAST_APPLIED_TOTALS.put(player.getUUID(), current);
                // On a player's first tick the previous value is null, so the stats are always
                // applied once; afterwards they are reapplied only when the record differs.
                if (!current.equals(previous)) {
                    applyDefensiveStats(player, totals);
                }

                if (serverTickCounter % UNIQUE_PASSIVE_REFRESH_TICKS == 0L) {
                    applyUniquePassiveEffects(player);
                }

                // This runs every tick, not only on change, because the attack callback overwrites
                // the modifier with a roll; for example, a 4 to 10 weapon with 10 strength returns
                // to 7 + 1 = 8.
                double weaponDamage = averageWeaponDamage(totals.weaponStats());
                applyAttackDamage(player, totals, weaponDamage + totals.strength() * STRENGTH_DAMAGE_PER_POINT);
            }

            // Drops entries for players no longer online, so the map stays bounded and a rejoin
            // starts with a fresh apply.
            LAST_APPLIED_TOTALS.keySet().removeIf(uuid -> server.getPlayerList().getPlayer(uuid) == null);
        });

        AttackEntityCallback.EVENT.register((player, level, hand, target, hitResult) -> {
            // Only server-side main-hand swings are handled; everything else is passed to vanilla
            // unchanged.
            if (!(player instanceof ServerPlayer serverPlayer) || hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }

            EquipmentTotals totals = readEquipmentTotals(serverPlayer);
            ItemStats weaponStats = totals.weaponStats();
            // Without a weapon, the attack-damage modifier set on the last tick stays in place.
            if (weaponStats == null) {
                return InteractionResult.PASS;
            }

            ItemStack weaponStack = serverPlayer.getItemBySlot(EquipmentSlot.MAINHAND);
            UniqueItemRegistry.UniqueAbility uniqueAbility = UniqueItemRegistry.readAbility(weaponStack);
            // For example, a roll of 6 with 20 strength gives 8; EXECUTE against a target below
            // 25% health makes it 10.8; a critical hit makes it 21.6; then 3 fire damage is added
            // as a flat amount, for 24.6.
            double physicalDamage = rollWeaponDamage(serverPlayer, weaponStats) + totals.strength() * STRENGTH_DAMAGE_PER_POINT;
            physicalDamage = applyUniqueDamageModifier(target, uniqueAbility, physicalDamage);
            if (serverPlayer.getRandom().nextDouble() < clampChance(weaponStats.criticalChance())) {
                physicalDamage *= 2.0D;
            }

            double elementalDamage = weaponStats.fireDamage() + weaponStats.frostDamage();
            // The attribute is set just before vanilla resolves this attack, and returning PASS
            // lets the attack proceed using the new value.
            applyAttackDamage(serverPlayer, totals, physicalDamage + elementalDamage);
            return InteractionResult.PASS;
        });

        ServerLivingEntityEvents.ALLOW_DAMAGE.register(RpgCombatEvents::allowIncomingDamage);
        ServerLivingEntityEvents.AFTER_DAMAGE.register(RpgCombatEvents::afterDamage);
    }

    /**
     * Returning false cancels the damage; only players hit by damage that has a causing entity and
     * a positive amount are considered.
     */
    private static boolean allowIncomingDamage(LivingEntity entity, DamageSource source, float amount) {
        if (!(entity instanceof ServerPlayer player) || amount <= 0.0F || source.getEntity() == null) {
            return true;
        }

        ItemStats shieldStats = findEquippedShieldStats(player);
        if (shieldStats == null || shieldStats.blockChance() <= 0.0D) {
            return true;
        }

        // With a block chance of 0.3, a draw below 0.3 cancels the hit, so about 30% of hits are
        // blocked; a chance of 1 or more blocks every hit.
        return player.getRandom().nextDouble() >= clampChance(shieldStats.blockChance());
    }

    private static void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked) {
        // Skips the bonus hit this handler itself causes, hits already blocked and hits that dealt
        // nothing.
        if (APPLYING_BONUS_DAMAGE.get() || blocked || damageTaken <= 0.0F) {
            return;
        }
        if (!(entity.level() instanceof ServerLevel level) || !(source.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        // Uses the weapon recorded on the damage source and falls back to the attacker's current
        // main hand when none is recorded.
        ItemStack weaponStack = readWeaponStack(source, attacker);
        ItemStats weaponStats = weaponStack.get(ModDataComponents.ITEM_STATS);
        if (weaponStats == null || !isWeapon(weaponStats)) {
            return;
        }

        UniqueItemRegistry.UniqueAbility uniqueAbility = UniqueItemRegistry.readAbility(weaponStack);
        // Elemental and on-hit effects fire on every qualifying hit, including direct melee hits,
        // before the direct-hit check below.
        applyElementalEffects(entity, attacker, weaponStats);
        applyUniqueOnHitAbility(entity, attacker, uniqueAbility, damageTaken);
        // Direct melee damage was already set through the attack attribute in the attack callback,
        // so adding a bonus hit here would count it twice.
        if (source.getDirectEntity() == attacker) {
            return;
        }

        EquipmentTotals totals = readEquipmentTotals(attacker);
        // This uses the melee formula, but elemental damage is included before the unique modifier
        // and critical doubling, so both scale it here.
        double requestedDamage = rollWeaponDamage(attacker, weaponStats)
            + totals.strength() * STRENGTH_DAMAGE_PER_POINT
            + weaponStats.fireDamage()
            + weaponStats.frostDamage();
        requestedDamage = applyUniqueDamageModifier(entity, uniqueAbility, requestedDamage);

        if (attacker.getRandom().nextDouble() < clampChance(weaponStats.criticalChance())) {
            requestedDamage *= 2.0D;
        }

        // Only the amount above the base damage is added; for example, an arrow with a base of 9
        // and a requested 12 adds 3, while a request at or below the base adds nothing.
        float bonusDamage = (float) Math.max(0.0D, requestedDamage - baseDamageTaken);
        if (bonusDamage <= 0.0F) {
            return;
        }

        // Bypass hurt cooldown for the extra hit, then restore it; the flag stops this handler re-entering.
        int previousInvulnerabilityTime = entity.invulnerableTime;
        try {
            APPLYING_BONUS_DAMAGE.set(true);
            entity.invulnerableTime = 0;
            entity.hurtServer(level, source, bonusDamage);
        } finally {
            // Keeps the larger of the cooldown set by the bonus hit and the original one, so
            // restoring never shortens the target's hurt cooldown.
            entity.invulnerableTime = Math.max(entity.invulnerableTime, previousInvulnerabilityTime);
            APPLYING_BONUS_DAMAGE.set(false);
        }
    }

    private static void applyElementalEffects(LivingEntity target, ServerPlayer attacker, ItemStats weaponStats) {
        if (weaponStats.fireDamage() > 0) {
            target.igniteForTicks(FIRE_DURATION_TICKS);
        }
        if (weaponStats.frostDamage() > 0) {
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, FROST_DURATION_TICKS, 0), attacker);
        }
    }

    /**
     * Non-living targets are unchanged; CRUSHING_BLOW on a target at 60% health or more adds 8% of
     * its max health, capped at 10, so a max of 40 adds 3.2 and a max of 200 adds 10.
     */
    private static double applyUniqueDamageModifier(
        Entity target,
        UniqueItemRegistry.UniqueAbility ability,
        double damage
    ) {
        if (!(target instanceof LivingEntity livingTarget)) {
            return damage;
        }

        return switch (ability) {
            case EXECUTE -> livingTarget.getHealth() <= livingTarget.getMaxHealth() * 0.25F ? damage * 1.35D : damage;
            case CRUSHING_BLOW -> livingTarget.getHealth() >= livingTarget.getMaxHealth() * 0.60F
                ? damage + Math.min(10.0D, livingTarget.getMaxHealth() * 0.08D)
                : damage;
            default -> damage;
        };
    }

    /**
     * Most abilities roll the attacker's random for a chance to proceed; LIFESTEAL always heals
     * 12% of the damage taken with a 0.5 floor, so 10 damage heals 1.2 and 2 damage heals 0.5.
     */
    private static void applyUniqueOnHitAbility(
        LivingEntity target,
        ServerPlayer attacker,
        UniqueItemRegistry.UniqueAbility ability,
        float damageTaken
    ) {
        switch (ability) {
            case ROOT -> {
                if (attacker.getRandom().nextFloat() < 0.20F) {
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), attacker);
                }
            }
            case KNOCKBACK -> {
                if (attacker.getRandom().nextFloat() < 0.20F) {
                    double deltaX = target.getX() - attacker.getX();
                    double deltaZ = target.getZ() - attacker.getZ();
                    // The 0.001 floor avoids division by zero when both entities share the same x
                    // and z, giving a horizontal push of length 1.15 away from the attacker plus
                    // 0.30 upward.
                    double length = Math.max(0.001D, Math.sqrt(deltaX * deltaX + deltaZ * deltaZ));
                    target.push((deltaX / length) * 1.15D, 0.30D, (deltaZ / length) * 1.15D);
                }
            }
            case FLAME_BURST -> {
                if (attacker.getRandom().nextFloat() < 0.25F) {
                    target.igniteForTicks(120);
                }
            }
            case BATTLE_FURY -> {
                if (attacker.getRandom().nextFloat() < 0.18F) {
                    attacker.addEffect(new MobEffectInstance(MobEffects.STRENGTH, 80, 0), attacker);
                }
            }
            case LIFESTEAL -> attacker.heal(Math.max(0.5F, damageTaken * 0.12F));
            case DEEP_FREEZE -> {
                if (attacker.getRandom().nextFloat() < 0.25F) {
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2), attacker);
                }
            }
            case LEVITATE -> {
                if (attacker.getRandom().nextFloat() < 0.18F) {
                    target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 30, 0), attacker);
                }
            }
            case TIDAL_WEAKNESS -> {
                if (attacker.getRandom().nextFloat() < 0.25F) {
                    target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 0), attacker);
                    target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 0), attacker);
                }
            }
            default -> {
            }
        }
    }

    private static void applyUniquePassiveEffects(ServerPlayer player) {
        for (EquipmentSlot slot : RPG_EQUIPMENT_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            UniqueItemRegistry.UniqueAbility ability = UniqueItemRegistry.readAbility(stack);
            switch (ability) {
                case NIGHT_VISION -> addPassiveEffect(player, MobEffects.NIGHT_VISION);
                case REGENERATION -> addPassiveEffect(player, MobEffects.REGENERATION);
                case FIRE_RESISTANCE -> addPassiveEffect(player, MobEffects.FIRE_RESISTANCE);
                case JUMP_BOOST -> addPassiveEffect(player, MobEffects.JUMP_BOOST);
                case HASTE -> addPassiveEffect(player, MobEffects.HASTE);
                case RESISTANCE -> addPassiveEffect(player, MobEffects.RESISTANCE);
                case STRENGTH -> addPassiveEffect(player, MobEffects.STRENGTH);
                case WATER_BREATHING -> addPassiveEffect(player, MobEffects.WATER_BREATHING);
                case SLOW_FALLING -> addPassiveEffect(player, MobEffects.SLOW_FALLING);
                case LUCK -> addPassiveEffect(player, MobEffects.LUCK);
                case SPEED -> addPassiveEffect(player, MobEffects.SPEED);
                default -> {
                }
            }
        }
    }

    private static void addPassiveEffect(ServerPlayer player, Holder<MobEffect> effect) {
        // The effect is marked ambient and has no particles, but its icon is still shown.
        player.addEffect(new MobEffectInstance(effect, UNIQUE_PASSIVE_DURATION_TICKS, 0, true, false, true));
    }

    /**
     * Health and speed bonuses are clamped to zero or more and to their caps; armor is the defense
     * total times 0.1 without a cap.
     */
    private static void applyDefensiveStats(ServerPlayer player, EquipmentTotals totals) {
        double armorBonus = totals.defense() * DEFENSE_ARMOR_PER_POINT;
        double healthBonus = totals.maxHealth() + totals.vitality() * VITALITY_HEALTH_PER_POINT;
        double movementSpeedBonus = Math.min(MAX_MOVEMENT_SPEED_BONUS, Math.max(0.0D, totals.movementSpeed()));

        setTransientModifier(player, Attributes.ARMOR, ARMOR_MODIFIER_ID, armorBonus, AttributeModifier.Operation.ADD_VALUE);
        setTransientModifier(player, Attributes.MAX_HEALTH, MAX_HEALTH_MODIFIER_ID, Math.min(MAX_HEALTH_BONUS, Math.max(0.0D, healthBonus)), AttributeModifier.Operation.ADD_VALUE);
        setTransientModifier(player, Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED_MODIFIER_ID, movementSpeedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        // Lowering max health does not lower current health here, so it is clamped so the player
        // never holds more health than the new maximum.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Removing the modifier first makes getValue return the value without this file's modifier;
     * the difference is then added back so the final value equals the target, for example base 1
     * and target 8 gives +7.
     */
    private static void applyAttackDamage(ServerPlayer player, EquipmentTotals totals, double requestedWeaponDamage) {
        AttributeInstance attackDamage = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attackDamage == null) {
            return;
        }

        attackDamage.removeModifier(ATTACK_DAMAGE_MODIFIER_ID);
        double vanillaDamage = attackDamage.getValue();
        double targetDamage = totals.weaponStats() == null
            ? vanillaDamage + totals.strength() * STRENGTH_DAMAGE_PER_POINT
            : Math.max(1.0D, requestedWeaponDamage);

        double modifierAmount = targetDamage - vanillaDamage;
        // The modifier is already removed at this point, so a near-zero difference leaves the
        // attribute at its unmodified value.
        if (Math.abs(modifierAmount) < 0.0001D) {
            return;
        }

        attackDamage.addOrUpdateTransientModifier(new AttributeModifier(
            ATTACK_DAMAGE_MODIFIER_ID,
            modifierAmount,
            AttributeModifier.Operation.ADD_VALUE
        ));
    }

    /**
     * A near-zero amount removes the modifier, so unequipping the items clears the bonus instead
     * of leaving a stale one.
     */
    private static void setTransientModifier(
        ServerPlayer player,
        Holder<Attribute> attribute,
        Identifier modifierId,
        double amount,
        AttributeModifier.Operation operation
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        if (Math.abs(amount) < 0.0001D) {
            instance.removeModifier(modifierId);
            return;
        }

        instance.addOrUpdateTransientModifier(new AttributeModifier(modifierId, amount, operation));
    }

    /**
     * Negative stat values on an item count as zero, so one item cannot reduce totals that other
     * items provide.
     */
    private static EquipmentTotals readEquipmentTotals(ServerPlayer player) {
        int strength = 0;
        int vitality = 0;
        int maxHealth = 0;
        int defense = 0;
        double movementSpeed = 0.0D;
        ItemStats weaponStats = null;

        for (EquipmentSlot slot : RPG_EQUIPMENT_SLOTS) {
            ItemStack stack = player.getItemBySlot(slot);
            ItemStats stats = stack.get(ModDataComponents.ITEM_STATS);
            if (stats == null) {
                continue;
            }

            strength += Math.max(0, stats.strength());
            vitality += Math.max(0, stats.vitality());
            maxHealth += Math.max(0, stats.maxHealth());
            defense += Math.max(0, stats.defense());
            movementSpeed += Math.max(0.0D, stats.movementSpeed());

            if (slot == EquipmentSlot.MAINHAND && isWeapon(stats)) {
                weaponStats = stats;
            }
        }

        return new EquipmentTotals(strength, vitality, maxHealth, defense, movementSpeed, weaponStats);
    }

    /**
     * The off hand is checked before the main hand, so the off-hand shield's stats win when both
     * hands carry one.
     */
    private static ItemStats findEquippedShieldStats(ServerPlayer player) {
        ItemStats offhand = player.getItemBySlot(EquipmentSlot.OFFHAND).get(ModDataComponents.ITEM_STATS);
        if (offhand != null && isShield(offhand)) {
            return offhand;
        }

        ItemStats mainhand = player.getItemBySlot(EquipmentSlot.MAINHAND).get(ModDataComponents.ITEM_STATS);
        return mainhand != null && isShield(mainhand) ? mainhand : null;
    }

    private static ItemStack readWeaponStack(DamageSource source, ServerPlayer attacker) {
        ItemStack weapon = source.getWeaponItem();
        if (weapon == null || weapon.isEmpty()) {
            weapon = attacker.getItemBySlot(EquipmentSlot.MAINHAND);
        }

        return weapon;
    }

    /**
     * The range is inclusive and the minimum is at least 1; bounds of 3 and 7 give range 5 and
     * results from 3 to 7, while bounds of 0 and 0 always give 1.
     */
    private static double rollWeaponDamage(ServerPlayer player, ItemStats stats) {
        int minimum = Math.max(1, stats.minimumDamage());
        int maximum = Math.max(minimum, stats.maximumDamage());
        int range = maximum - minimum + 1;
        return minimum + player.getRandom().nextInt(range);
    }

    /**
     * Uses the same clamped bounds as the roll, so 4 and 9 average to 6.5 and a missing weapon
     * contributes 0.
     */
    private static double averageWeaponDamage(ItemStats stats) {
        if (stats == null) {
            return 0.0D;
        }

        int minimum = Math.max(1, stats.minimumDamage());
        int maximum = Math.max(minimum, stats.maximumDamage());
        return (minimum + maximum) / 2.0D;
    }

    /**
     * An exact, case-sensitive match against the item type string.
     */
    private static boolean isWeapon(ItemStats stats) {
        return "weapon".equals(stats.itemType());
    }

    private static boolean isShield(ItemStats stats) {
        return "shield".equals(stats.itemType());
    }

    private static double clampChance(double chance) {
        return Math.max(0.0D, Math.min(1.0D, chance));
    }

    /**
     * Fixed ids let addOrUpdateTransientModifier replace the previous modifier instead of stacking
     * a new one each tick.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("dungeonrpg", path);
    }

    /**
     * Record equality compares the entity id and every total, including the weapon's ItemStats.
     */
    private record AppliedEquipment(int entityId, EquipmentTotals totals) {
    }

    private record EquipmentTotals(
        int strength,
        int vitality,
        int maxHealth,
        int defense,
        double movementSpeed,
        ItemStats weaponStats
    ) {
    }
}
