// Stand-in for Minecraft's MapColor (not available here): map colours by id, packed with a brightness, as map pixels are stored.
package net.minecraft.world.level.material;

public final class MapColor {
    private static final MapColor[] BY_ID = new MapColor[64];

    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor GRASS = new MapColor(1, 0x7FB238);
    public static final MapColor SAND = new MapColor(2, 0xF7E9A3);
    public static final MapColor WOOL = new MapColor(3, 0xC7C7C7);
    public static final MapColor FIRE = new MapColor(4, 0xFF0000);
    public static final MapColor WATER = new MapColor(12, 0x4040FF);
    public static final MapColor WOOD = new MapColor(13, 0x8F7748);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor QUARTZ = new MapColor(14, 0xFFFCF5);
    public static final MapColor COLOR_RED = new MapColor(28, 0x993333);
    public static final MapColor PODZOL = new MapColor(34, 0x815631);
    public static final MapColor DIRT = new MapColor(10, 0x976D4D);
    public static final MapColor DEEPSLATE = new MapColor(59, 0x646464);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
        BY_ID[id] = this;
    }

    public static MapColor byId(int id) {
        // This stub defines only a few colours, so most ids fall back to NONE. Minecraft defines
        // every id from 0 to 61.
        MapColor color = BY_ID[id & 63];
        return color == null ? NONE : color;
    }

    /** The packed byte a map pixel stores: colour id times four plus the brightness. */
    public byte getPackedId(Brightness brightness) {
        return (byte) (id << 2 | brightness.id);
    }

    /** The ABGR colour of a packed map pixel, as images store it. */
    public static int getColorFromPackedId(int packed) {
        MapColor color = byId(packed >> 2 & 63);
        int modifier = Brightness.byId(packed & 3).modifier;
        int r = (color.col >> 16 & 255) * modifier / 255;
        int g = (color.col >> 8 & 255) * modifier / 255;
        int b = (color.col & 255) * modifier / 255;
        return 0xFF000000 | b << 16 | g << 8 | r;
    }

    public enum Brightness {
        LOW(0, 180), NORMAL(1, 220), HIGH(2, 255), LOWEST(3, 135);

        public final int id;
        public final int modifier;

        Brightness(int id, int modifier) {
            this.id = id;
            this.modifier = modifier;
        }

        public static Brightness byId(int id) {
            return values()[id & 3];
        }
    }
}
