/*
 * Lists the three lifecycle states a dungeon instance can be in.
 */
package org.belvoto.dungeonrpg.dungeon;

public enum DungeonState {
	OPEN,
	IN_PROGRESS,
	COMPLETED
}
