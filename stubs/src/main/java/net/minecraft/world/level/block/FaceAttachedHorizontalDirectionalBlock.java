// Stand-in for Minecraft's FaceAttachedHorizontalDirectionalBlock: blocks attached to a face (FACE property).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.Property;

public class FaceAttachedHorizontalDirectionalBlock extends Block {
    public static final Property<AttachFace> FACE = new Property<>("face");

    protected FaceAttachedHorizontalDirectionalBlock(BlockState.Defaults defaults) {
        super(defaults);
    }
}
