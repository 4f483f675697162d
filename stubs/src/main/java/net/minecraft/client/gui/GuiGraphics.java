// Stand-in for Minecraft's GuiGraphics (not available here): draws nothing but records each visible text and item name with its GUI position.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    /** One piece of text drawn (or an item's name, {@code item} true) at GUI coordinates after the pose. */
    public record DrawnText(String text, int x, int y, int color, boolean item) {
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    /** What was drawn so far, in order: shared by every GuiGraphics on the same buffer source. */
    public List<DrawnText> drawnText() { return bufferSource.drawnText(); }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    public void flush() { bufferSource.endBatch(); }
    /**
     * The colour is ignored here. Minecraft sets the shader colour, which tints whatever is drawn
     * after this call.
     */
    public void setColor(float red, float green, float blue, float alpha) {}

    // --- shapes and textures: accepted, nothing drawn ---
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void fill(int x1, int y1, int x2, int y2, int z, int color) {}
    public void fill(RenderType type, int x1, int y1, int x2, int y2, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}
    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {}
    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite) {}

    /** The box is in GUI coordinates as given: 1.21.1 does not apply the pose to it (callers scale it themselves). */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] box = {Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)};
        int[] outer = scissors.peek();
        if (outer != null) box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]), Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        scissors.push(box);
    }

    /**
     * In this stub, popping an empty stack does nothing. Minecraft's scissor stack throws an
     * IllegalStateException on underflow.
     */
    public void disableScissor() { scissors.poll(); }
    public boolean containsPointInScissor(int x, int y) { int[] box = scissors.peek(); return box == null || x >= box[0] && x < box[2] && y >= box[1] && y < box[3]; }

    // --- text: recorded ---
    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return drawString(font, text, (float) x, (float) y, color, shadow); }
    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return (int) x;
        record(text, x, y, color, false);
        return (int) x + font.width(text) + (shadow ? 1 : 0);
    }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return drawString(font, text.getString(), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return drawString(font, FormattedCharSequence.plain(text), x, y, color, shadow); }
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow) { return drawString(font, FormattedCharSequence.plain(text), x, y, color, shadow); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x - font.width(text) / 2, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawCenteredString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { drawCenteredString(font, FormattedCharSequence.plain(text), x, y, color); }

    /**
     * Each line is recorded 10 px below the last, starting at a fixed offset from the mouse.
     * Minecraft also draws the tooltip box, leaves an extra gap under the first line and moves the
     * tooltip to keep it on screen.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (Component line : lines) { drawString(font, line, mouseX + 12, y, 0xFFFFFFFF); y += 10; }
    }

    // --- items: their names are recorded ---
    public void renderItem(ItemStack stack, int x, int y) { if (stack != null && !stack.isEmpty()) record(stack.getHoverName().getString(), x, y, 0xFFFFFFFF, true); }
    public void renderItem(ItemStack stack, int x, int y, int seed) { renderItem(stack, x, y); }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { renderItemDecorations(font, stack, x, y, null); }
    /**
     * Only the count text is recorded here. Minecraft also draws the durability bar and the
     * cooldown overlay for the stack.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack == null || stack.isEmpty()) return;
        String count = countText != null ? countText : stack.getCount() != 1 ? String.valueOf(stack.getCount()) : null;
        if (count != null) drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    private void record(String text, float x, float y, int color, boolean item) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        int px = Math.round(at.x);
        int py = Math.round(at.y);
        if (containsPointInScissor(px, py)) bufferSource.drawnText().add(new DrawnText(text, px, py, color, item));
    }
}
