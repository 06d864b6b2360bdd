/*
 * Keeps a server-wide table of summoned helper mobs, keyed by each mob's UUID, and drives their
 * following and fighting every server tick. summon prunes dead entries, re-adopts tagged mobs near
 * the owner, evicts the oldest one at the cap, then builds a scaled, equipped mob through
 * createCompanion. At the end of each tick, tick drops gone mobs, idles those whose owner is
 * offline or dead, and rebuilds those left in another dimension. All others go to driveCompanion,
 * which teleports, follows, picks a target through chooseTarget and strikes on a cooldown. Owner
 * and type are also written as entity tags, so tracking can be rebuilt after the table is cleared
 * on server stop.
 */
package org.belvoto.dungeonrpg.friend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.belvoto.dungeonrpg.Dungeonrpg;
import org.belvoto.dungeonrpg.monster.DemoMonsterSpawner;

public final class CompanionManager {
	/**
	 * Any mob carrying this tag counts as a companion for isCompanion, the death hook and target
	 * filtering, whether or not it is in the table.
	 */
	public static final String FRIEND_TAG = "dungeonrpg.friend";
	/**
	 * The owner's UUID string is appended to this prefix, and readOwnerUuid parses it back.
	 */
	private static final String OWNER_TAG_PREFIX = "dungeonrpg.friend.owner.";
	/**
	 * Holds the lowercased enum constant name, for example "dungeonrpg.friend.type.timber_wolf",
	 * which readCompanionType uppercases back to TIMBER_WOLF.
	 */
	private static final String TYPE_TAG_PREFIX = "dungeonrpg.friend.type.";
	private static final int MAX_COMPANIONS_PER_PLAYER = 3;
	/**
	 * Item cooldown applied to the catalyst after a successful summon; twenty ticks is one second
	 * at the normal tick rate.
	 */
	private static final int SUMMON_COOLDOWN_TICKS = 20;
	/**
	 * Gap, in counted server ticks, between two strikes by the same companion, stored as
	 * nextAttackTick.
	 */
	private static final int ATTACK_COOLDOWN_TICKS = 14;
	/**
	 * tick re-scans around every online player whenever the counter is a multiple of this, so at
	 * ticks 40, 80 and so on.
	 */
	private static final int RECOVERY_INTERVAL_TICKS = 40;
	/**
	 * Used squared (484) for the owner-linked targets, and as the half-size of the search box for
	 * nearby enemies.
	 */
	private static final double TARGET_RANGE = 22.0;
	private static final double FOLLOW_START_DISTANCE = 5.0;
	/**
	 * Compared squared: beyond 576 squared blocks, that is 24 blocks, the companion is teleported
	 * next to its owner.
	 */
	private static final double TELEPORT_DISTANCE = 24.0;
	/**
	 * Already squared, so a strike needs the target within about 2.83 blocks.
	 */
	private static final double ATTACK_DISTANCE_SQUARED = 8.0;

	/**
	 * A plain HashMap with no locking, read and changed by tick, summon and the event callbacks.
	 */
	private static final Map<UUID, TrackedCompanion> COMPANIONS = new HashMap<>();

	/**
	 * Counts END_SERVER_TICK calls since start or the last stop, and is the clock for
	 * createdAtTick and nextAttackTick.
	 */
	private static long serverTicks;
	private static boolean initialized;

	private CompanionManager() {
	}

