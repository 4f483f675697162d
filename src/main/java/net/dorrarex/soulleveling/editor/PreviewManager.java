package net.dorrarex.soulleveling.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.expedition.LimveldBorder;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.instance.JobScheduler;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.layout.LayoutPlanner;
import net.dorrarex.soulleveling.layout.RunLayout;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.run.LocationInstance;
import net.dorrarex.soulleveling.run.RunBuilder;
import net.dorrarex.soulleveling.util.SafePlacement;

/**
 * Test play: plan a run from a content map and seed, build it with {@link RunBuilder} through
 * {@link JobScheduler}, and teleport the tester to the run's landing.
 *
 * One preview per owner; starting a new one cancels the old one. The build callback checks
 * {@code PREVIEWS} ownership first, so a cancelled or cleared preview never reaches the
 * summary or teleport even if its build finishes later.
 */
public final class PreviewManager {

    /** UUID used for console and command-block owners, which have no real player UUID. */
    static final UUID CONSOLE = new UUID(0L, 21472694738701380L);

    /** Snapshot for the tray; {@code landing} is filled once the build finishes. */
    public record Status(ResourceLocation mapId, long seed, Stage stage,
                         float progress, int instance, String landing) {
        public enum Stage { RESERVING, BUILDING, READY }
    }

    /**
     * One owner's preview; the final fields are captured at start, while placing, job and landing
     * move it through the stages.
     */
    private static final class Preview {
        private final MapInstance instance;
        private final long seed;
        private final CommandSourceStack source;
        private final ResourceKey<Level> returnDimension;
        private final Vec3 returnPos;
        /**
         * Set before the build is submitted so later ticks skip this entry; never cleared, so a
         * preview builds at most once.
         */
        private boolean placing;
        private RunBuilder job;
        private String landing;

        private Preview(MapInstance instance, long seed, CommandSourceStack source,
                        ResourceKey<Level> returnDimension, Vec3 returnPos) {
            this.instance = instance;
            this.seed = seed;
            this.source = source;
            this.returnDimension = returnDimension;
            this.returnPos = returnPos;
        }
    }

    /**
     * Keyed by owner UUID, so one preview per player, plus one shared by every console and
     * command-block caller.
     */
    private static final Map<UUID, Preview> PREVIEWS = new HashMap<>();

    private PreviewManager() {}

    /** Reserve a map slot for the caller. False while parties are waiting or when no slot is free. */
    static boolean start(CommandSourceStack source, ResourceLocation mapId, long seed) {
        ServerPlayer player = source.getPlayer();
        UUID caller = player != null ? player.getUUID() : CONSOLE;
        // a second preview replaces the first (and releases its slot)
        cancel(caller, source.getServer(), false);

        // Parties waiting for a slot take precedence over test play.
        if (PartyManager.hasWaitingParties()) {
            return false;
        }
        Optional<MapInstance> instance = InstanceManager.reserve(caller, Optional.of(mapId));
        if (instance.isEmpty()) {
            return false;
        }
        Preview preview = new Preview(instance.get(), seed, source,
                player != null ? player.level().dimension() : null,
                player != null ? player.position() : Vec3.ZERO);
        PREVIEWS.put(caller, preview);
        return true;
    }

    /** Current stage and progress of the caller's preview, if it has one. */
    static Optional<Status> status(UUID caller) {
        Preview preview = PREVIEWS.get(caller);
        if (preview == null || preview.instance.map() == null) {
            return Optional.empty();
        }
        ResourceLocation mapId = preview.instance.map().id();
        // The stage follows from which field is set: landing means READY, a job means BUILDING,
        // otherwise still RESERVING.
        if (preview.landing != null) {
            return Optional.of(new Status(mapId, preview.seed, Status.Stage.READY, 1f,
                    preview.instance.index(), preview.landing));
        }
        if (preview.job != null) {
            return Optional.of(new Status(mapId, preview.seed, Status.Stage.BUILDING,
                    preview.job.progress(), preview.instance.index(), ""));
        }
        return Optional.of(new Status(mapId, preview.seed, Status.Stage.RESERVING,
                preview.instance.progress(), preview.instance.index(), ""));
    }

