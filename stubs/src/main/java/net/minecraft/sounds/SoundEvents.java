// Stand-in for Minecraft's SoundEvents: the sounds the mod names.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent BEACON_ACTIVATE = new SoundEvent("block.beacon.activate");
    public static final SoundEvent END_PORTAL_SPAWN = new SoundEvent("block.end_portal.spawn");

    private SoundEvents() {
    }
}
