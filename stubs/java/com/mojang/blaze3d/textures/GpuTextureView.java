// Stand-in for Blaze3D's GpuTextureView: a named render attachment (no pixels are kept).
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    public final String label;

    public GpuTextureView(String label) { this.label = label; }
    @Override public String toString() { return label; }
}
