// Stand-in for Minecraft's FastColor (not available here): packing and unpacking of ARGB colours, with a channel-wise lerp.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {
    }

    public static final class ARGB32 {
        private ARGB32() {
        }

        public static int alpha(int color) { return color >>> 24; }
        public static int red(int color) { return color >> 16 & 255; }
        public static int green(int color) { return color >> 8 & 255; }
        public static int blue(int color) { return color & 255; }
        public static int color(int alpha, int red, int green, int blue) { return (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255; }
        public static int color(int alpha, int rgb) { return (alpha & 255) << 24 | rgb & 0xFFFFFF; }
        public static int opaque(int color) { return color | 0xFF000000; }

        public static int lerp(float t, int from, int to) {
            return color(channel(t, alpha(from), alpha(to)), channel(t, red(from), red(to)), channel(t, green(from), green(to)), channel(t, blue(from), blue(to)));
        }

        private static int channel(float t, int a, int b) { return a + (int) Math.floor(t * (b - a)); }
    }
}
