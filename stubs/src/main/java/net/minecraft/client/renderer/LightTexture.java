// Stand-in for Minecraft's LightTexture (not available here): packed block/sky light values.
package net.minecraft.client.renderer;

public final class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
    public static int block(int packed) { return packed >> 4 & 0xF; }
    public static int sky(int packed) { return packed >> 20 & 0xF; }
}
