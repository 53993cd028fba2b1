package com.zentarix.damage;

/**
 * One live shard instance: position, velocity, spin, size, age and lifecycle
 * state.
 */
public final class ShardInstance {
    public enum State { FREE, FLYING, SETTLED, FADING }

    public State state = State.FREE;
    public double posX, posY, posZ;
    public float velX, velY, velZ;
    public float spinAxX, spinAxY, spinAxZ;
    public float spinRate;
    public float rotAngle;               // accumulated rotation
    public float size;
    public float ageS;                   // age in seconds
    public float lifetimeS;              // lifetime in seconds
    public byte materialId;

    /**
     * This returns the instance to FREE with every field at its default, so a pooled shard starts
     * clean when it is reused.
     */
    void reset() {
        this.state = State.FREE;
        this.posX = this.posY = this.posZ = 0;
        this.velX = this.velY = this.velZ = 0;
        // The spin axis resets to +Y, not zero, so a reused instance never holds a zero-length
        // rotation axis.
        this.spinAxX = 0; this.spinAxY = 1; this.spinAxZ = 0;
        this.spinRate = 0; this.rotAngle = 0; this.size = 0; this.ageS = 0; this.lifetimeS = 0;
        this.materialId = 0;
    }
}
