/*
 * Bundles the positions, boss settings and monster and chest counts that a dungeon build produces.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;

public record DungeonBuildResult(
        BlockPos entrySpawn,
        BlockPos exitPortalBase,
        BlockPos bossArenaCenter,
        BlockPos bossSpawnPosition,
        int bossMonsterLevel,
        boolean wardenEncounter,
        int monsterCount,
        int chestCount
) {
}
