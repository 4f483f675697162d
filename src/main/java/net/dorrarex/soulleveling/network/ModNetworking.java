/*
 * Registers the mod's network payloads, plus those added by EditorNetworking, on one registrar
 * under a shared protocol version, pairing each payload type with its stream codec and a handler.
 * Server-bound requests are checked for a ServerPlayer sender and, for most, a rate limit, then
 * passed to the matching game service: party, merchant, reward, class, ability or level-up.
 * Client-bound payloads are forwarded to public static handler fields, which client-side code can
 * replace; until a field is replaced, packets of that type are dropped. processLevelUp is public,
 * so level-up can also be triggered outside the packet path. It runs a guard, then a chain of
 * preconditions, then sends a data sync and a result packet.
 */
package net.dorrarex.soulleveling.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.WatchManager;
import net.dorrarex.soulleveling.flask.FlaskService;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.loot.RewardService;
import net.dorrarex.soulleveling.network.c2s.BonfireStatusRequestPayload;
import net.dorrarex.soulleveling.network.c2s.ChooseClassPayload;
import net.dorrarex.soulleveling.network.c2s.ChooseRewardPayload;
import net.dorrarex.soulleveling.network.c2s.LevelUpRequestPayload;
import net.dorrarex.soulleveling.network.c2s.MerchantBuyPayload;
import net.dorrarex.soulleveling.network.c2s.PartyActionPayload;
import net.dorrarex.soulleveling.network.c2s.UseAbilityPayload;
import net.dorrarex.soulleveling.network.s2c.BonfireStatusPayload;
import net.dorrarex.soulleveling.network.s2c.ClassCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.ClassSelectStatePayload;
import net.dorrarex.soulleveling.network.s2c.ExpeditionSyncPayload;
import net.dorrarex.soulleveling.network.s2c.FlaskDrinkPayload;
import net.dorrarex.soulleveling.network.s2c.FlaskSyncPayload;
import net.dorrarex.soulleveling.network.s2c.FlightCuePayload;
import net.dorrarex.soulleveling.network.s2c.GlideStatePayload;
import net.dorrarex.soulleveling.network.s2c.HeroSyncPayload;
import net.dorrarex.soulleveling.network.s2c.KnockdownPayload;
import net.dorrarex.soulleveling.network.s2c.LevelUpResultPayload;
import net.dorrarex.soulleveling.network.s2c.MapLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;
import net.dorrarex.soulleveling.network.s2c.MerchantOpenPayload;
import net.dorrarex.soulleveling.network.s2c.OpenPartiesPayload;
import net.dorrarex.soulleveling.network.s2c.OpenSoulLevelScreenPayload;
import net.dorrarex.soulleveling.network.s2c.PartyNoticePayload;
import net.dorrarex.soulleveling.network.s2c.PartyStatePayload;
import net.dorrarex.soulleveling.network.s2c.PerkSyncPayload;
import net.dorrarex.soulleveling.network.s2c.RewardOfferPayload;
import net.dorrarex.soulleveling.network.s2c.RewardRiftsPayload;
import net.dorrarex.soulleveling.network.s2c.RunSummaryPayload;
import net.dorrarex.soulleveling.network.s2c.RunningRunsPayload;
import net.dorrarex.soulleveling.network.s2c.ShowSoulNotificationPayload;
import net.dorrarex.soulleveling.network.s2c.SyncSoulDataPayload;
import net.dorrarex.soulleveling.party.PartyManager;
import net.dorrarex.soulleveling.service.BonfireAccessService;
import net.dorrarex.soulleveling.service.BonfireStatusService;
import net.dorrarex.soulleveling.service.CombatService;
import net.dorrarex.soulleveling.service.PlayerLevelService;
import net.dorrarex.soulleveling.shop.MerchantService;

/**
 * Static-only holder: it is final and has a private constructor, so all state lives in the static
 * handler fields and register does all the setup.
 */
public final class ModNetworking {

