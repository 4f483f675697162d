// Stand-in for Minecraft's AbstractTexture (not available here): a texture that binds to nothing.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    private boolean closed;

    public void bind() {}

    @Override
    public void close() { closed = true; }
}
