package net.dorrarex.soulleveling.client.hud;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulPalette;
import net.dorrarex.soulleveling.loot.RunGear;
import net.dorrarex.soulleveling.loot.RunRarity;

import org.joml.Matrix4f;

/**
 * Shared HUD drawing helpers: faded bands instead of boxes, gauges with a
 * trailing damage chip, slots, scaled text and simple shapes.
 */
public final class HudDraw {
    /** Dark frame drawn around gauges. */
    public static final int FRAME = 0xFF0A0908;
    /** The bronze rim used for slots and the gauge's end tick. */
    public static final int RIM = 0x6E5A3A;
    /** Translucent dark track colour. */
    public static final int TRACK = 0xB0141210;
    /** The pale trailing sliver that shows how much was just lost. */
    public static final int CHIP = 0xE9D7A6;

    public static final int HEALTH = 0xB8262A;
    public static final int MANA = 0x3E6FD8;
    public static final int AIR = 0x8FD3FF;

    private HudDraw() {
    }

    /**
     * Tracks a gauge's chip: after a drop it holds for a moment, then drains
     * towards the current value. Feed it the value each frame.
     */
    public static final class Chip {
        /**
         * HOLD is in milliseconds. DRAIN is passed to HudMath.chip as the drain rate.
         */
        private static final long HOLD = 650;
        private static final float DRAIN = 0.55f;

        private float value = -1;
        private float last;
        private long hitAt;
        private long frameAt;

        public float update(float current) {
            long now = System.currentTimeMillis();
            // A negative value means there is no history yet, after construction or reset(), so
            // the chip snaps to the current value.
            if (value < 0) {
                value = current;
            } else {
                // Any drop from last frame's value restarts the hold timer; rises do not.
                if (current < last) {
                    hitAt = now;
                }
                value = HudMath.chip(value, current, now - hitAt,
                        Math.min(100, now - frameAt), HOLD, DRAIN);
            }
            last = current;
            frameAt = now;
            return value;
        }

        public void reset() {
            value = -1;
        }
    }

    /** A gauge: dark frame and recess, live fill, chip sliver. */
    public static void gauge(GuiGraphics graphics, int x, int y, int width, int height,
            float fill, float chip, int rgb, float alpha) {
        graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1,
                AnimationUtil.withAlpha(FRAME, 0.85f * alpha));
        graphics.fill(x, y, x + width, y + height,
                AnimationUtil.withAlpha(0x1E1A16, 0.90f * alpha));

