// Stand-in for Minecraft's ResourceManager (not available here): the merged files of the data packs, listed by folder.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    /** Every file under data/<namespace>/<folder>/ whose id passes the filter; the last pack wins. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
