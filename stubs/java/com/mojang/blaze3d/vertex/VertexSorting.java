// Stand-in for Blaze3D's VertexSorting: orders quads by their centroids, farthest first.
package com.mojang.blaze3d.vertex;

import java.util.Comparator;
import java.util.stream.IntStream;
import org.joml.Vector3f;

@FunctionalInterface
public interface VertexSorting {
    /** Farthest from the camera at the origin first (positions are camera-relative); ties keep their order. */
    VertexSorting DISTANCE_TO_ORIGIN = c -> IntStream.range(0, c.length).boxed()
            .sorted(Comparator.comparingDouble((Integer i) -> c[i].lengthSquared()).reversed())
            .mapToInt(Integer::intValue).toArray();

    /** Returns the quad indices in drawing order. */
    int[] sort(Vector3f[] centroids);
}
