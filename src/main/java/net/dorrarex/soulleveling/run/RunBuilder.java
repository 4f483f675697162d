/*
 * Builds a planned layout into a map instance, one queued task at a time, and fills a RunState
 * that is handed to the completion callback. The constructor queues the tasks in a fixed order:
 * light the layout's graces, place one structure per slot fill, add field bosses, then place
 * map-authored markers. step drains the queue until the deadline passes. Each task runs whole, so
 * a slow placement can overrun its slice. progress reports the share of queued tasks already run.
 * cancel empties the queue, so the next step reports the job as done.
 */
package net.dorrarex.soulleveling.run;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.instance.WorldJob;
import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.LayoutPlanner;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.layout.RunLayout;

import org.slf4j.Logger;

/**
 * Places a layout into its instance as a resumable {@code WorldJob}.
 * {@link #step} runs whole tasks (graces, one structure per slot, field bosses,
 * map markers) until the time slice runs out.
 */
public final class RunBuilder implements WorldJob {

    private final ServerLevel level;
    private final MapInstance instance;
    private final MapDef map;
    private final RunLayout layout;
    private final SoulContent content;
    /**
     * Collects every location, zone, grace, altar and merchant the tasks create, and is what
     * onDone receives.
     */
    private final RunState run = new RunState();
    private final BiConsumer<RunState, Boolean> onDone;
    private final RandomSource random;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    /**
     * Captured after queuing, so a layout with two slot fills gives 1 + 2 + 1 + 1 = 5 tasks.
     */
    private final int total;

    public RunBuilder(ServerLevel level, MapInstance instance, RunLayout layout, SoulContent content,
                      BiConsumer<RunState, Boolean> onDone) {
        this.level = level;
        this.instance = instance;
        this.map = instance.map();
        this.layout = layout;
        this.content = content;
        this.onDone = onDone;
        // Seeded from the layout seed, so the same seed and content repeat the same structure
        // picks and template randomness.
        this.random = RandomSource.create(LayoutPlanner.scramble(layout.seed() + 1L));
        run.setOwner(instance.owner());
        tasks.add(this::lightGraces);
        for (RunLayout.SlotFill fill : layout.slots()) {
            // Each slot gets its own task, so the deadline is checked between structures rather
            // than once for all of them.
            tasks.add(() -> placeLocation(fill));
        }
        tasks.add(this::placeFieldBosses);
        tasks.add(this::placeMapMarkers);
        this.total = tasks.size();
    }

    @Override
    public boolean step(long deadlineNanos) {
        // The deadline is only checked before a task starts. If it has already passed, nothing
        // runs this step.
        while (!tasks.isEmpty() && System.nanoTime() < deadlineNanos) {
            tasks.pollFirst().run();
        }
        // Also true after cancel, since the queue is then empty.
        return tasks.isEmpty();
    }

    public void cancel() {
        tasks.clear();
    }

    @Override
    public float progress() {
        // For example, five tasks with two still queued gives (5 - 2) / 5 = 0.6.
        return total == 0 ? 1F : (float) (total - tasks.size()) / total;
    }

    @Override
    public void onFinished(boolean complete) {
        // When complete is false, the callback receives whatever the tasks registered before the
        // job stopped.
        onDone.accept(run, complete);
    }

    @Override
    public String name() {
        return "place run on Limveld #" + instance.index();
    }

    /** Lights the graces the layout picked. */
    private void lightGraces() {
        for (int marker : layout.graces()) {
            run.lightGrace(level, worldPos(marker));
        }
    }