	/**
	 * Registers the event hooks; the flag turns later calls into no-ops, so handlers are never
	 * registered twice.
	 */
	public static void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		ServerTickEvents.END_SERVER_TICK.register(CompanionManager::tick);
		ServerLivingEntityEvents.ALLOW_DAMAGE.register(CompanionManager::allowFriendlyDamage);
		// Companions vanish instead of dying, so they leave no drops behind
		ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
			// Non-companions die normally. For companions, returning false cancels the death after
			// the entity has been discarded.
			if (!isCompanion(entity)) {
				return true;
			}
			entity.discard();
			return false;
		});
		// Clearing the table and the counter is safe because tags on saved mobs let
		// recoverNearbyCompanions re-adopt them later.
		ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
			COMPANIONS.clear();
			serverTicks = 0L;
		});
	}

	/**
	 * Returns FAIL when the held catalyst is on cooldown or the mob cannot be created or added.
	 * The item is consumed and put on cooldown only after the level accepts the new entity.
	 */
	public static InteractionResult summon(ServerLevel level, ServerPlayer owner, InteractionHand hand, CompanionType type) {
		ItemStack catalyst = owner.getItemInHand(hand);
		if (owner.getCooldowns().isOnCooldown(catalyst)) {
			return InteractionResult.FAIL;
		}

		// Pruning before counting keeps dead entries from using a slot. Recovery first makes
		// persisted nearby companions count toward the cap.
		removeMissingCompanions();
		recoverNearbyCompanions(owner);
		List<TrackedCompanion> owned = companionsOwnedBy(owner.getUUID());
		// With three owned, the one with the smallest createdAtTick is discarded. A mob re-adopted
		// by recovery gets the current tick as its creation tick, so it ranks as newest.
		if (owned.size() >= MAX_COMPANIONS_PER_PLAYER) {
			TrackedCompanion oldest = owned.stream()
				.min(Comparator.comparingLong(TrackedCompanion::createdAtTick))
				.orElse(null);
			if (oldest != null) {
				oldest.mob().discard();
				COMPANIONS.remove(oldest.mob().getUUID());
				owner.sendOverlayMessage(Component.literal("Your oldest Friend returned to make room.").withStyle(ChatFormatting.GRAY));
			}
		}

		Mob companion = createCompanion(level, owner, type);
		if (companion != null && level.addFreshEntity(companion)) {
			COMPANIONS.put(companion.getUUID(), new TrackedCompanion(owner.getUUID(), type, companion, serverTicks, 0L));
			owner.getCooldowns().addCooldown(catalyst, SUMMON_COOLDOWN_TICKS);
			catalyst.consume(1, owner);
			// Counted after the put, so a first summon reads "(1/3)".
			owner.sendOverlayMessage(Component.literal(type.displayName() + " joined your party! (" + companionsOwnedBy(owner.getUUID()).size() + "/" + MAX_COMPANIONS_PER_PLAYER + ")")
				.withStyle(type.nameColor()));
			return InteractionResult.SUCCESS_SERVER;
		}

		owner.sendOverlayMessage(Component.literal("There is not enough room to summon that Friend.").withStyle(ChatFormatting.RED));
		return InteractionResult.FAIL;
	}

	/**
	 * Looks the type up by path in the minecraft namespace and returns null if the registry yields
	 * nothing or the created entity is not a Mob.
	 */
	private static Mob createCompanion(ServerLevel level, ServerPlayer owner, CompanionType type) {
		Identifier id = Identifier.fromNamespaceAndPath("minecraft", type.entityId());
		EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(id);
		if (entityType == null) {
			Dungeonrpg.LOGGER.warn("Cannot summon unknown companion entity type {}", id);
			return null;
		}

		Entity created = entityType.create(level, EntitySpawnReason.MOB_SUMMONED);
		if (!(created instanceof Mob companion)) {
			return null;
		}

		// Spawns two blocks ahead in the owner's facing direction, centred on that block, at the
		// owner's exact height.
		BlockPos forward = owner.blockPosition().relative(owner.getDirection(), 2);
		companion.setPos(forward.getX() + 0.5, owner.getY(), forward.getZ() + 0.5);

		// Level 0 counts as 1. For a level 10 Timber Wolf: health 24 + 22.5 = 46.5, damage 4.5 +
		// 1.6 = 6.1, armor 1 + 0.8 = 1.8. The armor bonus reaches its cap of 12 at level 150.
		int friendLevel = Math.max(1, owner.experienceLevel);
		double health = type.baseHealth() + friendLevel * 2.25;
		double damage = type.baseDamage() + friendLevel * 0.16;
		double armor = type.baseArmor() + Math.min(12.0, friendLevel * 0.08);

		setAttribute(companion, Attributes.MAX_HEALTH, health);
		setAttribute(companion, Attributes.ATTACK_DAMAGE, damage);
		setAttribute(companion, Attributes.ARMOR, armor);
		multiplyAttribute(companion, Attributes.MOVEMENT_SPEED, type.movementSpeedMultiplier());
		setAttribute(companion, Attributes.FOLLOW_RANGE, 30.0);
		// Set after MAX_HEALTH is raised, so the mob starts at full scaled health.
		companion.setHealth((float) health);

		companion.setCustomName(Component.literal(owner.getName().getString() + "'s " + type.displayName() + " [Lv " + friendLevel + "]")
			.withStyle(type.nameColor()));
		companion.setCustomNameVisible(true);
		// Persistence keeps the mob from despawning. removeFreeWill strips its own AI goals, so
		// movement and attacks come from driveCompanion.
		companion.setPersistenceRequired();
		companion.setCanPickUpLoot(false);
		companion.removeFreeWill();
		// These three tags are what recovery, damage rules and targeting read; the table alone
		// does not survive a restart.
		companion.addTag(FRIEND_TAG);
		companion.addTag(OWNER_TAG_PREFIX + owner.getUUID());
		companion.addTag(TYPE_TAG_PREFIX + type.name().toLowerCase());

		equip(companion, EquipmentSlot.MAINHAND, type.mainHandItem());
		equip(companion, EquipmentSlot.HEAD, type.headItem());
		equip(companion, EquipmentSlot.CHEST, type.chestItem());

		return companion;
	}

	/**
	 * A null item leaves the slot empty. A zero drop chance keeps the gear from dropping.
	 */
	private static void equip(Mob companion, EquipmentSlot slot, Item item) {
		if (item == null) {
			return;
		}
		companion.setItemSlot(slot, new ItemStack(item));
		companion.setDropChance(slot, 0.0F);
	}

	private static void tick(MinecraftServer server) {
		serverTicks++;
		if (serverTicks % RECOVERY_INTERVAL_TICKS == 0L) {
			for (ServerPlayer player : server.getPlayerList().getPlayers()) {
				recoverNearbyCompanions(player);
			}
		}

		// The iterator lets entries be removed mid-loop. Replacements are collected and added
		// after the loop, because putting into the HashMap during iteration would throw
		// ConcurrentModificationException.
		Iterator<Map.Entry<UUID, TrackedCompanion>> iterator = COMPANIONS.entrySet().iterator();
		List<TrackedCompanion> dimensionReplacements = new ArrayList<>();
		while (iterator.hasNext()) {
			Map.Entry<UUID, TrackedCompanion> entry = iterator.next();
			TrackedCompanion tracked = entry.getValue();
			Mob companion = tracked.mob();
			if (!companion.isAlive() || companion.isRemoved()) {
				iterator.remove();
				continue;
			}

			ServerPlayer owner = server.getPlayerList().getPlayer(tracked.ownerUuid());
			// The entry is kept while the owner is away, so the mob resumes following when the
			// owner returns.
			if (owner == null || !owner.isAlive()) {
				companion.setTarget(null);
				companion.getNavigation().stop();
				continue;
			}

			// The old mob is discarded and a fresh one built in the owner's level at current owner
			// stats and full health. createdAtTick and nextAttackTick are carried over, so
			// eviction order and the strike cooldown persist.
			if (companion.level() != owner.level()) {
				companion.discard();
				iterator.remove();
				Mob replacement = createCompanion(owner.level(), owner, tracked.type());
				if (replacement != null && owner.level().addFreshEntity(replacement)) {
					dimensionReplacements.add(new TrackedCompanion(tracked.ownerUuid(), tracked.type(), replacement, tracked.createdAtTick(), tracked.nextAttackTick()));
				}
				continue;
			}

			// Passing the entry lets driveCompanion store the new attack tick through setValue,
			// which is allowed during iteration.
			driveCompanion(owner.level(), owner, companion, entry);
		}
		for (TrackedCompanion replacement : dimensionReplacements) {
			COMPANIONS.put(replacement.mob().getUUID(), replacement);
		}
	}

	private static void driveCompanion(ServerLevel level, ServerPlayer owner, Mob companion, Map.Entry<UUID, TrackedCompanion> entry) {
		double ownerDistance = companion.distanceToSqr(owner);
		// The teleport lands one block off on X and Z, and zeroed velocity keeps leftover motion
		// from carrying the mob away.
		if (ownerDistance > TELEPORT_DISTANCE * TELEPORT_DISTANCE) {
			companion.teleportTo(owner.getX() + 1.0, owner.getY(), owner.getZ() + 1.0);
			companion.setDeltaMovement(0.0, 0.0, 0.0);
		}

		LivingEntity target = chooseTarget(level, owner, companion);
		companion.setTarget(target);
		if (target == null) {
			// Distance is measured again because the teleport above may have moved the mob.
			if (companion.distanceToSqr(owner) > FOLLOW_START_DISTANCE * FOLLOW_START_DISTANCE) {
				companion.getNavigation().moveTo(owner, 1.15);
			} else {
				companion.getNavigation().stop();
			}
			return;
		}

		// Pathing is reissued every tick toward the current target; a strike follows only once the
		// mob is within range.
		companion.getNavigation().moveTo(target, 1.20);
		if (companion.distanceToSqr(target) > ATTACK_DISTANCE_SQUARED) {
			return;
		}

		TrackedCompanion tracked = entry.getValue();
		// For example, a strike at tick 100 sets the next allowed tick to 114.
		if (serverTicks < tracked.nextAttackTick()) {
			return;
		}

		companion.swing(InteractionHand.MAIN_HAND);
		// Damage uses the same formula as the ATTACK_DAMAGE attribute set at creation, but with
		// the owner's current level.
		float attackDamage = (float) (tracked.type().baseDamage() + Math.max(1, owner.experienceLevel) * 0.16);
		target.hurtServer(level, level.damageSources().mobAttack(companion), attackDamage);
		entry.setValue(tracked.withNextAttackTick(serverTicks + ATTACK_COOLDOWN_TICKS));
	}

	/**
	 * Priority order: the mob the owner last hurt, then the mob that last hurt the owner, each
	 * only if valid and within range; otherwise the nearest valid mob in the box, or null.
	 */
	private static LivingEntity chooseTarget(ServerLevel level, ServerPlayer owner, Mob companion) {
		LivingEntity ownerTarget = owner.getLastHurtMob();
		if (isValidTarget(ownerTarget, owner, companion) && companion.distanceToSqr(ownerTarget) <= TARGET_RANGE * TARGET_RANGE) {
			return ownerTarget;
		}

		LivingEntity ownerAttacker = owner.getLastHurtByMob();
		if (isValidTarget(ownerAttacker, owner, companion) && companion.distanceToSqr(ownerAttacker) <= TARGET_RANGE * TARGET_RANGE) {
			return ownerAttacker;
		}

		// The box is a cube inflated 22 blocks on each side, so corner mobs can be somewhat
		// farther than 22 blocks; the nearest wins.
		List<Mob> nearbyEnemies = level.getEntitiesOfClass(
			Mob.class,
			companion.getBoundingBox().inflate(TARGET_RANGE),
			mob -> isValidTarget(mob, owner, companion)
		);
		return nearbyEnemies.stream()
			.min(Comparator.comparingDouble(companion::distanceToSqr))
			.orElse(null);
	}

	/**
	 * Rejects null, dead, the owner, the mob itself and any companion, including other players'
	 * companions. Accepts hostiles implementing Enemy and monsters DemoMonsterSpawner recognises.
	 */
	private static boolean isValidTarget(LivingEntity candidate, ServerPlayer owner, Mob companion) {
		if (candidate == null || !candidate.isAlive() || candidate == owner || candidate == companion || isCompanion(candidate)) {
			return false;
		}
		return candidate instanceof Enemy || DemoMonsterSpawner.isRpgMonster(candidate);
	}

	/**
	 * Returning false cancels the damage. Blocked cases: an owner hitting its own companion,
	 * companions of the same owner hitting each other, and a companion hitting its owner. Damage
	 * with no attacking entity always passes.
	 */
	private static boolean allowFriendlyDamage(LivingEntity entity, DamageSource source, float amount) {
		Entity attacker = source.getEntity();
		if (attacker == null) {
			return true;
		}

		UUID entityOwner = readOwnerUuid(entity);
		UUID attackerOwner = readOwnerUuid(attacker);
		if (entityOwner != null && (attacker.getUUID().equals(entityOwner) || entityOwner.equals(attackerOwner))) {
			return false;
		}
		if (entity instanceof ServerPlayer player && attackerOwner != null && player.getUUID().equals(attackerOwner)) {
			return false;
		}
		return true;
	}

	/**
	 * Scans a box inflated 128 blocks around the player for tagged mobs whose owner tag matches
	 * and whose type tag parses. putIfAbsent keeps existing entries with their creation tick and
	 * strike cooldown, while removeFreeWill is applied to every match.
	 */
	private static void recoverNearbyCompanions(ServerPlayer owner) {
		List<Mob> nearby = owner.level().getEntitiesOfClass(
			Mob.class,
			owner.getBoundingBox().inflate(128.0),
			CompanionManager::isCompanion
		);
		for (Mob mob : nearby) {
			UUID ownerUuid = readOwnerUuid(mob);
			CompanionType type = readCompanionType(mob);
			if (owner.getUUID().equals(ownerUuid) && type != null) {
				mob.removeFreeWill();
				COMPANIONS.putIfAbsent(mob.getUUID(), new TrackedCompanion(ownerUuid, type, mob, serverTicks, 0L));
			}
		}
	}

	private static boolean isCompanion(Entity entity) {
		return entity.entityTags().contains(FRIEND_TAG);
	}

	/**
	 * Only the first owner tag is read; if it does not parse, null is returned without checking
	 * any later tag.
	 */
	private static UUID readOwnerUuid(Entity entity) {
		for (String tag : entity.entityTags()) {
			if (!tag.startsWith(OWNER_TAG_PREFIX)) {
				continue;
			}
			try {
				return UUID.fromString(tag.substring(OWNER_TAG_PREFIX.length()));
			} catch (IllegalArgumentException ignored) {
				return null;
			}
		}
		return null;
	}

	/**
	 * As with the owner tag, only the first type tag counts, and an unknown name yields null, so
	 * the mob is skipped by recovery.
	 */
	private static CompanionType readCompanionType(Entity entity) {
		for (String tag : entity.entityTags()) {
			if (!tag.startsWith(TYPE_TAG_PREFIX)) {
				continue;
			}
			try {
				return CompanionType.valueOf(tag.substring(TYPE_TAG_PREFIX.length()).toUpperCase());
			} catch (IllegalArgumentException ignored) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Filters on liveness but not isRemoved, so callers prune with removeMissingCompanions first
	 * when the count matters.
	 */
	private static List<TrackedCompanion> companionsOwnedBy(UUID ownerUuid) {
		return COMPANIONS.values().stream()
			.filter(companion -> companion.ownerUuid().equals(ownerUuid))
			.filter(companion -> companion.mob().isAlive())
			.toList();
	}

	private static void removeMissingCompanions() {
		COMPANIONS.entrySet().removeIf(entry -> !entry.getValue().mob().isAlive() || entry.getValue().mob().isRemoved());
	}

	private static void setAttribute(LivingEntity entity, Holder<Attribute> attribute, double value) {
		AttributeInstance instance = entity.getAttribute(attribute);
		if (instance != null) {
			instance.setBaseValue(value);
		}
	}

	/**
	 * Scales the type's own base value; for example a base of 0.25 times 1.18 gives 0.295.
	 */
	private static void multiplyAttribute(LivingEntity entity, Holder<Attribute> attribute, double multiplier) {
		AttributeInstance instance = entity.getAttribute(attribute);
		if (instance != null) {
			instance.setBaseValue(instance.getBaseValue() * multiplier);
		}
	}

	/**
	 * Immutable, so a strike stores a copy from withNextAttackTick back into the map entry.
	 */
	private record TrackedCompanion(UUID ownerUuid, CompanionType type, Mob mob, long createdAtTick, long nextAttackTick) {
		TrackedCompanion withNextAttackTick(long value) {
			return new TrackedCompanion(ownerUuid, type, mob, createdAtTick, value);
		}
	}
}
