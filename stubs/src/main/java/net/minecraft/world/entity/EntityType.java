// Stand-in for Minecraft's EntityType: creates entities; every mob id the mod names makes a Mob (hostile ones a Monster).
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null);
    public static final EntityType<ItemEntity> ITEM = register("item", null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", null);
    public static final EntityType<Warden> WARDEN = register("warden", Warden::new);

    static {
        for (String id : new String[]{"zombie", "skeleton", "cave_spider", "wither_skeleton", "husk", "stray", "blaze",
                "ravager", "spider", "enderman", "silverfish", "bogged", "witch", "vindicator", "evoker", "drowned", "guardian",
                "elder_guardian", "pillager", "breeze", "illusioner", "vex"}) {
            // Every listed id makes a plain Monster or Mob here, so no mob has its own class's
            // behavior, unlike Minecraft, where each type builds its own entity class.
            EntityType.<Monster>register(id, Monster::new);
        }
        for (String id : new String[]{"wolf", "iron_golem", "copper_golem", "snow_golem", "skeleton_horse"}) {
            EntityType.<Mob>register(id, Mob::new);
        }
    }

    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id), new EntityType<>(factory));
    }

    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
