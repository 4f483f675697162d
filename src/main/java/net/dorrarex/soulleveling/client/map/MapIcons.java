package net.dorrarex.soulleveling.client.map;

import net.minecraft.client.gui.GuiGraphics;
import net.dorrarex.soulleveling.client.SoulGlyphs;

/**
 * Glyph lookup, drawing and sizing for map markers.
 */
final class MapIcons {
	static final int MERCHANT = 0x6FD08C;

	private MapIcons() {
	}

	/** The glyph for a point's icon name, or null when there is none. */
	static SoulGlyphs.Glyph forIcon(String icon) {
		// A null icon is treated like an unknown one and gets no glyph.
		return switch (icon == null ? "" : icon) {
			case "camp" -> SoulGlyphs.Glyph.CAMP;
			case "fort" -> SoulGlyphs.Glyph.FORT;
			case "church" -> SoulGlyphs.Glyph.CHURCH;
			case "ruin" -> SoulGlyphs.Glyph.RUIN;
			case "tower" -> SoulGlyphs.Glyph.TOWER;
			case "cave" -> SoulGlyphs.Glyph.CAVE;
			case "castle" -> SoulGlyphs.Glyph.CASTLE;
			case "merchant" -> SoulGlyphs.Glyph.MERCHANT;
			default -> null;
		};
	}

	static void draw(GuiGraphics graphics, SoulGlyphs.Glyph glyph, int x, int y, int size, int rgb, float alpha) {
		// The glyph is centred on the given point rather than placed by its corner.
		SoulGlyphs.draw(graphics, glyph, x - size / 2, y - size / 2, size, rgb, alpha);
	}

	/** Picks the value for a point's size class; anything unknown is medium. */
	static int size(String locationSize, int small, int medium, int large) {
		// Every value other than small and large, including an empty string, picks the medium
		// size.
		return switch (locationSize) {
			case "small" -> small;
			case "large" -> large;
			default -> medium;
		};
	}
}
