// Stand-in for Minecraft's LeverBlock: a lever with FACE and POWERED.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.Property;

public class LeverBlock extends FaceAttachedHorizontalDirectionalBlock {
    public static final Property<Boolean> POWERED = new Property<>("powered");

    public LeverBlock() {
        // Lacks the game's FACING property, so reading it throws.
        super(new BlockState.Defaults(Map.of(FACE, AttachFace.WALL, POWERED, false)));
    }
}
