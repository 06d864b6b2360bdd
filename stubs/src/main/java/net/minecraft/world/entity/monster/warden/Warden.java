// Stand-in for Minecraft's Warden: a monster that keeps an anger level per entity.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<UUID, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public void increaseAngerAt(Entity entity, int amount, boolean playListeningSound) {
        anger.merge(entity.getUUID(), amount, (old, added) -> Math.min(150, old + added));
    }

}
