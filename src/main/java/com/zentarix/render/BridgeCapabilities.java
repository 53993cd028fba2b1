package com.zentarix.render;

/**
 * Capabilities a {@link ShaderBridge} reports.
 *
 * @param volumetricRayMarch  whether the backend supports volumetric ray marching.
 * @param customSsbo          whether per-chunk storage buffers are allowed.
 * @param customPrograms      whether custom shader programs can be registered.
 * @param maxBufferBytes      upper-bound for per-chunk damage buffers.
 * @param backendName         human-readable backend label.
 */
public record BridgeCapabilities(
    boolean volumetricRayMarch,
    boolean customSsbo,
    boolean customPrograms,
    int maxBufferBytes,
    String backendName) {

    /**
     * This shared all-false instance, with zero buffer bytes, is what NullBridge reports.
     */
    public static final BridgeCapabilities NULL =
        new BridgeCapabilities(false, false, false, 0, "null");
}
