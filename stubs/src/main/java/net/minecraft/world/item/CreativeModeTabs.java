// Stand-in for Minecraft's CreativeModeTabs: the tab keys the mod names.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = ResourceKey.create(
            ResourceKey.<CreativeModeTab>createRegistryKey(Identifier.withDefaultNamespace("creative_mode_tab")),
            Identifier.withDefaultNamespace("ingredients"));

    private CreativeModeTabs() {
    }
}
