package com.zentarix.render;

/**
 * Per-frame uniform values handed to a {@link ShaderBridge}. The
 * {@link NullBridge} accepts and ignores them.
 *
 * <p>{@code viewProj16} must hold exactly 16 floats.</p>
 */
public record FrameUniforms(
    float[] viewProj16,
    float cameraX, float cameraY, float cameraZ,
    float sunDirX, float sunDirY, float sunDirZ,
    float gameTimeS,
    int frameCounter) {

    public FrameUniforms {
        // A null array is rejected, and so is any length other than 16, which a 4x4 matrix
        // requires. The array itself is stored as given, not copied.
        if (viewProj16 == null || viewProj16.length != 16) {
            throw new IllegalArgumentException("viewProj16 must be a 16-element array");
        }
    }
}