    // Client-bound handlers are no-ops by default and can be reassigned.
    public static IPayloadHandler<SyncSoulDataPayload> syncHandler = (payload, context) -> {};
    /**
     * Each registered lambda reads its field when a packet arrives, not when it is registered, so
     * a handler assigned after register has run still takes effect.
     */
    public static IPayloadHandler<OpenSoulLevelScreenPayload> openHandler = (payload, context) -> {};
    public static IPayloadHandler<ShowSoulNotificationPayload> notificationHandler = (payload, context) -> {};
    public static IPayloadHandler<LevelUpResultPayload> resultHandler = (payload, context) -> {};
    public static IPayloadHandler<BonfireStatusPayload> statusHandler = (payload, context) -> {};
    public static IPayloadHandler<ExpeditionSyncPayload> expeditionHandler = (payload, context) -> {};
    public static IPayloadHandler<MapLayoutPayload> mapLayoutHandler = (payload, context) -> {};
    public static IPayloadHandler<MapStatePayload> mapStateHandler = (payload, context) -> {};
    public static IPayloadHandler<FlightCuePayload> flightCueHandler = (payload, context) -> {};
    public static IPayloadHandler<GlideStatePayload> glideStateHandler = (payload, context) -> {};
    public static IPayloadHandler<KnockdownPayload> knockdownHandler = (payload, context) -> {};
    public static IPayloadHandler<PartyStatePayload> partyStateHandler = (payload, context) -> {};
    public static IPayloadHandler<OpenPartiesPayload> openPartiesHandler = (payload, context) -> {};
    public static IPayloadHandler<PartyNoticePayload> partyNoticeHandler = (payload, context) -> {};
    public static IPayloadHandler<RunningRunsPayload> runningRunsHandler = (payload, context) -> {};
    public static IPayloadHandler<RewardOfferPayload> rewardOfferHandler = (payload, context) -> {};
    public static IPayloadHandler<MerchantOpenPayload> merchantOpenHandler = (payload, context) -> {};
    public static IPayloadHandler<RunSummaryPayload> runSummaryHandler = (payload, context) -> {};
    public static IPayloadHandler<ClassCatalogPayload> classCatalogHandler = (payload, context) -> {};
    public static IPayloadHandler<ClassSelectStatePayload> classSelectHandler = (payload, context) -> {};
    public static IPayloadHandler<HeroSyncPayload> heroSyncHandler = (payload, context) -> {};
    public static IPayloadHandler<FlaskSyncPayload> flaskSyncHandler = (payload, context) -> {};
    public static IPayloadHandler<FlaskDrinkPayload> flaskDrinkHandler = (payload, context) -> {};
    public static IPayloadHandler<RewardRiftsPayload> rewardRiftsHandler = (payload, context) -> {};
    public static IPayloadHandler<PerkSyncPayload> perkSyncHandler = (payload, context) -> {};
    /**
     * Passed to event.registrar, so every payload registered below, including the editor ones,
     * carries this version when the two sides compare protocols. It needs bumping whenever a codec
     * or the set of payloads changes, otherwise peers with different wire layouts would report the
     * same version.
     */
    private static final String NETWORK_VERSION = "18";

    private ModNetworking() {}

