/*
 * Carries the outcome of opening a dungeon instance: either a failure with a message, or a success
 * with the new id, positions and counts.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;

public record DungeonInstanceResult(
    boolean created,
    String message,
    int instanceId,
    String dungeonName,
    BlockPos entrancePortalBase,
    BlockPos dungeonOrigin,
    int monsterCount,
    int chestCount
) {
    /**
     * Failure sets the id to -1, the name to empty, positions to null and counts to zero, so
     * callers must check created first.
     */
    public static DungeonInstanceResult failure(String message) {
        return new DungeonInstanceResult(false, message, -1, "", null, null, 0, 0);
    }

    public static DungeonInstanceResult success(
        int instanceId,
        String dungeonName,
        BlockPos entrancePortalBase,
        BlockPos dungeonOrigin,
        int monsterCount,
        int chestCount
    ) {
        return new DungeonInstanceResult(true, "", instanceId, dungeonName, entrancePortalBase, dungeonOrigin, monsterCount, chestCount);
    }
}