    /** Server tick: start builds for reservations that are ready, then teleport when done. */
    public static void tick(MinecraftServer server) {
        // Iterates a copy because the build callback and cancel can change PREVIEWS while the loop
        // runs.
        for (Map.Entry<UUID, Preview> entry : Map.copyOf(PREVIEWS).entrySet()) {
            Preview preview = entry.getValue();
            if (preview.placing || !preview.instance.isReadyFor(entry.getKey())) {
                continue;
            }
            preview.placing = true;
            SoulContent content = ContentRegistry.get();
            MapDef map = preview.instance.map();
            RunLayout layout = LayoutPlanner.plan(content.plannerInput(map), preview.seed);
            ServerLevel level = Limveld.level(server);
            preview.job = new RunBuilder(level, preview.instance, layout, content, (run, success) -> {
                // the preview may have been cancelled/reset while this build finished
                if (PREVIEWS.get(entry.getKey()) != preview) {
                    return;
                }
                long placed = run.locations().stream()
                        .filter(location -> location.kind() == LocationInstance.Kind.LOCATION).count();
                long bosses = run.locations().stream()
                        .filter(location -> location.kind() == LocationInstance.Kind.FIELD_BOSS).count();
                // the planner's spawn marker, else a surface spot near the slot's center
                BlockPos landing = layout.spawn() >= 0
                        ? preview.instance.toWorld(map.markers().get(layout.spawn()).pos())
                        : SafePlacement.findSurfaceSpot(level, preview.instance.centerX(),
                                preview.instance.centerZ(), 24)
                                .orElse(BlockPos.containing(preview.instance.centerX(),
                                        map.minY() + map.size().getY(), preview.instance.centerZ()));
                preview.landing = landing.toShortString();
                preview.source.sendSuccess(() -> Component.translatable(
                        "message.soulleveling.editor.preview_summary",
                        map.id().toString(), Long.toString(preview.seed), preview.instance.index(),
                        placed, run.graces().size(), bosses, landing.toShortString()), false);
                ServerPlayer tester = server.getPlayerList().getPlayer(entry.getKey());
                if (tester != null) {
                    // Adds 0.5 on x and z to centre in the block and 1 on y to stand on top of it;
                    // for example, (10, 64, -3) gives (10.5, 65, -2.5).
                    LimveldBorder.teleport(tester, level, landing.getX() + 0.5,
                            landing.getY() + 1, landing.getZ() + 0.5,
                            tester.getYRot(), tester.getXRot());
                    tester.sendSystemMessage(Component.translatable(
                            "message.soulleveling.editor.preview_ready",
                            map.id().toString(), Long.toString(preview.seed)));
                }
            });
            // The job field is set before submitting, so status reports BUILDING as soon as the
            // build is queued.
            JobScheduler.submit(preview.job, true);
        }
    }

    /** Release the preview's slot and optionally teleport the owner back to where it started. */
    static boolean cancel(CommandSourceStack source, boolean teleportBack) {
        ServerPlayer player = source.getPlayer();
        return cancel(player != null ? player.getUUID() : CONSOLE, source.getServer(), teleportBack);
    }

    static boolean cancel(UUID caller, MinecraftServer server, boolean teleportBack) {
        // Removing first makes a repeat cancel return false and keeps a late build callback from
        // running.
        Preview preview = PREVIEWS.remove(caller);
        if (preview == null) {
            return false;
        }
        InstanceManager.release(preview.instance);
        // The server may be null; then the slot is still released but nobody is teleported.
        ServerPlayer player = server == null ? null : server.getPlayerList().getPlayer(caller);
        if (teleportBack && player != null && preview.returnDimension != null) {
            ServerLevel level = server.getLevel(preview.returnDimension);
            if (level != null) {
                LimveldBorder.teleport(player, level, preview.returnPos.x, preview.returnPos.y,
                        preview.returnPos.z, player.getYRot(), player.getXRot());
            }
        }
        return true;
    }

    public static boolean isPreviewing(UUID player) {
        return PREVIEWS.containsKey(player);
    }

    /** Disconnecting is a cancel: release the slot, no teleport. */
    public static void onLogout(ServerPlayer player) {
        cancel(player.getUUID(), player.getServer(), false);
    }

    /** Forget every preview without releasing slots or teleporting. */
    public static void clearAll() {
        // The map is emptied without releasing slots, so any build still running finds no owner
        // and stops at its ownership check.
        PREVIEWS.clear();
    }
}
