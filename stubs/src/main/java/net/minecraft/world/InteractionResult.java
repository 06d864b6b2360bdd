// Stand-in for Minecraft's InteractionResult: the outcome of a use or attack.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    SUCCESS_SERVER,
    PASS,
    FAIL
}
