// Stand-in for Minecraft's render pipeline type: only a name, nothing is drawn.
package net.minecraft.client.renderer;

public record RenderPipeline(String name) {
}
