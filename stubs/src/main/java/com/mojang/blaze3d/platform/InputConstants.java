// Stand-in for Blaze3D's InputConstants: the key type and key code the mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_H = 72;

    private InputConstants() {
    }

    public enum Type {
        /**
         * Real Type also has SCANCODE and MOUSE.
         */
        KEYSYM
    }
}
