/*
 * Keeps the client's copy of the expedition map in static fields: the layout, the latest state,
 * and a texture built from the layout's pixels. A layout update clears the state and rebuilds the
 * texture, while a state update replaces only the state. textureReady records whether TEXTURE is
 * registered, so release happens only after an upload. The texture methods make OpenGL calls, so
 * they must run where the GL context is current.
 */
package net.dorrarex.soulleveling.client.map;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.dorrarex.soulleveling.network.s2c.MapLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

/** Client-side store for the expedition map: its layout and texture plus the latest state. */
public final class ClientMapData {
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("soulleveling", "expedition_map");

    private static MapLayoutPayload layout;
    private static MapStatePayload state = MapStatePayload.EMPTY;
    private static boolean textureReady;

    private ClientMapData() {
    }

    public static void apply(MapLayoutPayload payload) {
        // A payload that is not present clears the layout. The upload below then releases any old
        // texture and registers nothing.
        layout = payload.present() ? payload : null;
        // Clearing the state stops state from an earlier layout being shown against the new one.
        state = MapStatePayload.EMPTY;
        uploadTexture();
    }

    public static void apply(MapStatePayload payload) {
        state = payload;
    }

    public static void reset() {
        layout = null;
        state = MapStatePayload.EMPTY;
        releaseTexture();
    }

    public static boolean hasLayout() {
        return layout != null;
    }

    public static MapLayoutPayload layout() {
        return layout;
    }

    public static MapStatePayload state() {
        return state;
    }

    public static boolean hasTexture() {
        return textureReady;
    }

    private static void uploadTexture() {
        releaseTexture();
        // The pixel array must hold at least width times height entries; for example, a 64 by 64
        // layout needs 4096.
        if (layout == null || layout.width() <= 0 || layout.height() <= 0
                || layout.pixels().length < layout.width() * layout.height()) {
            return;
        }
        NativeImage image = MinimapImages.toImage(layout.width(), layout.height(), layout.pixels());
        DynamicTexture texture = new DynamicTexture(image);
        Minecraft.getInstance().getTextureManager().register(TEXTURE, texture);
        // Binding comes first because the wrap parameters below apply to the currently bound
        // texture.
        texture.bind();
        // Sample the border colour outside the image instead of repeating it.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL13.GL_CLAMP_TO_BORDER);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL13.GL_CLAMP_TO_BORDER);
        textureReady = true;
    }

    private static void releaseTexture() {
        // Without this guard, reset before any upload would ask the texture manager to release a
        // name it never registered.
        if (textureReady) {
            Minecraft.getInstance().getTextureManager().release(TEXTURE);
            textureReady = false;
        }
    }
}
