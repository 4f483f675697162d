// Stand-in for Minecraft's LevelResource (not available here): folders of a world.
package net.minecraft.world.level.storage;

public record LevelResource(String getId) {
    public static final LevelResource ROOT = new LevelResource(".");
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    public static final LevelResource GENERATED_DIR = new LevelResource("generated");
}
