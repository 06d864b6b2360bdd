// Stand-in for Minecraft's Level: a flat world (stone below y 64, air above) of blocks in a map, block entities, entities, game time and a seeded random.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final int GROUND_TOP = 63;

    private final boolean clientSide;
    private final RandomSource random;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;

    protected Level(boolean clientSide, long seed) {
        this.clientSide = clientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public MinecraftServer getServer() {
        // Returns null here; the game's server-side level returns its running server.
        return null;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Host side: the game time a reopened world goes on from. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public BlockState getBlockState(BlockPos position) {
        BlockState placed = blocks.get(position);
        if (placed != null) {
            return placed;
        }
        return (position.getY() <= GROUND_TOP ? Blocks.STONE : Blocks.AIR).defaultBlockState();
    }

    /** Places a block; a chest gets a fresh 27-slot block entity. */
    public boolean setBlockAndUpdate(BlockPos position, BlockState state) {
        // Always returns true with no neighbour updates, and only chests get a block entity here;
        // in the game, a block that has a block entity creates its own.
        BlockPos key = position.immutable();
        blocks.put(key, state);
        blockEntities.remove(key);
        if (state.is(Blocks.CHEST)) {
            blockEntities.put(key, new ChestBlockEntity(key));
        }
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos position) {
        return blockEntities.get(position);
    }

    public void playSound(Entity except, BlockPos position, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entities) {
            if (!entity.isRemoved() && entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Every entity in the level, players included. */
    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** Host side: moves an entity out of this level (to another one). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Host side: one game tick of every entity, then the clock advances. */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
        gameTime++;
    }
}
