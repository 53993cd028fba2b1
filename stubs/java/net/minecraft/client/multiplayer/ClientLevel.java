// Stand-in for Minecraft's ClientLevel: the client's copy of the level; a block change marks its
// render section dirty.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level implements BlockAndTintGetter {
    public ClientLevel() { super(true); }

    @Override
    protected void onBlockChanged(BlockPos pos, BlockState old, BlockState state) {
        Minecraft.getInstance().levelRenderer.setSectionDirty(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }
}
