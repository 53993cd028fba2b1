// Stand-in for Fabric API's QuadEmitter: builds quads vertex by vertex and keeps each emitted quad.
package net.fabricmc.fabric.api.client.renderer.v1.mesh;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;

public class QuadEmitter {
    /** One emitted quad: 4 positions (x, y, z each), 4 colours (ARGB), its material and tint. */
    public record Quad(float[] pos, int[] colors, Material.Baked material, int tintIndex) {}

    private final List<Quad> quads = new ArrayList<>();
    private float[] pos = new float[12];
    private int[] colors = new int[4];
    private Material.Baked material;
    private int tintIndex = -1;

    public QuadEmitter pos(int vertex, float x, float y, float z) {
        pos[vertex * 3] = x; pos[vertex * 3 + 1] = y; pos[vertex * 3 + 2] = z;
        return this;
    }

    /**
     * UV is discarded here; Fabric API's emitter stores it in the quad.
     */
    public QuadEmitter uv(int vertex, float u, float v) { return this; }

    public QuadEmitter color(int vertex, int color) { colors[vertex] = color; return this; }

    public QuadEmitter tintIndex(int tintIndex) { this.tintIndex = tintIndex; return this; }

    public QuadEmitter materialBake(Material.Baked material, int bakeFlags) { this.material = material; return this; }

    public QuadEmitter emit() {
        quads.add(new Quad(pos, colors, material, tintIndex));
        pos = new float[12];
        colors = new int[4];
        material = null;
        tintIndex = -1;
        return this;
    }

    public List<Quad> quads() { return quads; }
}
