package net.dorrarex.soulleveling.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * The small monochrome glyphs used by markers, map icons and widgets, packed in one atlas of
 * 14-pixel cells, {@value #WIDTH} pixels wide. Glyphs are white and tinted when drawn.
 *
 * <p>The atlas is built in code and registered as a dynamic texture on first use; every cell
 * holds a plain filled square.
 */
public final class SoulGlyphs {
    public static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("soulleveling", "glyphs");
    /** One glyph cell, in atlas pixels. */
    private static final int CELL = 14;
    /** Atlas width in pixels: 16 cells a row. */
    private static final int WIDTH = 224;
    /**
     * 224 / 14 gives 16 columns.
     */
    private static final int COLUMNS = WIDTH / CELL;
    /** Atlas height in pixels: enough rows for every glyph (36 glyphs give 3 rows, 42 px). */
    public static final int HEIGHT = (Glyph.values().length + COLUMNS - 1) / COLUMNS * CELL;

    /**
     * Tracks whether TEXTURE is registered right now; release clears it so the next draw registers
     * a fresh atlas.
     */
    private static boolean uploaded;

    private SoulGlyphs() {
    }

    /** Atlas order is declaration order: left to right, then the next row. */
    public enum Glyph {
        // Marker types (MarkerStyle).
        GRACE, ALTAR, ANCHOR, SLOT, LOOT, BOSS, NIGHTLORD, FIELD_BOSS, MERCHANT, ENEMY, SPAWN, ARENA,
        /**
         * Reordering or inserting constants moves every later glyph's cell. The atlas is built
         * from the same order, so drawing stays consistent.
         */
        UNKNOWN,
        // Location icons on the maps (MapIcons).
        CAMP, FORT, CHURCH, RUIN, TOWER, CAVE, CASTLE,
        // Interface.
        CHECK, CROSS, PLUS, TRASH, COPY, REFRESH, DICE, EYE, INFO, WARNING, PIN, ARROW, MAPS, REGION,
        CORNER_A, CORNER_B;

        /** Left edge of this glyph's cell in the atlas. */
        public int u() {
            // For example, ordinal 17 lies in column 17 % 16 = 1, so u is 14.
            return ordinal() % COLUMNS * CELL;
        }

        /** Top edge of this glyph's cell in the atlas. */
        public int v() {
            // For example, ordinal 17 lies in row 17 / 16 = 1, so v is 14.
            return ordinal() / COLUMNS * CELL;
        }
    }

    /** Builds and registers the atlas once; later calls do nothing until {@link #release}. */
    public static void ensureUploaded() {
        if (uploaded) {
            return;
        }
        // The true flag asks for zeroed memory, so every pixel not painted below stays fully
        // transparent.
        NativeImage image = new NativeImage(WIDTH, HEIGHT, true);
        for (Glyph glyph : Glyph.values()) {
            // A white square with a 2 px transparent margin, so neighbouring cells never bleed
            // into each other when sampled at small sizes.
            for (int y = 2; y < CELL - 2; y++) {
                for (int x = 2; x < CELL - 2; x++) {
                    // x and y run from 2 to 11, so each glyph is a 10 by 10 square inside its
                    // 14-pixel cell.
                    image.setPixelRGBA(glyph.u() + x, glyph.v() + y, 0xFFFFFFFF);
                }
            }
        }
        Minecraft.getInstance().getTextureManager().register(TEXTURE, new DynamicTexture(image));
        // Set only after registration returns, so a failed registration is tried again on the next
        // call.
        uploaded = true;
    }

    /** Frees the atlas (logout); the next draw uploads it again. */
    public static void release() {
        // The flag tracks registration, so releasing before any upload does nothing.
        if (uploaded) {
            Minecraft.getInstance().getTextureManager().release(TEXTURE);
            uploaded = false;
        }
    }

    /** Draws {@code glyph} into a {@code size}-pixel square at (x, y), tinted {@code rgb}. */
    public static void draw(GuiGraphics graphics, Glyph glyph, int x, int y, int size, int rgb, float alpha) {
        // Nothing is drawn for zero alpha or an empty square, which also skips the state changes.
        if (glyph == null || alpha <= 0.0F || size <= 0) return;
        ensureUploaded();
        // Flush pending batched draws before changing the shader color.
        graphics.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Any alpha byte in rgb is ignored; alpha above 1 is capped.
        graphics.setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F,
                Math.min(1.0F, alpha));
        try {
            // The whole 14-pixel cell is scaled to size; the atlas size is passed so u and v map
            // to the right texels.
            graphics.blit(TEXTURE, x, y, size, size, glyph.u(), glyph.v(), CELL, CELL, WIDTH, HEIGHT);
        } finally {
            // Reset in finally so a failing blit never leaves the tint or blending on for later
            // draws.
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.disableBlend();
        }
    }
}
