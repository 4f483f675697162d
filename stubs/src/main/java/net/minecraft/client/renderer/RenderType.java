// Stand-in for Minecraft's RenderType (not available here): a named render pass, made by the factories the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;

    protected RenderType(String name) { this.name = name; }

    @Override
    public String toString() { return name; }

    /**
     * Every factory here builds a fresh instance that compares by identity, where Minecraft hands
     * back a shared or memoized one.
     */
    public static RenderType lines() { return new RenderType("lines"); }
    public static RenderType gui() { return new RenderType("gui"); }
    public static RenderType textBackgroundSeeThrough() { return new RenderType("text_background_see_through"); }
    public static RenderType text(ResourceLocation texture) { return new RenderType("text:" + texture); }
    public static RenderType textSeeThrough(ResourceLocation texture) { return new RenderType("text_see_through:" + texture); }
    public static RenderType eyes(ResourceLocation texture) { return new RenderType("eyes:" + texture); }
    public static RenderType entityCutoutNoCull(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull:" + texture); }
    public static RenderType entityTranslucent(ResourceLocation texture) { return new RenderType("entity_translucent:" + texture); }
    /**
     * The outline flag is ignored.
     */
    public static RenderType entityTranslucentEmissive(ResourceLocation texture, boolean outline) { return new RenderType("entity_translucent_emissive:" + texture); }
    public static RenderType energySwirl(ResourceLocation texture, float u, float v) { return new RenderType("energy_swirl:" + texture); }
}
