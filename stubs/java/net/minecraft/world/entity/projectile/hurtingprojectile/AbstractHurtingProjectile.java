// Stand-in for Minecraft's AbstractHurtingProjectile: a fireball-like projectile.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
    public AbstractHurtingProjectile(Level level) { super(level); }
}