        // Both ends are clamped to 0..1 of the width. The chip shows only where it extends past
        // the fill.
        int chipEnd = x + Math.round(width * AnimationUtil.clamp01(chip));
        int fillEnd = x + Math.round(width * AnimationUtil.clamp01(fill));
        if (chipEnd > fillEnd) {
            graphics.fill(fillEnd, y, chipEnd, y + height,
                    AnimationUtil.withAlpha(CHIP, 0.90f * alpha));
        }
        if (fillEnd > x) {
            // The fill is a vertical gradient, lighter at the top and darker at the bottom, with a
            // 1 px highlight line along the top.
            graphics.fillGradient(x, y, fillEnd, y + height,
                    AnimationUtil.withAlpha(SoulPalette.blend(rgb, 0xFFFFFF, 0.12f), alpha),
                    AnimationUtil.withAlpha(SoulPalette.blend(rgb, 0x000000, 0.35f), alpha));
            graphics.fill(x, y, fillEnd, y + 1,
                    AnimationUtil.withAlpha(SoulPalette.blend(rgb, 0xFFFFFF, 0.35f), 0.80f * alpha));
        }
        // A rim tick at the gauge's right end.
        graphics.fill(x + width, y - 1, x + width + 1, y + height + 1,
                AnimationUtil.withAlpha(RIM, alpha));
    }

    /**
     * Rim colour for a stack: run gear above common rarity tints the rim
     * with its rarity colour.
     */
    public static int rim(ItemStack stack) {
        RunGear gear = RunGear.of(stack);
        // A stack that is not run gear, or common gear, keeps the plain bronze rim. Rarer gear
        // uses its rarity colour blended 25% toward the rim.
        return gear == null || gear.rarity() == RunRarity.COMMON
                ? RIM
                : SoulPalette.blend(gear.rarity().color(), RIM, 0.25f);
    }

    /** A slot: dark well under the given rim colour. */
    public static void slot(GuiGraphics graphics, int x, int y, int size, int rgb, float alpha) {
        graphics.fill(x, y, x + size, y + size, AnimationUtil.withAlpha(0x0E0D0B, 0.72f * alpha));
        SoulDraw.frame(graphics, x, y, size, size, AnimationUtil.withAlpha(rgb, alpha));
        // A faint dark second stroke keeps the rim whole over bright terrain.
        SoulDraw.frame(graphics, x + 1, y + 1, size - 2, size - 2,
                AnimationUtil.withAlpha(0x000000, 0.45f * alpha));
    }

    /** Draws an item icon centred in a slot of {@code size}. */
    public static void item(GuiGraphics graphics, Font font, ItemStack stack, int x, int y, int size) {
        if (stack.isEmpty()) {
            return;
        }
        // This centres a 16 px item icon; for size 20 the inset is 2.
        int inset = (size - 16) / 2;
        graphics.renderItem(stack, x + inset, y + inset);
        graphics.renderItemDecorations(font, stack, x + inset, y + inset);
    }

    /** The key hint, tucked to the slot's bottom corner and cut to three characters. */
    public static void key(GuiGraphics graphics, Font font, Component keyName, int x, int y, int size) {
        String text = keyName.getString();
        if (text.length() > 3) {
            text = text.substring(0, 3);
        }
        graphics.pose().pushPose();
        // The z offset of 300 lifts the hint above the item icon. The text is drawn right-aligned
        // at negative x so it ends at the slot's right edge.
        graphics.pose().translate(x + size - 1, y + size - 6, 300);
        graphics.pose().scale(0.6f, 0.6f, 1.0f);
        graphics.drawString(font, text, -font.width(text), 0, 0xFFFFE09A, true);
        graphics.pose().popPose();
    }

    /** Text at a fractional scale. */
    public static void text(GuiGraphics graphics, Font font, String text, float x, float y,
            int argb, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        graphics.pose().scale(scale, scale, 1);
        graphics.drawString(font, text, 0, 0, argb, true);
        graphics.pose().popPose();
    }

    /** Centred text at a fractional scale. */
    public static void centeredText(GuiGraphics graphics, Font font, String text,
            float centerX, float y, int argb, float scale) {
        text(graphics, font, text, centerX - font.width(text) * scale / 2, y, argb, scale);
    }

    /**
     * A plate that forgets its walls: full strength in the middle, drifting to
     * nothing at the left and right edges.
     *
     * @param solid share of the width held at full strength (0 = pure ramp)
     */
    public static void fadedBand(GuiGraphics graphics, int x, int y, int width, int height,
            int rgb, float alpha, float solid) {
        // The band is drawn as vertical strips about 4 px wide, at least 8 of them; integer bounds
        // make the strips tile the width exactly.
        int steps = Math.max(8, width / 4);
        // edge is the share of width on each side that ramps. With solid = 0.6, edge = 0.2, so the
        // outer 20% on each side fades.
        float edge = (1 - AnimationUtil.clamp01(solid)) / 2;
        for (int i = 0; i < steps; i++) {
            int x0 = x + width * i / steps;
            int x1 = x + width * (i + 1) / steps;
            float t = (i + 0.5f) / steps;
            float taper = Math.min(t, 1 - t);
            // With solid at 1, edge is 0 and the division is skipped; every strip is full
            // strength.
            float factor = edge <= 0 ? 1 : AnimationUtil.clamp01(taper / edge);
            graphics.fill(x0, y, x1, y + height, AnimationUtil.withAlpha(rgb, alpha * factor));
        }
    }

    /** A strip that keeps its colour and fades out to the right. */
    public static void fadeRight(GuiGraphics graphics, int x, int y, int width, int height,
            int rgb, float alpha) {
        int steps = Math.max(8, width / 4);
        for (int i = 0; i < steps; i++) {
            int x0 = x + width * i / steps;
            int x1 = x + width * (i + 1) / steps;
            // The factor is squared, so the strip falls off faster towards the right end.
            float factor = 1 - i / (float) steps;
            graphics.fill(x0, y, x1, y + height, AnimationUtil.withAlpha(rgb, alpha * factor * factor));
        }
    }

    /**
     * A clock sweep: a ring segment fanning clockwise over {@code share} of the
     * circle from twelve o'clock.
     *
     * @param inner inner radius, in pixels
     * @param outer outer radius, in pixels
     */
    public static void arc(GuiGraphics graphics, float cx, float cy, float inner, float outer,
            float share, int argb) {
        float clamped = AnimationUtil.clamp01(share);
        if (clamped <= 0) {
            return;
        }
        // Flush the pending gui batch first so the sweep draws in order.
        graphics.flush();
        // The segment count scales with the share: 64 for a full circle, never fewer than 6.
        int segments = Math.max(6, Math.round(64 * clamped));
        Matrix4f matrix = graphics.pose().last().pose();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        BufferBuilder buffer = Tesselator.getInstance().begin(
                VertexFormat.Mode.TRIANGLE_STRIP,
                DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i <= segments; i++) {
            // The angle starts at -90 degrees (twelve o'clock). In screen space, where y points
            // down, increasing angles sweep clockwise.
            double angle = -Math.PI / 2 + Math.PI * 2 * clamped * i / segments;
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            // Outer and inner vertices alternate so the triangle strip fills the ring band.
            buffer.addVertex(matrix, cx + cosA * outer, cy + sinA * outer, 0).setColor(argb);
            buffer.addVertex(matrix, cx + cosA * inner, cy + sinA * inner, 0).setColor(argb);
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        // This restores the cull and blend state changed above.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /** A filled circle drawn row by row. */
    public static void disc(GuiGraphics graphics, float cx, float cy, float radius, int argb) {
        int top = Mth.floor(cy - radius);
        int bottom = Mth.ceil(cy + radius);
        for (int row = top; row < bottom; row++) {
            // Each row is sampled at its vertical centre, and rows that do not reach inside the
            // circle are skipped.
            double dy = row + 0.5 - cy;
            double half = radius * radius - dy * dy;
            if (half > 0) {
                double dx = Math.sqrt(half);
                graphics.fill(Math.round((float) (cx - dx)), row,
                        Math.round((float) (cx + dx)), row + 1, argb);
            }
        }
    }
}
