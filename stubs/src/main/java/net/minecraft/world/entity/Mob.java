// Stand-in for Minecraft's Mob: a living entity with a target and navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    /**
     * This and the three methods below do nothing here, while Minecraft's versions change the
     * mob's state.
     */
    public void setPersistenceRequired() {
    }

    public void setCanPickUpLoot(boolean canPickUpLoot) {
    }

    public void removeFreeWill() {
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
    }
}
