// Stand-in for Minecraft's ClientAsset: a client-side asset; a Texture knows its texture file.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface ClientAsset {
    record Texture(Identifier texturePath) implements ClientAsset {
    }
}
