// Stand-in for Minecraft's ShaderInstance (not available here): a named shader that compiles nothing.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) { this.name = name; }

    public String getName() { return name; }
}
