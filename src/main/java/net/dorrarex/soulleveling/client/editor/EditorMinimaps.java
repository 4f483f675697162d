/*
 * Turns minimap pixel payloads into registered dynamic textures and hands out their ids, keeping a
 * map's full image and its thumbnail under separate keys. The map is in access order, so both
 * upload and texture lookups mark an entry as recently used. upload evicts from the least recently
 * used end once more than BUDGET textures are held.
 */
package net.dorrarex.soulleveling.client.editor;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.dorrarex.soulleveling.client.map.MinimapImages;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;

/**
 * The editor's own minimap texture cache: least recently used textures are released once
 * more than {@link #BUDGET} are registered.
 */
public final class EditorMinimaps {
    private static final int BUDGET = 24;
    /**
     * The third constructor argument, true, selects access order: iteration starts at the least
     * recently used key.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new LinkedHashMap<>(16, 0.75f, true);

    private EditorMinimaps() {}

    static void upload(EditorMapDetailPayload payload) {
        // Malformed payloads are ignored and any existing texture stays; for example, a 4x4 image
        // needs at least 16 pixels.
        if (payload.width() <= 0 || payload.height() <= 0
                || payload.pixels().length < payload.width() * payload.height()) {
            return;
        }
        String key = key(payload.mapId(), payload.thumb());
        // Replacing an image for the same key releases the old texture before the new one is
        // registered.
        release(key);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("soulleveling",
                "editor/minimap/" + Integer.toHexString(key.hashCode())
                        + "_" + TEXTURES.size() + (payload.thumb() ? "_thumb" : ""));
        Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(
                MinimapImages.toImage(payload.width(), payload.height(), payload.pixels())));
        TEXTURES.put(key, id);
        while (TEXTURES.size() > BUDGET) {
            // The first key in access order is the least recently used, so the 25th distinct
            // upload evicts the oldest untouched entry.
            release(TEXTURES.keySet().iterator().next());
        }
    }

    public static Optional<ResourceLocation> texture(String mapId, boolean thumb) {
        return Optional.ofNullable(TEXTURES.get(key(mapId, thumb)));
    }

    private static void release(String key) {
        ResourceLocation old = TEXTURES.remove(key);
        if (old != null) {
            Minecraft.getInstance().getTextureManager().release(old);
        }
    }

    static void releaseAll() {
        for (ResourceLocation id : TEXTURES.values()) {
            Minecraft.getInstance().getTextureManager().release(id);
        }
        TEXTURES.clear();
    }

    private static String key(String mapId, boolean thumb) {
        // Lower-cased, so "Arena" and "arena" share a texture, while the #thumb and #full suffixes
        // keep the two sizes apart.
        return mapId.toLowerCase(Locale.ROOT) + (thumb ? "#thumb" : "#full");
    }
}
