/*
 * Holds the latest HUD payload sent by the server so the renderer can read it each frame; it
 * starts inactive and returns to inactive on clear.
 */
package org.belvoto.dungeonrpg.client.hud;

import org.belvoto.dungeonrpg.network.DungeonHudPayload;

public final class ClientDungeonHudState {

    private static DungeonHudPayload current = DungeonHudPayload.inactive();

    private ClientDungeonHudState() {
    }

    public static DungeonHudPayload current() {
        return current;
    }

    public static void update(DungeonHudPayload payload) {
        // A payload flagged inactive is swapped for the default inactive value, so callers only
        // need to check active().
        current = payload.active() ? payload : DungeonHudPayload.inactive();
    }

    public static void clear() {
        current = DungeonHudPayload.inactive();
    }
}
