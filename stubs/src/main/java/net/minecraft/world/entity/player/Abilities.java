// Stand-in for Minecraft's Abilities: creative-mode building.
package net.minecraft.world.entity.player;

public class Abilities {
    /**
     * Minecraft has more flags.
     */
    public boolean instabuild;
}
