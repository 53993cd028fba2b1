// Stands in for Fabric Loader's Mixin service bootstrap: names MixinServiceKnot to Mixin's service loader.
package net.fabricmc.loader.impl.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class MixinServiceKnotBootstrap implements IMixinServiceBootstrap {
    @Override public String getName() { return "Knot (stand-in)"; }
    @Override public String getServiceClassName() { return MixinServiceKnot.class.getName(); }
    @Override public void bootstrap() {}
}
