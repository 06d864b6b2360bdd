// Stand-in for Minecraft's RenderPipelines: the pipeline the mod names.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");

    private RenderPipelines() {
    }
}
