// Stand-in for Blaze3D's ProjectionType: the kind of projection and how it orders translucent quads.
package com.mojang.blaze3d;

import com.mojang.blaze3d.vertex.VertexSorting;

/**
 * Blaze3D also has ORTHOGRAPHIC; this stub has only PERSPECTIVE.
 */
public enum ProjectionType {
    PERSPECTIVE;

    public VertexSorting vertexSorting() { return VertexSorting.DISTANCE_TO_ORIGIN; }
}
