// Stand-in for Blaze3D's RenderTarget: a colour and a depth attachment to draw into.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView color = new GpuTextureView("main colour"), depth = new GpuTextureView("main depth");

    public RenderTarget() {}

    public GpuTextureView getColorTextureView() { return color; }
    public GpuTextureView getDepthTextureView() { return depth; }
}