    /**
     * Called with NeoForge's payload registration event. Client-bound entries only forward to the
     * handler fields. Server-bound entries do the dispatch inline or through the private handle
     * methods below.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(NETWORK_VERSION);

        // A lambda is used here rather than a method reference such as resultHandler::handle. A
        // method reference would capture the field's value at registration time, which is still
        // the no-op default.
        registrar.playToClient(
                LevelUpResultPayload.TYPE,
                LevelUpResultPayload.STREAM_CODEC,
                (payload, context) -> resultHandler.handle(payload, context)
        );

        // Status requests only need a ServerPlayer sender, which is handed to
        // BonfireStatusService.reply. Unlike the purchase, reward, class and ability handlers,
        // this request is not passed through PayloadThrottle.
        registrar.playToServer(
                BonfireStatusRequestPayload.TYPE,
                BonfireStatusRequestPayload.STREAM_CODEC,
                (payload, context) -> {
                    // A context whose player is not a ServerPlayer makes the request a silent
                    // no-op. The same pattern-match guard opens every server-bound handler in this
                    // class.
                    if (context.player() instanceof ServerPlayer serverPlayer) {
                        BonfireStatusService.reply(serverPlayer);
                    }
                }
        );

        registrar.playToClient(
                BonfireStatusPayload.TYPE,
                BonfireStatusPayload.STREAM_CODEC,
                (payload, context) -> statusHandler.handle(payload, context)
        );

        registrar.playToClient(
                ExpeditionSyncPayload.TYPE,
                ExpeditionSyncPayload.STREAM_CODEC,
                (payload, context) -> expeditionHandler.handle(payload, context)
        );

        registrar.playToClient(
                MapLayoutPayload.TYPE,
                MapLayoutPayload.STREAM_CODEC,
                (payload, context) -> mapLayoutHandler.handle(payload, context)
        );

        registrar.playToClient(
                MapStatePayload.TYPE,
                MapStatePayload.STREAM_CODEC,
                (payload, context) -> mapStateHandler.handle(payload, context)
        );

        registrar.playToClient(
                FlightCuePayload.TYPE,
                FlightCuePayload.STREAM_CODEC,
                (payload, context) -> flightCueHandler.handle(payload, context)
        );

        registrar.playToClient(
                GlideStatePayload.TYPE,
                GlideStatePayload.STREAM_CODEC,
                (payload, context) -> glideStateHandler.handle(payload, context)
        );

        registrar.playToClient(
                KnockdownPayload.TYPE,
                KnockdownPayload.STREAM_CODEC,
                (payload, context) -> knockdownHandler.handle(payload, context)
        );

        // Editor payloads are added to the same registrar, so they share NETWORK_VERSION with
        // everything registered here.
        EditorNetworking.register(registrar);

        // Party actions use PartyManager.allow for rate limiting inside handlePartyAction instead
        // of PayloadThrottle.
        registrar.playToServer(
                PartyActionPayload.TYPE,
                PartyActionPayload.STREAM_CODEC,
                ModNetworking::handlePartyAction
        );

        registrar.playToClient(
                PartyStatePayload.TYPE,
                PartyStatePayload.STREAM_CODEC,
                (payload, context) -> partyStateHandler.handle(payload, context)
        );

        registrar.playToClient(
                OpenPartiesPayload.TYPE,
                OpenPartiesPayload.STREAM_CODEC,
                (payload, context) -> openPartiesHandler.handle(payload, context)
        );

        registrar.playToClient(
                PartyNoticePayload.TYPE,
                PartyNoticePayload.STREAM_CODEC,
                (payload, context) -> partyNoticeHandler.handle(payload, context)
        );

        registrar.playToClient(
                RunningRunsPayload.TYPE,
                RunningRunsPayload.STREAM_CODEC,
                (payload, context) -> runningRunsHandler.handle(payload, context)
        );

        registrar.playToClient(
                RewardOfferPayload.TYPE,
                RewardOfferPayload.STREAM_CODEC,
                (payload, context) -> rewardOfferHandler.handle(payload, context)
        );

        registrar.playToClient(
                RunSummaryPayload.TYPE,
                RunSummaryPayload.STREAM_CODEC,
                (payload, context) -> runSummaryHandler.handle(payload, context)
        );

        registrar.playToClient(
                MerchantOpenPayload.TYPE,
                MerchantOpenPayload.STREAM_CODEC,
                (payload, context) -> merchantOpenHandler.handle(payload, context)
        );

        // The && short-circuits, so PayloadThrottle.allow is only consulted for a ServerPlayer
        // sender. The entity and offer index come straight from the client payload and are
        // forwarded as received.
        registrar.playToServer(
                MerchantBuyPayload.TYPE,
                MerchantBuyPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer serverPlayer
                            && PayloadThrottle.allow(serverPlayer)) {
                        MerchantService.buy(
                                serverPlayer,
                                payload.entity(),
                                payload.index()
                        );
                    }
                }
        );

        // Same guard as the merchant purchase. The offer and index chosen by the client are passed
        // to RewardService.choose without change.
        registrar.playToServer(
                ChooseRewardPayload.TYPE,
                ChooseRewardPayload.STREAM_CODEC,
                (payload, context) -> {
                    if (context.player() instanceof ServerPlayer serverPlayer
                            && PayloadThrottle.allow(serverPlayer)) {
                        RewardService.choose(
                                serverPlayer,
                                payload.offer(),
                                payload.index()
                        );
                    }
                }
        );

        registrar.playToClient(
                ClassCatalogPayload.TYPE,
                ClassCatalogPayload.STREAM_CODEC,
                (payload, context) -> classCatalogHandler.handle(payload, context)
        );

        registrar.playToClient(
                ClassSelectStatePayload.TYPE,
                ClassSelectStatePayload.STREAM_CODEC,
                (payload, context) -> classSelectHandler.handle(payload, context)
        );

        registrar.playToClient(
                HeroSyncPayload.TYPE,
                HeroSyncPayload.STREAM_CODEC,
                (payload, context) -> heroSyncHandler.handle(payload, context)
        );

        // Class selection is routed through handleChooseClass, which shows a refusal message when
        // the choice does not succeed.
        registrar.playToServer(
                ChooseClassPayload.TYPE,
                ChooseClassPayload.STREAM_CODEC,
                ModNetworking::handleChooseClass
        );

        registrar.playToServer(
                UseAbilityPayload.TYPE,
                UseAbilityPayload.STREAM_CODEC,
                (payload, context) -> {
                    // A non-ServerPlayer sender or a request refused by the throttle ends the
                    // handler before either service is touched.
                    if (!(context.player() instanceof ServerPlayer serverPlayer)
                            || !PayloadThrottle.allow(serverPlayer)) {
                        return;
                    }
                    // One payload carries both actions: the FLASK slot drinks a flask through
                    // FlaskService, and every other slot value goes to HeroService.useAbility
                    // along with that slot.
                    if (payload.slot() == UseAbilityPayload.Slot.FLASK) {
                        FlaskService.drink(serverPlayer);
                    } else {
                        HeroService.useAbility(serverPlayer, payload.slot());
                    }
                }
        );

        registrar.playToClient(
                FlaskSyncPayload.TYPE,
                FlaskSyncPayload.STREAM_CODEC,
                (payload, context) -> flaskSyncHandler.handle(payload, context)
        );

        registrar.playToClient(
                FlaskDrinkPayload.TYPE,
                FlaskDrinkPayload.STREAM_CODEC,
                (payload, context) -> flaskDrinkHandler.handle(payload, context)
        );

        registrar.playToClient(
                RewardRiftsPayload.TYPE,
                RewardRiftsPayload.STREAM_CODEC,
                (payload, context) -> rewardRiftsHandler.handle(payload, context)
        );

        registrar.playToClient(
                PerkSyncPayload.TYPE,
                PerkSyncPayload.STREAM_CODEC,
                (payload, context) -> perkSyncHandler.handle(payload, context)
        );

        // Level-up requests carry no data. The handler only resolves the player and calls
        // processLevelUp.
        registrar.playToServer(
                LevelUpRequestPayload.TYPE,
                LevelUpRequestPayload.STREAM_CODEC,
                ModNetworking::handleLevelUpRequest
        );

        registrar.playToClient(
                SyncSoulDataPayload.TYPE,
                SyncSoulDataPayload.STREAM_CODEC,
                (payload, context) -> syncHandler.handle(payload, context)
        );

        registrar.playToClient(
                OpenSoulLevelScreenPayload.TYPE,
                OpenSoulLevelScreenPayload.STREAM_CODEC,
                (payload, context) -> openHandler.handle(payload, context)
        );

        registrar.playToClient(
                ShowSoulNotificationPayload.TYPE,
                ShowSoulNotificationPayload.STREAM_CODEC,
                (payload, context) -> notificationHandler.handle(payload, context)
        );
    }

    /**
     * No throttle is applied here. Rate limiting comes from LevelUpRequestGuard inside
     * processLevelUp, so it also covers callers that bypass the packet.
     */
    private static void handleLevelUpRequest(
            LevelUpRequestPayload payload,
            IPayloadContext context
    ) {
        if (!(context.player() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        processLevelUp(serverPlayer);
    }
    /**
     * Each action branch yields an Optional<Component> failure. An empty result means nothing
     * needs reporting, and a present one is sent back to the player as a party notice. The whole
     * request is dropped when PartyManager.allow refuses the player.
     */
    private static void handlePartyAction(
            PartyActionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !PartyManager.allow(player)) return;
        // What the string argument means depends on the action. For CREATE it is compared with
        // "open". INVITE, ACCEPT and DECLINE pass it on as text. JOIN, KICK, PROMOTE and WATCH
        // parse it as a UUID.
        String argument = payload.argument();
        Optional<Component> failure = switch (payload.action()) {
            // The party is open only when argument is exactly "open". The comparison is
            // case-sensitive and written constant-first, so "Open" or an absent argument both give
            // a closed party without throwing.
            case CREATE -> PartyManager.create(
                    player, payload.value(), "open".equals(argument));
            case INVITE -> PartyManager.invite(player, argument);
            case ACCEPT -> PartyManager.accept(player, argument);
            case DECLINE -> PartyManager.decline(player, argument);
            // When the argument is not a UUID, parseId is empty and orElse yields an empty
            // failure. For example, "abc" makes JOIN do nothing and produces no notice. KICK,
            // PROMOTE and WATCH behave the same way.
            case JOIN -> parseId(argument)
                    .map(id -> PartyManager.join(player, id))
                    .orElse(Optional.empty());
            case LEAVE -> PartyManager.leave(player);
            case KICK -> parseId(argument)
                    .map(id -> PartyManager.kick(player, id))
                    .orElse(Optional.empty());
            case PROMOTE -> parseId(argument)
                    .map(id -> PartyManager.promote(player, id))
                    .orElse(Optional.empty());
            case SET_SIZE -> PartyManager.setSize(player, payload.value());
            // The int value is read as a flag: any nonzero value means true, so 1 or 2 sets the
            // party open and 0 closes it. READY and SET_WATCHABLE use the same rule.
            case SET_OPEN -> PartyManager.setOpen(
                    player, payload.value() != 0);
            case READY -> PartyManager.setReady(
                    player, payload.value() != 0);
            case START -> PartyManager.forceStart(player);
            case SOLO -> PartyManager.solo(player);
            // LIST sends the open-party list first and then resyncs the caller's own party state.
            // Neither step reports a failure, so the branch yields empty.
            case LIST -> {
                PacketDistributor.sendToPlayer(
                        player, new OpenPartiesPayload(
                                PartyManager.openParties(player)));
                PartyManager.sync(player);
                yield Optional.empty();
            }
            // The runs payload built by WatchManager is sent as-is, and this branch never produces
            // a notice.
            case RUNS -> {
                PacketDistributor.sendToPlayer(
                        player, WatchManager.runsFor(player));
                yield Optional.empty();
            }
            case WATCH -> parseId(argument)
                    .map(id -> WatchManager.watchRun(player, id))
                    .orElse(Optional.empty());
            case UNWATCH -> WatchManager.unwatch(player);
            // The int value is passed unchanged to cycle, so its meaning, such as a step or
            // direction, is decided there.
            case WATCH_CYCLE -> WatchManager.cycle(
                    player, payload.value());
            case SET_WATCHABLE -> PartyManager.setWatchable(
                    player, payload.value() != 0);
        };
        // Only a failure is reported to the player, using the fixed flags true and false on the
        // notice.
        failure.ifPresent(message -> PacketDistributor.sendToPlayer(
                player, new PartyNoticePayload(message, true, false)));
    }

    /**
     * The choice succeeds only when the player has an expedition and chooseClass returns true. If
     * ExpeditionManager.of is empty, orElse(false) treats it as refused. A refusal shows a
     * translated message on the action bar, because the second argument is true.
     */
    private static void handleChooseClass(
            ChooseClassPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)
                || !PayloadThrottle.allow(player)) {
            return;
        }
        boolean chosen = ExpeditionManager.of(player)
                .map(expedition -> expedition.chooseClass(
                        player, payload.classId()))
                .orElse(false);
        if (!chosen) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.soulleveling.class.refused"), true);
        }
    }

    /**
     * Turns client text into a UUID without throwing on malformed input. A well-formed value such
     * as "123e4567-e89b-12d3-a456-426614174000" parses, while "party-7" makes UUID.fromString
     * throw and becomes empty.
     */
    private static Optional<UUID> parseId(String text) {
        try {
            return Optional.of(UUID.fromString(text));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }
    /**
     * If LevelUpRequestGuard refuses, the method returns before any check, message, sync or result
     * packet. The preconditions run in a fixed order: expedition participation, then combat, then
     * bonfire access. The first one that fails sets the only message shown, so a player who is
     * both in combat and away from a bonfire sees only the combat message.
     */
    public static void processLevelUp(ServerPlayer player) {
        if (!LevelUpRequestGuard.tryAcquire(player)) {
            return;
        }

        // success stays false on every path except a SUCCESS result from tryLevelUp, so the client
        // is told of failure even when only a precondition failed.
        boolean success = false;
        String error = null;

        if (!ExpeditionManager.isActiveParticipant(player)) {
            error = "message.soulleveling.expedition_required";
        } else if (CombatService.isInCombat(player)) {
            error = "message.soulleveling.in_combat";
        } else if (!BonfireAccessService.canLevelUp(player)) {
            error = "message.soulleveling.bonfire_required";
        } else {
            PlayerLevelService.LevelUpResult result = PlayerLevelService.tryLevelUp(player);
            success = result == PlayerLevelService.LevelUpResult.SUCCESS;
            // Each level-up result maps to a translation key, and SUCCESS clears it to null. Any
            // result not listed, including values added to the enum later, falls back to the
            // generic unavailable message.
            error = switch (result) {
                case SUCCESS -> null;
                case MAX_LEVEL_REACHED -> "message.soulleveling.max_level";
                case NOT_ENOUGH_SOULS -> "message.soulleveling.not_enough_souls";
                default -> "message.soulleveling.level_up_unavailable";
            };
        }

        // Errors appear on the action bar, because the second argument is true, rather than in
        // chat.
        if (error != null) {
            player.displayClientMessage(Component.translatable(error), true);
        }

        // The sync and the result packet are sent whether or not the level-up succeeded. The soul
        // data sync goes out before LevelUpResultPayload, so it is already sent when the result
        // arrives.
        SoulDataSyncService.syncToPlayer(player);
        PacketDistributor.sendToPlayer(
                player,
                new LevelUpResultPayload(success)
        );
    }
}
