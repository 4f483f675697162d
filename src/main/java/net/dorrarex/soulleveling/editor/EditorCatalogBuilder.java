/*
 * Builds the pack of brief records that the editor's browser screens show: maps, locations, enemy
 * pools, bosses, loot table ids and shop ids. The result is kept in one static field and reused
 * while the content registry's version number stays the same. `clearCache` forces a rebuild on the
 * next call. Each list is sorted by id string so the order is stable across builds, and each is
 * passed through `EditorCodecs.cap` with a per-kind limit. `bossName` reuses the boss brief logic
 * to give a display name for a single id.
 */
package net.dorrarex.soulleveling.editor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.EnemyPoolDef;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.network.EditorCodecs;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;

/**
 * The server-side catalog for the editor browsers: maps, locations, pools, bosses, loot tables
 * and shops. Cached by content version.
 */
final class EditorCatalogBuilder {
    /**
     * Shared by every caller; holds the last built payload together with the content version it
     * was built from.
     */
    private static EditorCatalogPayload cached;

    private EditorCatalogBuilder() {
    }

    static EditorCatalogPayload build(MinecraftServer server) {
        SoulContent content = ContentRegistry.get();
        // Cache hit only when the stored payload's version equals the current content version; any
        // version change rebuilds everything.
        if (cached != null && cached.version() == content.version()) {
            return cached;
        }
        List<EditorCatalogPayload.MapBrief> maps = content.maps().stream()
                .sorted(Comparator.comparing(map -> map.id().toString()))
                .map(map -> mapBrief(server, map))
                .toList();
        List<EditorCatalogPayload.LocationBrief> locations = content.locations().stream()
                .sorted(Comparator.comparing(location -> location.id().toString()))
                .map(location -> locationBrief(server, location))
                .toList();
        List<EditorCatalogPayload.PoolBrief> pools = content.pools().stream()
                .sorted(Comparator.comparing(pool -> pool.id().toString()))
                .map(EditorCatalogBuilder::poolBrief)
                .toList();
        List<EditorCatalogPayload.BossBrief> bosses = content.bosses().stream()
                .sorted(Comparator.comparing(boss -> boss.id().toString()))
                .map(EditorCatalogBuilder::bossBrief)
                .toList();
        // Loot table ids are read from the server's reloadable registries rather than the content
        // registry, yet they are cached with the rest. So they are refreshed only when the content
        // version changes or `clearCache` runs.
        List<String> lootTables = server.reloadableRegistries().getKeys(Registries.LOOT_TABLE).stream()
                .map(ResourceLocation::toString).sorted().toList();
        List<String> shops = content.shops().stream()
                .map(shop -> shop.id().toString()).sorted().toList();
        // Limits passed to `cap`: 256 for maps, 8192 for loot tables, 2048 for each other list.
        cached = new EditorCatalogPayload(content.version(), false,
                EditorCodecs.cap(maps, 256),
                EditorCodecs.cap(locations, 2048),
                EditorCodecs.cap(pools, 2048),
                EditorCodecs.cap(bosses, 2048),
                EditorCodecs.cap(lootTables, 8192),
                EditorCodecs.cap(shops, 2048));
        return cached;
    }

    static void clearCache() {
        cached = null;
    }

    private static EditorCatalogPayload.MapBrief mapBrief(MinecraftServer server, MapDef map) {
        // The final flag is whether a map JSON for this id already exists in the content pack
        // under soulleveling/map.
        return new EditorCatalogPayload.MapBrief(map.id().toString(),
                map.size().getX(), map.size().getY(), map.size().getZ(),
                map.markers().size(), map.cellKeys().size(), map.demo(), map.weight(),
                map.minimap().isPresent(),
                ContentPack.exists(server, map.id(), "soulleveling/map", ".json"));
    }

    private static EditorCatalogPayload.LocationBrief locationBrief(MinecraftServer server,
            LocationDef location) {
        // The final flag comes from `LocationTools.inContentPack` for this location id.
        return new EditorCatalogPayload.LocationBrief(location.id().toString(), location.displayName(),
                location.size(), List.copyOf(location.tags()), location.weight(), location.maxPerRun(),
                location.rotate(), location.yOffset(), location.activationRadius(),
                location.clearSouls(), location.clearReward(), location.icon(),
                location.structures().stream().map(ResourceLocation::toString).toList(),
                LocationTools.inContentPack(server, location.id()));
    }

    private static EditorCatalogPayload.PoolBrief poolBrief(EnemyPoolDef pool) {
        // Collects up to three distinct entity ids in entry order. Example: entries zombie,
        // zombie, skeleton, spider, husk give [zombie, skeleton, spider], while the count stays 5
        // because it counts every entry, duplicates included.
        List<String> sample = new ArrayList<>();
        for (EnemyPoolDef.Entry entry : pool.entries()) {
            if (sample.size() < 3 && !sample.contains(entry.entity().toString())) {
                sample.add(entry.entity().toString());
            }
        }
        return new EditorCatalogPayload.PoolBrief(pool.id().toString(), pool.entries().size(), sample);
    }

    private static EditorCatalogPayload.BossBrief bossBrief(BossDef boss) {
        // Name fallback order: the boss's own name if set, else the entity type's description id
        // if the entity is registered, else the raw entity id string.
        String name = boss.name().orElseGet(() -> BuiltInRegistries.ENTITY_TYPE
                .getOptional(boss.entity())
                .map(EntityType::getDescriptionId)
                .orElse(boss.entity().toString()));
        // Days are sorted ascending so clients see them in order regardless of how the definition
        // lists them.
        return new EditorCatalogPayload.BossBrief(boss.id().toString(), name,
                boss.entity().toString(), List.copyOf(boss.roles()),
                boss.days().stream().sorted().toList(), List.copyOf(boss.tags()), boss.weight());
    }

    static String bossName(SoulContent content, String id) {
        // A null id gives an empty name, and an id with no matching boss gives back the id itself,
        // so this method never returns null.
        if (id == null) {
            return "";
        }
        return content.boss(id).map(EditorCatalogBuilder::bossBrief)
                .map(EditorCatalogPayload.BossBrief::name).orElse(id);
    }
}
