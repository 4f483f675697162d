/*
 * Wraps the editor catalog sent by the server into the lookups needed by the marker checks and the
 * suggestion popups. The constructor indexes the payload once. Locations with at least one
 * structure and every boss become planner inputs, and location and boss tags are counted by how
 * many entries carry them. Without a payload the view reports not loaded, returns empty lists and
 * treats every tag as known, so nothing is flagged before the catalog arrives. Container-block
 * suggestions come from the block registry instead and are cached across all views.
 */
package net.dorrarex.soulleveling.client.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.editor.spec.MarkerHints;
import net.dorrarex.soulleveling.editor.spec.ParamSpec;
import net.dorrarex.soulleveling.layout.PlannerInput;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;

public final class CatalogView implements MarkerHints.ContentView {

    /** 입장 전 폴백 — 카탈로그가 아직 안 왔어도 콘텐츠 경고를 내지 않는다 */
    static final CatalogView EMPTY = new CatalogView(null);

    /**
     * Shared by every instance and built on first use, because the block registry does not depend
     * on the catalog; null means not built yet.
     */
    private static List<SoulSuggestPopup.Suggestion> containers;

    private final EditorCatalogPayload payload;
    private final List<PlannerInput.Location> locations = new ArrayList<>();
    private final List<PlannerInput.Boss> bosses = new ArrayList<>();
    private final Set<String> pools = new HashSet<>();
    private final Set<String> bossIds = new HashSet<>();
    private final Set<String> lootTables = new HashSet<>();
    /**
     * TreeMap keeps tags sorted, so tag suggestions list alphabetically; each value is the number
     * of entries carrying that tag.
     */
    private final Map<String, Integer> locationTags = new TreeMap<>();
    private final Map<String, Integer> bossTags = new TreeMap<>();
    /**
     * LinkedHashMap keeps payload order; a later brief with the same id replaces an earlier one.
     */
    private final Map<String, EditorCatalogPayload.LocationBrief> locationById = new LinkedHashMap<>();

    CatalogView(EditorCatalogPayload payload) {
        this.payload = payload;
        if (payload == null) {
            return;
        }
        for (EditorCatalogPayload.LocationBrief brief : payload.locations()) {
            locationById.put(brief.id(), brief);
            // A location without structures is still indexed by id and has its tags counted, but
            // it is left out of the planner's locations.
            if (!brief.structures().isEmpty()) {
                locations.add(new PlannerInput.Location(
                    brief.id(), brief.size(), Set.copyOf(brief.tags()),
                    brief.weight(), brief.maxPerRun(), brief.rotate()));
            }
            // merge adds 1 for each brief, so a tag carried by three locations maps to 3.
            brief.tags().forEach(tag -> locationTags.merge(tag, 1, Integer::sum));
        }
        for (EditorCatalogPayload.BossBrief brief : payload.bosses()) {
            bossIds.add(brief.id());
            bosses.add(new PlannerInput.Boss(brief.id(), Set.copyOf(brief.roles()),
                Set.copyOf(brief.days()), Set.copyOf(brief.tags()), brief.weight()));
            brief.tags().forEach(tag -> bossTags.merge(tag, 1, Integer::sum));
        }
        payload.pools().forEach(pool -> pools.add(pool.id()));
        lootTables.addAll(payload.lootTables());
    }

    @Override
    public boolean loaded() {
        return payload != null;
    }

    /**
     * Returns the backing list, not a copy, so callers must not modify it.
     */
    @Override
    public Collection<PlannerInput.Location> locations() {
        return locations;
    }

    @Override
    public Collection<PlannerInput.Boss> bosses() {
        return bosses;
    }

    /**
     * Without a payload the sets are empty, so this check and the other has checks answer false;
     * loaded() tells that case apart.
     */
    @Override
    public boolean hasPool(String id) {
        return pools.contains(id);
    }

    @Override
    public boolean hasBoss(String id) {
        return bossIds.contains(id);
    }

    @Override
    public boolean hasLootTable(String id) {
        return lootTables.contains(id);
    }

    public List<EditorCatalogPayload.MapBrief> maps() {
        return payload == null ? List.of() : payload.maps();
    }

    public List<EditorCatalogPayload.LocationBrief> locationBriefs() {
        return payload == null ? List.of() : payload.locations();
    }

    public List<EditorCatalogPayload.BossBrief> bossBriefs() {
        return payload == null ? List.of() : payload.bosses();
    }

    public List<EditorCatalogPayload.PoolBrief> poolBriefs() {
        return payload == null ? List.of() : payload.pools();
    }

