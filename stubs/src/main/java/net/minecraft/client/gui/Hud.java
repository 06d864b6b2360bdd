// Stand-in for Minecraft's Hud: the sprite id of a mob effect icon, made from the effect's name.
package net.minecraft.client.gui;

import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;

public final class Hud {
    private Hud() {
    }

    public static Identifier getMobEffectSprite(Holder<MobEffect> effect) {
        // The game takes the registry id, not the display name.
        String name = effect.value().getDisplayName().getString().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]+", "_");
        return Identifier.withDefaultNamespace("mob_effect/" + name);
    }
}
