// Stand-in for Minecraft's Snowball: the snowball.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    public Snowball(Level level) { super(level); }
}