    /** 아직 알 수 없는 태그는 "카탈로그가 안 왔다"는 뜻이지 "틀렸다"가 아니다 */
    public boolean knowsLocationTag(String tag) {
        return !loaded() || locationTags.containsKey(tag);
    }

    /**
     * Same rule as knowsLocationTag, applied to boss tags.
     */
    public boolean knowsBossTag(String tag) {
        return !loaded() || bossTags.containsKey(tag);
    }

    public List<SoulSuggestPopup.Suggestion> suggestions(ParamSpec.Source source) {
        // Before the catalog arrives, only container blocks can be suggested, since they come from
        // the local registry.
        if (payload == null) {
            return source == ParamSpec.Source.CONTAINER_BLOCKS ? containers() : List.of();
        }
        return switch (source) {
            // The hint joins the sample ids with the namespace cut off: minecraft:zombie and
            // minecraft:skeleton give "zombie, skeleton". An id without ':' stays whole, since
            // indexOf returns -1 and substring starts at 0.
            case POOLS -> payload.pools().stream()
                .map(pool -> new SoulSuggestPopup.Suggestion(pool.id(), pool.sample().stream()
                    .map(id -> id.substring(id.indexOf(':') + 1))
                    .reduce((a, b) -> a + ", " + b).orElse("")))
                .toList();
            case BOSSES -> payload.bosses().stream()
                .map(boss -> new SoulSuggestPopup.Suggestion(boss.id(),
                    Component.translatable(boss.name()).getString()))
                .toList();
            case LOCATION_TAGS -> tagSuggestions(locationTags, "gui.soulleveling.editor.suggest.locations");
            case BOSS_TAGS -> tagSuggestions(bossTags, "gui.soulleveling.editor.suggest.bosses");
            case LOOT_TABLES -> {
                // 상자 루트 테이블을 위쪽에 — 스크롤 밖이면 '있다'는 사실이 묻힌다
                List<String> sorted = new ArrayList<>(payload.lootTables());
                // false sorts before true, so ids containing chests/ come first and each group is
                // alphabetical: minecraft:chests/a comes before minecraft:blocks/a.
                sorted.sort(Comparator
                    .comparing((String id) -> !id.contains("chests/"))
                    .thenComparing(id -> id));
                yield sorted.stream()
                    .map(id -> new SoulSuggestPopup.Suggestion(id, ""))
                    .toList();
            }
            case CONTAINER_BLOCKS -> containers();
            case SHOPS -> payload.shops().stream()
                .map(id -> new SoulSuggestPopup.Suggestion(id, ""))
                .toList();
            case NONE -> List.of();
        };
    }

    private static List<SoulSuggestPopup.Suggestion> tagSuggestions(Map<String, Integer> tags, String key) {
        List<SoulSuggestPopup.Suggestion> result = new ArrayList<>();
        // The hint is the translated key with the tag's count as its argument; a tag on 3
        // locations passes 3.
        tags.forEach((tag, count) -> result.add(new SoulSuggestPopup.Suggestion(
            tag, Component.translatable(key, count).getString())));
        return result;
    }

    private static List<SoulSuggestPopup.Suggestion> containers() {
        if (containers != null) {
            return containers;
        }
        List<SoulSuggestPopup.Suggestion> result = new ArrayList<>();
        // Walks every registered block, but only a BaseEntityBlock has a block entity whose type
        // can be tested.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof BaseEntityBlock entityBlock) {
                try {
                    // Creates a throwaway block entity at the origin only to test its type; it is
                    // never placed in a level.
                    BlockEntity entity = entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
                    if (entity instanceof RandomizableContainer) {
                        result.add(new SoulSuggestPopup.Suggestion(
                            BuiltInRegistries.BLOCK.getKey(block).toString(),
                            Component.translatable(block.getDescriptionId()).getString()));
                    }
                } catch (RuntimeException ignored) {
                    // 블록 엔터티를 못 만드는 모드 블록 — 컨테이너로 칠 수 없다
                }
            }
        }
        // Sorted by value, the registry id string, so the list order is stable from run to run.
        result.sort(java.util.Comparator.comparing(SoulSuggestPopup.Suggestion::value));
        // Stored as an immutable copy, so the cached list handed to every caller cannot be
        // changed.
        containers = List.copyOf(result);
        return containers;
    }

    /**
     * Returns null for an unknown id, and always when there is no payload, since the map is then
     * empty.
     */
    public EditorCatalogPayload.LocationBrief location(String id) {
        return locationById.get(id);
    }
}
