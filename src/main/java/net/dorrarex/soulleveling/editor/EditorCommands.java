/*
 * Registers operator-only Brigadier subcommands under a supplied root builder and sends each one
 * to a static handler that reports back through the command source's chat feedback. Handlers look
 * maps up in ContentRegistry and pass the real work to other editor services: the workshop,
 * exporter, validator, preview, unpacker, location placement and layout planner. Each handler
 * returns 1 once it has started or done its work, and 0 after sending a failure message. Unpacking
 * takes two commands: the first prints a clickable link whose text is a command string built here,
 * and that string re-enters this tree with a trailing confirm literal.
 */
package net.dorrarex.soulleveling.editor;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Optional;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.LocationDef;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.instance.InstanceManager;
import net.dorrarex.soulleveling.item.ModItems;
import net.dorrarex.soulleveling.layout.LayoutPlanner;

/**
 * Editor subcommands ({@code editor}, {@code map}, {@code location},
 * {@code layout}) attached to the mod's root command: export, validate,
 * preview and unpack maps with chat feedback, and a clickable UNPACK confirm.
 */
public final class EditorCommands {

    /**
     * Calls ContentRegistry.get() on every suggestion request, so maps loaded later are offered
     * without registering the command again.
     */
    private static final SuggestionProvider<CommandSourceStack> MAPS = (ctx, b) ->
            SharedSuggestionProvider.suggestResource(ContentRegistry.get().maps().stream().map(MapDef::id), b);
    private static final SuggestionProvider<CommandSourceStack> LOCATIONS = (ctx, b) ->
            SharedSuggestionProvider.suggestResource(ContentRegistry.get().locations().stream().map(LocationDef::id), b);

    private EditorCommands() {}

    /**
     * Each branch requires permission level 2, so non-operators can neither run nor be offered
     * these subcommands. An optional argument is modelled as an executes on the shorter node plus
     * a deeper argument node with its own executes.
     */
    public static void attach(LiteralArgumentBuilder<CommandSourceStack> root) {
        // editor — give the Cartographer's Staff (if the player has none) and open the workshop.
        root.then(Commands.literal("editor").requires(s -> s.hasPermission(2))
                .executes(ctx -> editor(ctx.getSource())));

        // When preview gets no seed it uses a fresh new Random().nextLong(), so that preview
        // cannot be reproduced unless the seed is typed explicitly.
        root.then(Commands.literal("map").requires(s -> s.hasPermission(2))
                .then(Commands.literal("list").executes(ctx -> list(ctx.getSource())))
                .then(Commands.literal("export")
                        .then(Commands.argument("id", ResourceLocationArgument.id())
                                .then(Commands.argument("from", BlockPosArgument.blockPos())
                                        .then(Commands.argument("to", BlockPosArgument.blockPos())
                                                .executes(ctx -> export(ctx.getSource(),
                                                        ResourceLocationArgument.getId(ctx, "id"),
                                                        BlockPosArgument.getBlockPos(ctx, "from"),
                                                        BlockPosArgument.getBlockPos(ctx, "to")))))))
                // validate with no id checks a randomly picked map.
                .then(Commands.literal("validate")
                        .executes(ctx -> validate(ctx.getSource(), null))
                        .then(Commands.argument("id", ResourceLocationArgument.id()).suggests(MAPS)
                                .executes(ctx -> validate(ctx.getSource(), ResourceLocationArgument.getId(ctx, "id")))))
                .then(Commands.literal("preview")
                        .then(Commands.argument("id", ResourceLocationArgument.id()).suggests(MAPS)
                                .executes(ctx -> preview(ctx.getSource(),
                                        ResourceLocationArgument.getId(ctx, "id"),
                                        new Random().nextLong()))
                                .then(Commands.argument("seed", LongArgumentType.longArg())
                                        .executes(ctx -> preview(ctx.getSource(),
                                                ResourceLocationArgument.getId(ctx, "id"),
                                                LongArgumentType.getLong(ctx, "seed"))))))
                .then(Commands.literal("return").executes(ctx -> returnFromPreview(ctx.getSource())))
                .then(Commands.literal("unpack")
                        // a clickable red UNPACK in chat runs the confirm subcommand.
                        .then(Commands.argument("id", ResourceLocationArgument.id()).suggests(MAPS)
                                .executes(ctx -> confirmUnpack(ctx.getSource(),
                                        ResourceLocationArgument.getId(ctx, "id")))
                                .then(Commands.literal("confirm")
                                        .executes(ctx -> unpack(ctx.getSource(),
                                                ResourceLocationArgument.getId(ctx, "id")))))));

        // Brigadier limits rotation to 0–270 inclusive and does not require a multiple of 90; the
        // value goes to LocationTools.place unchanged, and leaving it out passes 0.
        root.then(Commands.literal("location").requires(s -> s.hasPermission(2))
                .then(Commands.literal("place")
                        .then(Commands.argument("id", ResourceLocationArgument.id()).suggests(LOCATIONS)
                                .executes(ctx -> place(ctx.getSource(),
                                        ResourceLocationArgument.getId(ctx, "id"), 0))
                                .then(Commands.argument("rotation", IntegerArgumentType.integer(0, 270))
                                        .executes(ctx -> place(ctx.getSource(),
                                                ResourceLocationArgument.getId(ctx, "id"),
                                                IntegerArgumentType.getInteger(ctx, "rotation")))))));

        // Only the planner uses the seed; the map itself is picked randomly inside layout, so the
        // same seed can be planned against a different map on each run.
        root.then(Commands.literal("layout").requires(s -> s.hasPermission(2))
                .executes(ctx -> layout(ctx.getSource(), new Random().nextLong()))
                .then(Commands.argument("seed", LongArgumentType.longArg())
                        .executes(ctx -> layout(ctx.getSource(), LongArgumentType.getLong(ctx, "seed")))));
    }

