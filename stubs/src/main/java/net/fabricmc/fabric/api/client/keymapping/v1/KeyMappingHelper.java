// Stand-in for Fabric API's KeyMappingHelper: hands back the key mapping (it joined the game's mappings when made).
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    /**
     * Registers nothing, unlike Fabric API.
     */
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
