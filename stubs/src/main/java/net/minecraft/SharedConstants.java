// Stand-in for Minecraft's SharedConstants (not available here): the game version and its data version.
package net.minecraft;

import net.minecraft.server.packs.PackType;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion("1.21.1", new DataVersion(3955));

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }

    public record WorldVersion(String getName, DataVersion getDataVersion) {
        /** The pack format of 1.21.1: 34 for resource packs, 48 for data packs. */
        public int getPackVersion(PackType type) {
            return type == PackType.SERVER_DATA ? 48 : 34;
        }
    }

    public record DataVersion(int getVersion) {
    }
}