    /**
     * getPlayerOrException throws for non-player sources such as the console, and Brigadier
     * reports that as a command error.
     */
    private static int editor(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // The staff is handed out before the game-master check, so a player who then fails that
        // check still keeps the staff.
        if (!player.getInventory().hasAnyMatching(ModItems::isCartographerStaff)) {
            ItemStack staff = new ItemStack(ModItems.CARTOGRAPHER_STAFF.get());
            // If the inventory is full, the staff is dropped at the player instead of being lost.
            if (!player.getInventory().add(staff)) player.drop(staff, false);
        }
        // In vanilla this passes only in creative mode with operator permission.
        if (!player.canUseGameMasterBlocks()) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.need_creative"));
            return 0;
        }
        EditorService.openWorkshop(player, 0);
        return 1;
    }

    /**
     * Sends every map line first, then every instance line, and returns the map count only. Map
     * size is shown as X×Z with height left out, and demo maps show "demo" in place of their
     * cell-key count.
     */
    private static int list(CommandSourceStack src) {
        var content = ContentRegistry.get();
        for (MapDef m : content.maps()) {
            src.sendSuccess(() -> Component.translatable("message.soulleveling.editor.map_entry",
                    m.id().toString(), m.size().getX() + "×" + m.size().getZ(),
                    m.markers().size(), m.demo() ? "demo" : Integer.toString(m.cellKeys().size())), false);
        }
        for (var runtime : InstanceManager.instances()) {
            // Progress is shown as a rounded percentage; for example, 0.375 becomes
            // Math.round(37.5f) = 38.
            src.sendSuccess(() -> Component.translatable("message.soulleveling.editor.instance_entry",
                    runtime.index(), runtime.state().name(),
                    runtime.map() == null ? "-" : runtime.map().id().toString(),
                    Math.round(runtime.progress() * 100f)), false);
        }
        return content.maps().size();
    }

    /**
     * The id is checked before any exporter is built. The exporter finishes later and reports
     * through CommandExportListener, so this method only announces the start. It shows the size as
     * X×Y×Z and the minimum corner, and broadcasts that to other operators because allowLogging is
     * true.
     */
    private static int export(CommandSourceStack src, ResourceLocation id, BlockPos pos1, BlockPos pos2) {
        if (!IdRules.isWritableId(id.toString())) {
            src.sendFailure(Component.translatable("gui.soulleveling.editor.status.bad_id", id.toString()));
            return 0;
        }
        var exporter = new MapExporter(src.getLevel(), id, pos1, pos2, new CommandExportListener(src));
        // A false return from submit means another export is in progress, so nothing was queued.
        if (!exporter.submit()) {
            src.sendFailure(Component.translatable("gui.soulleveling.editor.status.export_busy", id.toString()));
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("message.soulleveling.editor.export_started",
                id.toString(), exporter.size().getX() + "×" + exporter.size().getY() + "×" + exporter.size().getZ(),
                exporter.min().toShortString()), true);
        return 1;
    }

    private static int validate(CommandSourceStack src, ResourceLocation id) {
        var content = ContentRegistry.get();
        // A null id means no id was typed, and a map is picked at random; an empty result then
        // means the registry had nothing to pick, and the failure shows "?".
        Optional<MapDef> map = id == null
                ? content.pickMap(new Random(), Optional.empty())
                : content.map(id);
        if (map.isEmpty()) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.unknown_map",
                    id == null ? "?" : id.toString()));
            return 0;
        }
        // Each component returned by the validator is sent as its own chat line, and the command
        // succeeds whatever the lines report.
        for (var line : MapValidator.validate(src.getLevel(), content, map.get())) {
            src.sendSuccess(() -> line, false);
        }
        return 1;
    }

    private static int preview(CommandSourceStack src, ResourceLocation id, long seed) {
        // The map is checked here first, so a false result from PreviewManager.start can be
        // reported as busy alone.
        if (ContentRegistry.get().map(id).isEmpty()) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.unknown_map", id.toString()));
            return 0;
        }
        if (!PreviewManager.start(src, id, seed)) {
            src.sendFailure(Component.translatable("message.soulleveling.expedition.busy"));
            return 0;
        }
        // Success means the preview build has started, not that it has finished.
        src.sendSuccess(() -> Component.translatable("message.soulleveling.editor.preview_building", id.toString()), false);
        return 1;
    }

    /** First half of the UNPACK command: a clickable red confirm in chat. */
    private static int confirmUnpack(CommandSourceStack src, ResourceLocation id) {
        var map = ContentRegistry.get().map(id);
        if (map.isEmpty()) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.unknown_map", id.toString()));
            return 0;
        }
        // This string must match the tree built in attach; for id soulleveling:crypt it is
        // "/nightreign map unpack soulleveling:crypt confirm". Renaming the root or these literals
        // needs the same change here.
        String command = "/nightreign map unpack " + id + " confirm";
        // The hover text shows the exact command the click will run, so the operator can see it
        // before confirming.
        Component link = Component.translatable("message.soulleveling.editor.unpack_confirm.click")
                .withStyle(st -> st.withColor(ChatFormatting.RED).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.literal(command))));
        src.sendSuccess(() -> Component.translatable("message.soulleveling.editor.unpack_confirm",
                id.toString(), map.get().size().getX() + "×" + map.get().size().getZ()).append(" ").append(link), false);
        return 1;
    }

    /** Second half, after the click: start unpacking the map at the source position. */
    private static int unpack(CommandSourceStack src, ResourceLocation id) {
        // The map is looked up again because the click can come much later; a map removed between
        // the two steps is reported as unknown.
        var map = ContentRegistry.get().map(id);
        if (map.isEmpty()) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.unknown_map", id.toString()));
            return 0;
        }
        // The unpack is anchored at the source position. getPlayer is null for non-player sources,
        // and MapUnpacker receives that value as is.
        var refusal = MapUnpacker.start(src.getLevel(), src.getPosition(), src.getPlayer(), map.get());
        if (refusal.isPresent()) {
            // A refusal value becomes the suffix of a translation key, so each refusal reason
            // needs a matching gui.soulleveling.editor.status.<reason> entry.
            src.sendFailure(Component.translatable("gui.soulleveling.editor.status." + refusal.get(), id.toString()));
            return 0;
        }
        src.sendSuccess(() -> Component.translatable("gui.soulleveling.editor.status.map_unpacking",
                id.toString(), map.get().size().getX() + "×" + map.get().size().getZ()), false);
        return 1;
    }

    private static int returnFromPreview(CommandSourceStack src) {
        // A false result is reported as having no preview to leave; success sends no message of
        // its own.
        if (!PreviewManager.cancel(src, true)) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.no_preview"));
            return 0;
        }
        return 1;
    }

    private static int place(CommandSourceStack src, ResourceLocation id, int rotation) throws CommandSyntaxException {
        ServerPlayer player = src.getPlayerOrException();
        // The result carries a translation key and its arguments, used for both outcomes, so
        // LocationTools decides the wording of success and failure alike.
        var result = LocationTools.place(player, id, rotation);
        Component msg = Component.translatable(result.key(), result.args().toArray());
        if (!result.ok()) {
            src.sendFailure(msg);
            return 0;
        }
        // Success is broadcast to other operators; failures go to the caller only.
        src.sendSuccess(() -> msg, true);
        return 1;
    }

    private static int layout(CommandSourceStack src, long seed) {
        var content = ContentRegistry.get();
        Optional<MapDef> map = content.pickMap(new Random(), Optional.empty());
        if (map.isEmpty()) {
            src.sendFailure(Component.translatable("message.soulleveling.editor.unknown_map", "?"));
            return 0;
        }
        // The planner input comes from the registry for the picked map, and the seed affects only
        // planning.
        var result = LayoutPlanner.plan(content.plannerInput(map.get()), seed);
        // A header naming the map is sent first, then each line of the plan description as a
        // separate chat message, because one chat component would not split on line breaks.
        src.sendSuccess(() -> Component.literal(map.get().id() + ": "), false);
        for (String line : result.describe().lines().toList()) {
            src.sendSuccess(() -> Component.literal(line), false);
        }
        return 1;
    }
}
