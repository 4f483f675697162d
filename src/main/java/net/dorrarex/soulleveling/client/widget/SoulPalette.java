package net.dorrarex.soulleveling.client.widget;

/** Shared surface and text colors (RGB, no alpha). */
public final class SoulPalette {
    /** Gold accents. */
    public static final int GOLD = 0xE2BC70;
    public static final int GOLD_BRIGHT = 0xFFE09A;

    /** Text tiers. */
    public static final int TEXT = 0xE7DFD0;
    public static final int SECONDARY = 0xAAA394;
    public static final int MUTED = 0x706B62;
    public static final int DANGER = 0xD56759;
    public static final int ALLY = 0x6FA8DC;

    /** Data colors. */
    public static final int RAIN = 0xB69CF0;
    public static final int SEA = 0x1B2A38;
    public static final int OK = 0x8FBF6A;

    /** Surfaces. Cards blend BG→BG_HOVER on hover; insets recess below a card. */
    public static final int BG = 0x161512;
    public static final int BG_HOVER = 0x2A261D;
    public static final int INSET = 0x0D0C0A;

    /** Hairlines and states. */
    public static final int BORDER = 0x716040;
    public static final int BORDER_HOVER = 0xD1AA60;
    public static final int BORDER_OFF = 0x514B40;
    public static final int DISABLED_TEXT = 0x77736A;

    private SoulPalette() {
    }

    /** Linearly mixes two RGB colors; {@code progress} is clamped to [0, 1]. */
    public static int blend(int from, int to, float progress) {
        // Progress outside 0..1 is clamped, so the result stays between the two inputs. Any alpha
        // byte in the inputs is discarded.
        float clamped = Math.max(0.0F, Math.min(1.0F, progress));
        int r = Math.round(((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * clamped);
        int g = Math.round(((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * clamped);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * clamped);
        // Each channel is rounded separately. For example, blending 0x000000 toward 0xFFFFFF at
        // 0.5 gives 128 per channel, which is 0x808080.
        return (r << 16) | (g << 8) | b;
    }
}
