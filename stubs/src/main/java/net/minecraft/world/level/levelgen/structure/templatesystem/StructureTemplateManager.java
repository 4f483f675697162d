// Stand-in for Minecraft's StructureTemplateManager (not available here): templates from the world's generated folder, then data/<ns>/structure/**.nbt.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;

public class StructureTemplateManager {
    private static final FileToIdConverter LISTER = new FileToIdConverter("structure", ".nbt");

    private final MinecraftServer server;
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new HashMap<>();

    public StructureTemplateManager(MinecraftServer server) {
        this.server = server;
    }

    /** Templates are read again after a data reload. */
    public void onResourceManagerReload(net.minecraft.server.packs.resources.ResourceManager resourceManager) {
        cache.clear();
    }

    /** The world's own templates, written by saving a structure. */
    private Path generatedFile(ResourceLocation id) {
        return server.getWorldFolder().resolve("generated").resolve(id.getNamespace()).resolve("structures")
                .resolve(id.getPath() + ".nbt");
    }

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return cache.computeIfAbsent(id, this::load);
    }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        // Any read failure is thrown here; Minecraft logs it and answers an empty Optional.
        try {
            Path generated = generatedFile(id);
            if (Files.isRegularFile(generated)) {
                try (InputStream in = Files.newInputStream(generated)) {
                    return Optional.of(read(in));
                }
            }
            Optional<Resource> resource = server.getResourceManager().getResource(LISTER.idToFile(id));
            if (resource.isEmpty()) return Optional.empty();
            try (InputStream in = resource.get().open()) {
                return Optional.of(read(in));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StructureTemplate read(InputStream in) throws IOException {
        // The tag is read as stored; Minecraft first upgrades it to the current data version from
        // its DataVersion.
        CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        StructureTemplate template = new StructureTemplate();
        template.load(server.registryAccess().lookupOrThrow(Registries.BLOCK), tag);
        return template;
    }

    /** Every template id: those in the data packs and those the world generated. */
    public Stream<ResourceLocation> listTemplates() {
        Stream<ResourceLocation> packed = LISTER.listMatchingResources(server.getResourceManager()).keySet().stream()
                .map(LISTER::fileToId);
        Path generated = server.getWorldFolder().resolve("generated");
        if (!Files.isDirectory(generated)) return packed;
        try (Stream<Path> files = Files.walk(generated)) {
            Stream<ResourceLocation> own = files.filter(file -> file.toString().endsWith(".nbt")).map(file -> {
                Path relative = generated.relativize(file);
                String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
                return ResourceLocation.tryParse(relative.getName(0) + ":" + path.substring(0, path.length() - 4));
            }).filter(java.util.Objects::nonNull).toList().stream();
            return Stream.concat(packed, own).distinct();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
