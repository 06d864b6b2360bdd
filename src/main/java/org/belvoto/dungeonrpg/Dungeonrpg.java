/*
 * Common mod entry point that runs each subsystem's one-time registration when the game loads,
 * then logs a single line. The calls run in a fixed order: the HUD network payload and the item
 * data components are registered before the items, and the items before the companion, combat,
 * loot, boss, gate, portal, salvage and command handlers.
 */
package org.belvoto.dungeonrpg;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.belvoto.dungeonrpg.command.RpgCommands;
import org.belvoto.dungeonrpg.dungeon.CastleGateManager;
import org.belvoto.dungeonrpg.dungeon.DungeonBossManager;
import org.belvoto.dungeonrpg.dungeon.DungeonPortalManager;
import org.belvoto.dungeonrpg.dungeon.DungeonSalvageStation;
import org.belvoto.dungeonrpg.event.MonsterLootEvents;
import org.belvoto.dungeonrpg.event.RpgCombatEvents;
import org.belvoto.dungeonrpg.friend.CompanionManager;
import org.belvoto.dungeonrpg.item.ModItems;
import org.belvoto.dungeonrpg.network.DungeonHudPayload;
import org.belvoto.dungeonrpg.stat.ModDataComponents;

public class Dungeonrpg implements ModInitializer {

	/**
	 * Namespace for this mod's identifiers; the client uses it for its key category and HUD
	 * element ids.
	 */
	public static final String MOD_ID = "dungeonrpg";

	/**
	 * Shared logger named after the mod id.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		DungeonHudPayload.initialize();
		ModDataComponents.initialize();
		ModItems.initialize();
		CompanionManager.initialize();
		RpgCombatEvents.initialize();
		MonsterLootEvents.initialize();
		DungeonBossManager.initialize();
		CastleGateManager.initialize();
		DungeonPortalManager.initialize();
		DungeonSalvageStation.initialize();
		RpgCommands.initialize();

		LOGGER.info("Dungeon RPG portal and combat demo initialized.");
	}
}
