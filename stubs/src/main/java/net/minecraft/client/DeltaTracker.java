// Stand-in for Minecraft's DeltaTracker: frame timing handed to HUD elements; the host passes ZERO.
package net.minecraft.client;

public final class DeltaTracker {
    public static final DeltaTracker ZERO = new DeltaTracker();

    private DeltaTracker() {
    }
}
