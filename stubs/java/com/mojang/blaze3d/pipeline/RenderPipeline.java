// Stand-in for Blaze3D's RenderPipeline: a named pipeline with its vertex format and primitive mode.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderPipeline {
    private final String location;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    public RenderPipeline(String location, VertexFormat format, VertexFormat.Mode mode) {
        this.location = location;
        this.format = format;
        this.mode = mode;
    }

    public VertexFormat getVertexFormat() { return format; }
    public VertexFormat.Mode getVertexFormatMode() { return mode; }
    @Override public String toString() { return location; }
}