    private void placeLocation(RunLayout.SlotFill fill) {
        Optional<LocationDef> found = content.location(fill.location());
        // An unknown location, or one with no structures, is skipped without a warning and adds no
        // LocationInstance.
        if (found.isEmpty() || found.get().structures().isEmpty()) {
            return;
        }
        LocationDef def = found.get();
        // A uniform pick from the location's structure list, drawn from the seeded random.
        ResourceLocation chosen = def.structures().get(random.nextInt(def.structures().size()));
        Optional<StructureTemplate> template = ContentRegistry.template(level, chosen);
        if (template.isEmpty()) {
            LOGGER.warn("SoulLeveling: location {} uses missing structure {}", def.id(), chosen);
            return;
        }
        // yOffset shifts the target for the template's anchor up from the marker, or down if
        // negative.
        BlockPos slot = worldPos(fill.marker()).above(def.yOffset());
        LocationPlacer.Placed placed = LocationPlacer.place(
                level, template.get(), slot, LocationPlacer.rotation(fill.rotation()), run, random);
        // nextIndex is the list size, so this index equals the location's position in RunState's
        // list, which onEntityDeath relies on.
        run.add(new LocationInstance(run.nextIndex(), LocationInstance.Kind.LOCATION,
                def.displayName(), def.icon(), def.size(), slot, def.activationRadius(),
                def.clearReward(), placed.points(), placed.gracesOnClear()));
    }

    /** A boss in the open needs no structure: it becomes a location with a single boss spawn point. */
    private void placeFieldBosses() {
        for (RunLayout.FieldBoss fieldBoss : layout.fieldBosses()) {
            Optional<BossDef> boss = content.boss(fieldBoss.boss());
            if (boss.isEmpty()) {
                continue;
            }
            BlockPos pos = worldPos(fieldBoss.marker());
            // Without a configured name, the entity type's translation key is used.
            String name = boss.get().name().orElseGet(
                    () -> BuiltInRegistries.ENTITY_TYPE
                            .get(boss.get().entity()).getDescriptionId());
            // Field bosses get a fixed activation radius of 48 and no clear reward. They have a
            // single spawn point that references the boss definition's id.
            run.add(new LocationInstance(run.nextIndex(), LocationInstance.Kind.FIELD_BOSS,
                    name, "boss", "large", pos, 48, 0L,
                    List.of(new LocationInstance.SpawnPoint(pos, true, boss.get().id(),
                            Set.of(), IntRange.exactly(1))),
                    List.of()));
        }
    }

    /**
     * Map-authored markers: loose enemy camps, roaming-pack zones (when the map's
     * rules allow them), altars, merchants and loot.
     */
    private void placeMapMarkers() {
        for (MapDef.MapMarker entry : map.markers()) {
            Marker marker = entry.marker();
            BlockPos pos = instance.toWorld(entry.pos());
            switch (marker.type()) {
                // Enemy markers without a pool are dropped by spawnPoint. Each valid one becomes a
                // small CAMP location with radius 36.
                case "enemy" -> LocationPlacer.spawnPoint(marker, pos, false).ifPresent(point ->
                        run.add(new LocationInstance(run.nextIndex(), LocationInstance.Kind.CAMP, "", "", "small",
                                pos, 36, 0L, List.of(point), List.of())));
                case "zone" -> {
                    // Zone markers are ignored unless the map's rules enable roaming packs.
                    if (map.rules().roamingPacks()) {
                        SpawnZone.fromMarker(marker, pos, map.rules().roamingPool()).ifPresent(run::addZone);
                    }
                }
                case "altar" -> run.placeAltar(level, pos);
                // Map markers are not rotated, so merchant and loot facing is used exactly as
                // authored.
                case "merchant" -> run.placeMerchant(level, marker, pos, Rotation.NONE);
                case "loot" -> LocationPlacer.placeLoot(level, marker, pos, LocationPlacer.rotation(0));
                // Any other marker type is ignored here.
                default -> {
                }
            }
        }
    }

    /**
     * The index refers to the map's marker list; an index outside it throws
     * IndexOutOfBoundsException.
     */
    private BlockPos worldPos(int markerIndex) {
        return instance.toWorld(map.markers().get(markerIndex).pos());
    }

    private static final Logger LOGGER = LogUtils.getLogger();
}
