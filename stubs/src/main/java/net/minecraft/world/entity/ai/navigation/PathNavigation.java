// Stand-in for Minecraft's PathNavigation: records where a mob was sent; it does not path-find.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity goal;
    private double speed;

    public boolean moveTo(Entity entity, double speed) {
        this.goal = entity;
        this.speed = speed;
        return true;
    }

    public void stop() {
        goal = null;
        speed = 0.0D;
    }

    public Entity getGoal() {
        return goal;
    }

}
