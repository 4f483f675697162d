// Stand-in for Blaze3D's BufferBuilder (not available here): counts the vertices added and builds a mesh that draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertices;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) { this.mode = mode; this.format = format; }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }

    public MeshData build() { return vertices == 0 ? null : new MeshData(mode, format, vertices); }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) throw new IllegalStateException("BufferBuilder was empty");
        return mesh;
    }
}
