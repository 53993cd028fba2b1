// Stand-in for Minecraft's Projectile: an entity that can hit a block.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public abstract class Projectile extends Entity {
    protected Projectile(Level level) { super(level); }

    /** Stand-in only: the projectile's flight ends on this block face. */
    public void hit(BlockHitResult result) { onHitBlock(result); }

    /**
     * Only prints, for every projectile kind.
     */
    protected void onHitBlock(BlockHitResult result) {
        Class<?> kind = getClass().isAnonymousClass() ? getClass().getSuperclass() : getClass();
        System.out.println("[entity] " + kind.getSimpleName() + " hit " + result.getBlockPos().toShortString()
                + " on its " + result.getDirection().name().toLowerCase() + " face");
    }
}
