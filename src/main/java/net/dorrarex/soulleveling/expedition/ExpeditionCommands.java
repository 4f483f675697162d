/*
 * Builds the /nightreign command tree, adds an /expedition alias for it, and runs each subcommand
 * through a static handler. Each handler mostly hands the work to PartyManager, ExpeditionManager,
 * WatchManager, HeroService or ContentRegistry. A refusal is reported with sendFailure and returns
 * 0, and success returns 1, except listClasses, which returns the number of classes. Branches are
 * gated either by SoulPermissions checks or by the vanilla gamemaster permission level, so each
 * node's requires() decides who can see it and who can run it.
 */
package net.dorrarex.soulleveling.expedition;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.dorrarex.soulleveling.SoulPermissions;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.editor.EditorCommands;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.expedition.flight.HawkPath;
import net.dorrarex.soulleveling.expedition.flight.HawkRoutes;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.util.SafePlacement;

/** Registers /nightreign (aliased as /expedition) and its subcommands. */
public final class ExpeditionCommands {
    private ExpeditionCommands() {}

    /**
     * Plain "start" always passes an empty seed. The "seed" branch requires START_NOW, so a player
     * who reaches the ready-check path in start() never has a seed.
     */
    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        LiteralArgumentBuilder<CommandSourceStack> root = Commands
                .literal("nightreign")
                .then(Commands.literal("start")
                        .executes(context -> start(context.getSource(), OptionalLong.empty()))
                        .then(Commands.literal("seed")
                                .requires(source -> SoulPermissions.has(source, SoulPermissions.START_NOW))
                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                        .executes(context -> start(context.getSource(),
                                                OptionalLong.of(LongArgumentType.getLong(context, "seed")))))))
                .then(Commands.literal("leave")
                        .executes(context -> leave(context.getSource())))
                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))
                .then(Commands.literal("watch")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> watch(context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("unwatch")
                        .executes(context -> unwatch(context.getSource())))
                // Admin-only: skip a phase.
                .then(Commands.literal("skip")
                        .requires(source -> SoulPermissions.has(source, SoulPermissions.ADMIN))
                        .executes(context -> skip(context.getSource())))
                // Op-gated: a single hawk ride near the caller, to test flight.
                .then(Commands.literal("flighttest")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> flightTest(context.getSource().getPlayerOrException())))
                // Admin-only: ends the target's running expedition as cancelled.
                .then(Commands.literal("stop")
                        .requires(source -> SoulPermissions.has(source, SoulPermissions.ADMIN))
                        .executes(context -> stop(context.getSource(),
                                context.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(context -> stop(context.getSource(),
                                        EntityArgument.getPlayer(context, "player")))))
                .then(Commands.literal("class")
                        .then(Commands.literal("list")
                                .executes(context -> listClasses(context.getSource())))
                        .then(Commands.literal("set")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("class", ResourceLocationArgument.id())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                        ContentRegistry.get().classes().stream().map(ClassDef::id),
                                                        builder))
                                                .executes(context -> setClass(context.getSource(),
                                                        EntityArgument.getPlayer(context, "player"),
                                                        ResourceLocationArgument.getId(context, "class"))))))
                        .then(Commands.literal("charge")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .executes(context -> charge(context.getSource(),
                                        context.getSource().getPlayerOrException()))
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(context -> charge(context.getSource(),
                                                EntityArgument.getPlayer(context, "player"))))));
        // The admin and editor branches must be attached to the builder before
        // dispatcher.register. Otherwise they would be missing from the built node that the alias
        // redirects to.
        root.then(AdminCommands.build());
        EditorCommands.attach(root);
        // register returns the built node, and the redirect below needs that node. This is why the
        // alias can only be created after this call.
        LiteralCommandNode<CommandSourceStack> node = dispatcher.register(root);
        // A redirect forwards whatever follows "expedition" to the nightreign node's children.
        // Every subcommand, including the permission-gated ones, therefore works under both names
        // with the same requirements.
        dispatcher.register(Commands.literal("expedition").redirect(node));
    }

    /**
     * PartyManager.allow is checked first and returns 0 without sending a message here. Only after
     * it passes does the caller's START_NOW permission choose between a party ready check and an
     * immediate start.
     */
    private static int start(CommandSourceStack source, OptionalLong seed) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!PartyManager.allow(player)) {
            return 0;
        }
        if (!SoulPermissions.has(source, SoulPermissions.START_NOW)) {
            // Without permission for an immediate start, go through the party ready check.
            Optional<Component> declined = PartyManager.startWithReadyCheck(player);
            declined.ifPresent(source::sendFailure);
            // The ready check reports a refusal as a message to show. An empty Optional means it
            // was accepted, so the command succeeds.
            return declined.isPresent() ? 0 : 1;
        }
        ExpeditionManager.StartResult result = PartyManager.startNow(player, seed);
        // QUEUED counts as success because the start has been accepted for later. Any other result
        // is shown to the caller through its own translation key.
        if (result == ExpeditionManager.StartResult.SUCCESS || result == ExpeditionManager.StartResult.QUEUED) {
            return 1;
        }
        source.sendFailure(Component.translatable(result.messageKey()));
        return 0;
    }

    /**
     * The watcher check must come first, so a spectator is routed to unwatch and never reaches
     * ExpeditionManager.leave.
     */
    private static int leave(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // A watcher leaving just stops watching.
        if (WatchManager.isWatching(player)) {
            return unwatch(source);
        }
        if (!ExpeditionManager.leave(player, true)) {
            source.sendFailure(Component.translatable("message.soulleveling.expedition.none"));
            return 0;
        }
        return 1;
    }

    /**
     * The caller's own run is preferred; a watcher falls back to the run they are watching. No run
     * gives a success-styled "none" message but returns 0.
     */
    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<Expedition> run = ExpeditionManager.of(player)
                .or(() -> WatchManager.watchedRun(player));
        if (run.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("message.soulleveling.expedition.none"), false);
            return 0;
        }
        Expedition expedition = run.get();
        // For the time display, 125 remaining seconds become 125 / 60 = 2 and 125 % 60 = 5, which
        // format as "2:05".
        int secondsLeft = expedition.remainingSeconds();
        source.sendSuccess(() -> Component.translatable("message.soulleveling.expedition.status",
                ExpeditionPhase.roman(expedition.day()),
                Component.translatable(expedition.phase().translationKey()),
                "%d:%02d".formatted(secondsLeft / 60, secondsLeft % 60),
                expedition.standingCount(),
                expedition.participants().size()), false);
        return 1;
    }

    /**
     * The allow check applies to watching as well as starting. The self check compares references,
     * which works because both players come from the same server.
     */
    private static int watch(CommandSourceStack source, ServerPlayer target) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!PartyManager.allow(player)) {
            return 0;
        }
        if (target == player) {
            source.sendFailure(Component.translatable("message.soulleveling.watch.self"));
            return 0;
        }
        Optional<Component> refused = WatchManager.watchPlayer(player, target);
        refused.ifPresent(source::sendFailure);
        return refused.isPresent() ? 0 : 1;
    }

    private static int unwatch(CommandSourceStack source) throws CommandSyntaxException {
        Optional<Component> refused = WatchManager.unwatch(source.getPlayerOrException());
        refused.ifPresent(source::sendFailure);
        return refused.isPresent() ? 0 : 1;
    }

    /**
     * This skips the phase only in the caller's own expedition. The command has no argument, so it
     * cannot target someone else's run.
     */
    private static int skip(CommandSourceStack source) throws CommandSyntaxException {
        Optional<Expedition> expedition = ExpeditionManager.of(source.getPlayerOrException());
        if (expedition.isEmpty()) {
            source.sendFailure(Component.translatable("message.soulleveling.expedition.none"));
            return 0;
        }
        expedition.get().skipPhase();
        return 1;
    }

    /**
     * Test ride: spawns a hawk on a planned route that ends at the caller's
     * position and seats the caller on it. Refused while the caller is in an
     * expedition or already riding something.
     */
    private static int flightTest(ServerPlayer player) {
        // A participant or anyone already mounted is refused, so a test ride can never take over a
        // live expedition or a current vehicle.
        if (ExpeditionManager.isParticipant(player) || player.isPassenger()) {
            player.sendSystemMessage(Component.translatable("message.soulleveling.flight.test_busy"));
            return 0;
        }
        ServerLevel level = player.serverLevel();
        double speed = SoulLevelConfig.HAWK_SPEED.get();
        // Minecraft's facing vector for yaw is (-sin, cos). At yaw 0 the centre is 60 blocks
        // toward +Z, and at yaw 90 degrees it is 60 blocks toward -X.
        double yaw = Math.toRadians(player.getYRot());
        // Route centre: 60 blocks in the direction the caller faces.
        double centreX = player.getX() - Math.sin(yaw) * 60.0;
        double centreZ = player.getZ() + Math.cos(yaw) * 60.0;
        double callerY = player.getY();
        // The route has radius 60 around that centre and ends at the caller's own X and Z. Its two
        // heights are taken from the caller's Y, and it is seeded from the player's random source
        // so each ride can differ. Only the first leg returned is used.
        HawkRoutes.Leg leg = HawkRoutes.plan(centreX, centreZ, 60.0, player.getX(), player.getZ(),
                callerY + 45.0, callerY + 30.0, speed, 1,
                player.getRandom().nextLong()).get(0);
        // The path uses the same configured speed as the route plan, so the hawk flies at the pace
        // the route was planned for.
        HawkPath path = HawkPath.build(leg.xs(), leg.ys(), leg.zs(), speed, leg.dropControl(), 10.0);
        SpiritHawk hawk = SpiritHawk.create(level, path, 0, null);
        // The hawk's chunk is made sure to be loaded before the entity is added to the level.
        SafePlacement.ensureLoaded(level, hawk.blockPosition());
        level.addFreshEntity(hawk);
        // Move the caller to the hawk's seat, then mount.
        Vec3 mount = hawk.hangPosition();
        // The caller is moved to the hawk's hang position first, so the mount happens where the
        // seat is. The pitch of 15 tilts the view slightly downward.
        player.teleportTo(level, mount.x, mount.y, mount.z, hawk.getYRot(), 15.0F);
        // The true argument forces the mount through vanilla's usual checks on whether the vehicle
        // can take a rider.
        player.startRiding(hawk, true);
        return 1;
    }

    /**
     * The result is the number of classes, or 0 when none are loaded. After a header, one line is
     * sent per class, and a class with no kit shows "-".
     */
    private static int listClasses(CommandSourceStack source) {
        List<ClassDef> classes = ContentRegistry.get().classes();
        if (classes.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("message.soulleveling.class.none"), false);
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("message.soulleveling.class.list", classes.size()), false);
        for (ClassDef def : classes) {
            source.sendSuccess(() -> Component.translatable("message.soulleveling.class.entry",
                    def.id().toString(), def.displayName(), def.skill().ability().toString(),
                    def.ultimate().ability().toString(), def.kit().map(Object::toString).orElse("-")), false);
        }
        return classes.size();
    }

    /**
     * The class id is checked before the expedition, so an unknown id is reported even for a
     * player who is not in a run.
     */
    private static int setClass(CommandSourceStack source, ServerPlayer target, ResourceLocation id) {
        Optional<Expedition> expedition = ExpeditionManager.of(target);
        Optional<ClassDef> def = ContentRegistry.get().playerClass(id);
        if (def.isEmpty()) {
            source.sendFailure(Component.translatable("message.soulleveling.class.unknown", id.toString()));
            return 0;
        }
        if (expedition.isEmpty()) {
            source.sendFailure(Component.translatable("message.soulleveling.expedition.none"));
            return 0;
        }
        expedition.get().setClass(target, def.get());
        // Passing true to sendSuccess also relays the change to other operators, as vanilla does
        // for admin commands.
        source.sendSuccess(() -> Component.translatable("message.soulleveling.class.set",
                target.getDisplayName(), def.get().displayName()), true);
        return 1;
    }

    /**
     * A false result from fillCharge is reported as the target having no hero. With no player
     * argument, the target is the caller.
     */
    private static int charge(CommandSourceStack source, ServerPlayer target) {
        if (!HeroService.fillCharge(target)) {
            source.sendFailure(Component.translatable("message.soulleveling.class.no_hero"));
            return 0;
        }
        return 1;
    }

    /**
     * This ends the target's run with the CANCELLED outcome. With no player argument, the target
     * defaults to the caller.
     */
    private static int stop(CommandSourceStack source, ServerPlayer target) {
        Optional<Expedition> expedition = ExpeditionManager.of(target);
        if (expedition.isEmpty()) {
            source.sendFailure(Component.translatable("message.soulleveling.expedition.none"));
            return 0;
        }
        ExpeditionManager.end(expedition.get(), Expedition.Outcome.CANCELLED);
        return 1;
    }
}
