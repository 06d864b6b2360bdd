/*
 * An item tied to one companion kind. On the client, use only reports SUCCESS; on the server it
 * hands the level, player, hand and kind to CompanionManager.summon, which handles the cooldown
 * and the consumption of this stack.
 */
package org.belvoto.dungeonrpg.friend;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class SummoningMaterialItem extends Item {
	private final CompanionType companionType;

	public SummoningMaterialItem(Properties properties, CompanionType companionType) {
		super(properties);
		this.companionType = companionType;
	}

	@Override
	public InteractionResult use(Level level, Player player, InteractionHand hand) {
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}

		// PASS covers a non-client level or player that is not the server type.
		if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
			return CompanionManager.summon(serverLevel, serverPlayer, hand, companionType);
		}
		return InteractionResult.PASS;
	}
}
