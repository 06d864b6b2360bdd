/*
 * Places a dungeon floor block on top of a bedrock block, so the visible floor always has an
 * unbreakable layer directly beneath it.
 */
package org.belvoto.dungeonrpg.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class DungeonStructureSafety {
	private DungeonStructureSafety() {
	}

	public static void placeProtectedFloor(ServerLevel level, BlockPos visibleFloorPosition, BlockState visibleFloor) {
		level.setBlockAndUpdate(visibleFloorPosition.below(), Blocks.BEDROCK.defaultBlockState());
		level.setBlockAndUpdate(visibleFloorPosition, visibleFloor);
	}
}
