// Stand-in for Minecraft's PlayerFaceRenderer (not available here): draws a player's face from the skin (nothing is drawn).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {
    }

    public static void draw(GuiGraphics graphics, PlayerSkin skin, int x, int y, int size) { draw(graphics, skin.texture(), x, y, size); }
    /**
     * Records only the face, without the hat layer Minecraft draws over it.
     */
    public static void draw(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) { graphics.blit(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64); }
}
