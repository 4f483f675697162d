// Stand-in for Blaze3D's BufferUploader (not available here): takes a built mesh and draws nothing.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {
    }

    /**
     * Draws nothing; it only closes the mesh.
     */
    public static void drawWithShader(MeshData mesh) { mesh.close(); }
}
