// Stand-in for Minecraft's colour families of blocks (Blocks.WOOL.red() ...): the colours the mod names.
package net.minecraft.world.level.block;

public final class ColoredBlocks {
    private final Block red;
    private final Block black;
    private final Block purple;
    private final Block yellow;

    ColoredBlocks(String kind) {
        red = Blocks.register("red_" + kind, new Block());
        black = Blocks.register("black_" + kind, new Block());
        purple = Blocks.register("purple_" + kind, new Block());
        yellow = Blocks.register("yellow_" + kind, new Block());
        // Only five of the game's sixteen colours are registered here, and gray has no accessor.
        Blocks.register("gray_" + kind, new Block());
    }

    public Block red() {
        return red;
    }

    public Block black() {
        return black;
    }

    public Block purple() {
        return purple;
    }

    public Block yellow() {
        return yellow;
    }
}
