package com.zentarix.render;

import java.util.List;

/**
 * Custom shader-program spec passed to a {@link ShaderBridge}. A null
 * binding list becomes empty; otherwise it is copied immutably.
 */
public record ProgramSpec(String name, String vertexGlsl, String fragmentGlsl,
                          List<BindingSpec> bindings) {

    public ProgramSpec {
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("ProgramSpec name required");
        if (vertexGlsl == null || fragmentGlsl == null) {
            throw new IllegalArgumentException("ProgramSpec GLSL required");
        }
        // List.copyOf throws on null elements, so a binding list that contains null is rejected.
        bindings = bindings == null ? List.of() : List.copyOf(bindings);
    }

    public record BindingSpec(int index, BindingKind kind, String name) {}

    public enum BindingKind {
        SSBO,
        UBO,
        SAMPLER_2D,
        SAMPLER_CUBE,
    }
}
