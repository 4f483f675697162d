// Stand-in for Minecraft's PackRepository (not available here): the built-in data packs and the world's datapacks/ folders, by id, and which are selected.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class PackRepository {
    private final Map<String, Path> builtIn;
    private final Path datapackFolder;
    private final Map<String, Path> available = new LinkedHashMap<>();
    private final List<String> selected = new ArrayList<>();

    public PackRepository(Map<String, Path> builtIn, Path datapackFolder) {
        this.builtIn = new LinkedHashMap<>(builtIn);
        this.datapackFolder = datapackFolder;
        reload();
        selected.addAll(available.keySet());
    }

    /** Rescans the datapacks folder; packs that are gone are unselected. */
    public void reload() {
        available.clear();
        available.putAll(builtIn);
        if (Files.isDirectory(datapackFolder)) {
            try (Stream<Path> folders = Files.list(datapackFolder)) {
                folders.filter(Files::isDirectory).sorted()
                        .forEach(folder -> available.put("file/" + folder.getFileName(), folder));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        selected.retainAll(available.keySet());
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available.keySet());
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

    public void setSelected(Collection<String> ids) {
        selected.clear();
        ids.stream().filter(available::containsKey).distinct().forEach(selected::add);
    }

    /** The folders of the selected packs, in order: later ones override earlier ones. */
    public List<Path> selectedFolders() {
        return selected.stream().map(available::get).toList();
    }
}
