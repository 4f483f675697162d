// Stand-in for Minecraft's SharedConstants (not available here): the game version and its data version.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion("1.21.1", new DataVersion(3955));

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }

    public record WorldVersion(String getName, DataVersion getDataVersion) {
    }

    public record DataVersion(int getVersion) {
    }
}
