// Stand-in for Minecraft's PathNavigation: records where a mob was sent; it does not path-find.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;

public class PathNavigation {
    private Entity goal;

    /**
     * Always true, unlike Minecraft.
     */
    public boolean moveTo(Entity entity, double speed) {
        this.goal = entity;
        return true;
    }

    public void stop() {
        goal = null;
    }

    public Entity getGoal() {
        return goal;
    }
}
