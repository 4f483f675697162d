package net.dorrarex.soulleveling.instance;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/** The Limveld dimension, where every copy of the run maps lives. Safe to load on the client. */
public final class Limveld {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ResourceKey<Level> DIMENSION = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("soulleveling", "limveld"));

    /** Keeps chunks being built or flown over loaded for a while; it expires by itself. */
    public static final TicketType<ChunkPos> BUILD_TICKET = TicketType.create("soulleveling_build",
            Comparator.comparingInt(ChunkPos::x).thenComparingInt(ChunkPos::z), 200);

    private Limveld() {
    }

    public static boolean is(Level level) {
        // Comparing by reference works because resource keys are interned.
        return level != null && level.dimension() == DIMENSION;
    }

    /** The Limveld level, or null when the dimension is missing (no data pack defines it). */
    public static ServerLevel level(MinecraftServer server) {
        return server.getLevel(DIMENSION);
    }

    /** No hunger inside Limveld when the config says so. */
    public static boolean suspendsHunger(Level level) {
        return is(level) && SoulLevelConfig.NO_HUNGER.get();
    }

    /** Deletes Limveld's saved chunks and entities, so no copy survives a restart. */
    public static void wipeSaveFolder(MinecraftServer server) {
        // The folder is <world>/dimensions/soulleveling/limveld.
        Path folder = server.getWorldPath(LevelResource.ROOT).resolve("dimensions")
                .resolve(DIMENSION.location().getNamespace()).resolve(DIMENSION.location().getPath());
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            // Deepest paths come first, so each folder is empty by the time it is deleted.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        } catch (IOException exception) {
            // A failed delete stops the wipe there, and the remaining files stay.
            LOGGER.error("SoulLeveling: could not wipe the Limveld save folder {}", folder, exception);
        }
    }
}
