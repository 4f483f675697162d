// Stand-in for Minecraft's Font (not available here): measures 6 px a character with line height 9, and wraps text at spaces by width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    /**
     * Every code point counts 6 px here; the real Font sums each glyph's width, so most text
     * measures differently.
     */
    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }
    public int width(Component text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(FormattedCharSequence.plain(text)); }

    /** The longest prefix of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) { return text.substring(0, text.offsetByCodePoints(0, Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / CHAR_WIDTH)))); }

    /** Lines no wider than the width, broken at spaces (a longer word is cut) and at newlines. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : splitPlain(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line, style));
        return lines;
    }

    public List<String> splitPlain(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.length() > perLine) {
                    if (!line.isEmpty()) { lines.add(line.toString()); line.setLength(0); }
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) { lines.add(line.toString()); line.setLength(0); }
                else if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** World-space text: nothing is drawn; answers the x after the text. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) { return (int) x + width(text); }

    /**
     * Draws nothing, unlike the real Font; only the end x is returned.
     */
    public int drawInBatch(Component text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
            DisplayMode mode, int backgroundColor, int packedLight) { return (int) x + width(text); }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
