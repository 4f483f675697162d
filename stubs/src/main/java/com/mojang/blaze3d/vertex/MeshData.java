// Stand-in for Blaze3D's MeshData (not available here): a built mesh: its mode, format and vertex count.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) implements AutoCloseable {
    @Override
    public void close() {
    }
}
