/*
 * Keeps the list of dungeon instances and the next instance id in the overworld's saved data, so
 * they persist across server restarts. Records are encoded with a codec in which the warden fields
 * and game times are optional with defaults. The data is written only after a mutating call marks
 * it dirty. Instances are keyed by instanceId, and upsert replaces any record with the same id.
 */
package org.belvoto.dungeonrpg.dungeon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DungeonSavedData extends SavedData {
	/**
	 * Optional fields fall back to their defaults, so records lacking them still decode.
	 */
	private static final Codec<SavedDungeonInstance> INSTANCE_CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.fieldOf("instance_id").forGetter(SavedDungeonInstance::instanceId),
		Codec.STRING.fieldOf("owner_uuid").forGetter(SavedDungeonInstance::ownerUuid),
		Codec.STRING.fieldOf("dungeon_name").forGetter(SavedDungeonInstance::dungeonName),
		Codec.STRING.fieldOf("state").forGetter(SavedDungeonInstance::state),
		BlockPos.CODEC.fieldOf("entrance_portal_base").forGetter(SavedDungeonInstance::entrancePortalBase),
		BlockPos.CODEC.fieldOf("return_position").forGetter(SavedDungeonInstance::returnPosition),
		BlockPos.CODEC.fieldOf("dungeon_origin").forGetter(SavedDungeonInstance::dungeonOrigin),
		BlockPos.CODEC.fieldOf("dungeon_entry").forGetter(SavedDungeonInstance::dungeonEntry),
		BlockPos.CODEC.fieldOf("dungeon_exit_portal_base").forGetter(SavedDungeonInstance::dungeonExitPortalBase),
		BlockPos.CODEC.fieldOf("boss_arena_center").forGetter(SavedDungeonInstance::bossArenaCenter),
		BlockPos.CODEC.fieldOf("boss_spawn_position").forGetter(SavedDungeonInstance::bossSpawnPosition),
		Codec.INT.fieldOf("boss_monster_level").forGetter(SavedDungeonInstance::bossMonsterLevel),
		Codec.BOOL.optionalFieldOf("warden_encounter", false).forGetter(SavedDungeonInstance::wardenEncounter),
		Codec.STRING.optionalFieldOf("warden_uuid", "").forGetter(SavedDungeonInstance::wardenUuid),
		Codec.LONG.optionalFieldOf("created_game_time", 0L).forGetter(SavedDungeonInstance::createdGameTime),
		Codec.LONG.optionalFieldOf("last_player_inside_game_time", 0L).forGetter(SavedDungeonInstance::lastPlayerInsideGameTime)
	).apply(instance, SavedDungeonInstance::new));
	private static final Codec<DungeonSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		Codec.INT.optionalFieldOf("next_instance_id", 1).forGetter(data -> data.nextInstanceId),
		INSTANCE_CODEC.listOf().optionalFieldOf("instances", List.of()).forGetter(data -> List.copyOf(data.instances))
	).apply(instance, DungeonSavedData::new));
	/**
	 * Registered under dungeonrpg:dungeon_instances; the no-argument constructor supplies the
	 * empty state when nothing is stored yet.
	 */
	private static final SavedDataType<DungeonSavedData> TYPE = new SavedDataType<>(
		Identifier.fromNamespaceAndPath("dungeonrpg", "dungeon_instances"),
		DungeonSavedData::new,
		CODEC,
		null
	);

	private int nextInstanceId;
	private final List<SavedDungeonInstance> instances;

	public DungeonSavedData() {
		this(1, List.of());
	}

	private DungeonSavedData(int nextInstanceId, List<SavedDungeonInstance> instances) {
		// Stored ids below 1 are raised to 1. The list is copied into an ArrayList because the
		// default passed in is the immutable List.of().
		this.nextInstanceId = Math.max(1, nextInstanceId);
		this.instances = new ArrayList<>(instances);
	}

	public static DungeonSavedData get(MinecraftServer server) {
		ServerLevel overworld = server.getLevel(ServerLevel.OVERWORLD);
		// Without a loaded overworld, a fresh, detached instance is returned, and changes made to
		// it are not saved.
		return overworld == null ? new DungeonSavedData() : overworld.getDataStorage().computeIfAbsent(TYPE);
	}

	/**
	 * Returns the current counter and then increments it, e.g. 1 on a new save, then 2. Marking
	 * dirty persists the advance, so ids are not handed out again after a reload.
	 */
	public int allocateInstanceId() {
		int allocated = this.nextInstanceId++;
		this.setDirty();
		return allocated;
	}

	public List<SavedDungeonInstance> instances() {
		return List.copyOf(this.instances);
	}

	public void upsert(SavedDungeonInstance savedInstance) {
		// Any record with the same id is removed first, so this id ends up with just the new
		// record, which goes to the end of the list.
		this.instances.removeIf(instance -> instance.instanceId() == savedInstance.instanceId());
		this.instances.add(savedInstance);
		this.setDirty();
	}

	/**
	 * Marks dirty only when a record was actually removed; unknown ids are ignored.
	 */
	public void remove(int instanceId) {
		if (this.instances.removeIf(instance -> instance.instanceId() == instanceId)) {
			this.setDirty();
		}
	}

	/**
	 * Flat snapshot of one instance; the owner, state and warden ids are held as strings.
	 */
	public record SavedDungeonInstance(
		int instanceId,
		String ownerUuid,
		String dungeonName,
		String state,
		BlockPos entrancePortalBase,
		BlockPos returnPosition,
		BlockPos dungeonOrigin,
		BlockPos dungeonEntry,
		BlockPos dungeonExitPortalBase,
		BlockPos bossArenaCenter,
		BlockPos bossSpawnPosition,
		int bossMonsterLevel,
		boolean wardenEncounter,
		String wardenUuid,
		long createdGameTime,
		long lastPlayerInsideGameTime
	) {
	}
}
