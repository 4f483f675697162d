// Stand-in for Minecraft's TextureAtlasSprite (not available here): a named region of an atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) { this.atlas = atlas; this.name = name; }

    /**
     * This stub returns the id itself; Minecraft returns a SpriteContents that holds it.
     */
    public ResourceLocation contents() { return name; }
}
