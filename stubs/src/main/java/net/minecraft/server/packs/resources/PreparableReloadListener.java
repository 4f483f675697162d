// Stand-in for Minecraft's PreparableReloadListener (not available here): something that reloads from the data packs.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reads what it needs from the packs and then applies it (the stand-in runs both steps at once). */
    void reload(ResourceManager resourceManager);
}
