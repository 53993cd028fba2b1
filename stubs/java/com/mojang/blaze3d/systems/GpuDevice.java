// Stand-in for Blaze3D's GpuDevice: hands out command encoders (there is no GPU behind it).
package com.mojang.blaze3d.systems;

public class GpuDevice {
    public CommandEncoder createCommandEncoder() { return new CommandEncoder(); }
}
