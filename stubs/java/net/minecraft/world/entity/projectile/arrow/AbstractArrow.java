// Stand-in for Minecraft's AbstractArrow: an arrow-like projectile.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Projectile {
    public AbstractArrow(Level level) { super(level); }
}
