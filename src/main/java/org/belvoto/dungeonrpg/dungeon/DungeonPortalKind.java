/*
 * Tells a dungeon's entrance portal apart from its exit portal.
 */
package org.belvoto.dungeonrpg.dungeon;

public enum DungeonPortalKind {
    ENTRANCE,
    EXIT
}
