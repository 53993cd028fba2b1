// Stand-in for Minecraft's LevelRenderState: what a frame of the level is drawn from.
package net.minecraft.client.renderer.state;

public class LevelRenderState {
    public CameraRenderState cameraRenderState = new CameraRenderState();
}
