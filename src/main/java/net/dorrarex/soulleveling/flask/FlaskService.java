package net.dorrarex.soulleveling.flask;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.network.s2c.FlaskDrinkPayload;
import net.dorrarex.soulleveling.network.s2c.FlaskSyncPayload;
import net.dorrarex.soulleveling.perk.RunPerk;

import org.joml.Vector3f;

/**
 * Where flask use becomes world state: the drink, the heal, and the altar blessing.
 *
 * <p>
 * Drinking is a channel (see {@link FlaskDrinkPayload}), not an instant gulp. It slows the wielder,
 * spends the charge the moment it starts, and is cancelled if the wielder dies, falls, is knocked
 * down, becomes a spectator or leaves Limveld. A drinking player cannot use an altar.
 *
 * <p>
 * Refilling and growing the flask are separate operations: refill restores the current capacity,
 * growth raises it.
 */
public final class FlaskService {

    /** Marks the drink slowdown as ours, so it can always be found and removed exactly. */
    private static final ResourceLocation SLOWDOWN_ID = ResourceLocation
            .fromNamespaceAndPath("soulleveling", "flask_drinking");

    /** Flask crimson. */
    private static final int CRIMSON = 0xC8102E;
    /**
     * Fixed colour and size built once and reused by every heal burst, altar glow and blessing.
     */
    private static final DustParticleOptions CRIMSON_DUST = new DustParticleOptions(new Vector3f(0.85F, 0.08F, 0.16F),
            1.2F);

    /** Ticks between altar-glow pulses. */
    private static final int ALTAR_GLOW_INTERVAL = 10;
    /** Only altars within this distance are highlighted. */
    private static final double ALTAR_GLOW_DISTANCE = 64.0;

    private FlaskService() {
    }

    /**
     * The flask a player carries into the instance, if they are in one.
     *
     * @param player the player asking
     * @return their flask, or empty outside an instance
     */
    public static Optional<FlaskState> flask(ServerPlayer player) {
        // Empty both when the player is in no expedition and when the expedition does not list
        // them as a participant.
        return ExpeditionManager.of(player).flatMap(expedition -> expedition.participant(player.getUUID()))
                .map(Expedition.Participant::flask);
    }

    /**
     * Whether the player is currently drinking from the flask.
     *
     * @param player the player to test
     * @return {@code true} while a channel is running
     */
    public static boolean isDrinking(ServerPlayer player) {
        return flask(player).map(FlaskState::isDrinking).orElse(false);
    }

    /**
     * Whether the player's flask is missing charges.
     *
     * @param player the player to test
     * @return {@code true} when the flask is below its capacity
     */
    public static boolean needsRefill(ServerPlayer player) {
        return flask(player).map(flask -> !flask.isFull()).orElse(false);
    }

    /**
     * Begins drinking from the flask.
     *
     * <p>
     * Refuses, saying why, whenever
     * the player may not act as they stand. The charge is spent up front so cancelling never
     * refunds one.
     *
     * @param player the would-be drinker
     */
    public static void drink(ServerPlayer player) {
        Optional<Expedition> run = ExpeditionManager.of(player);
        Optional<Expedition.Participant> participant = run
                .flatMap(expedition -> expedition.participant(player.getUUID()));
        if (participant.isEmpty()) {
            return;
        }
        FlaskState flask = participant.get().flask();
        // Checked before the drink-in-progress and charge tests, so a player who may not act
        // always gets the "not now" message, even mid-drink or with an empty flask.
        if (run.get().isPreparing() || run.get().isLanding() || !participant.get().departed()
                || participant.get().isAirborne() || participant.get().isFallen() || !player.isAlive()
                || player.isSpectator() || ExpeditionManager.isKnockedDown(player) || !Limveld.is(player.level())) {
            refuse(player, Component.translatable("message.soulleveling.flask.not_now"));
            return;
        }
        if (flask.isDrinking()) {
            // Silent on purpose: repeated use input during a channel should neither message nor
            // restart it.
            return; // A drink is already running.
        }
        if (flask.charges() <= 0) {
            refuse(player, Component.translatable("message.soulleveling.flask.empty"));
            player.playNotifySound(SoundEvents.GLASS_HIT, SoundSource.PLAYERS, 0.6F, 0.7F);
            return;
        }
        // Checked before the charge is spent, so a refusal here never costs a charge.
        if (player.getHealth() >= player.getMaxHealth()) {
            // Topped-up players keep their charge.
            refuse(player, Component.translatable("message.soulleveling.flask.full"));
            return;
        }
        int ticks = FlaskMath.drinkTicks(SoulLevelConfig.FLASK_DRINK_SECONDS.get().doubleValue());
        // Only fails if another path has already started a drink or emptied the flask since the
        // checks above.
        if (!flask.startDrinking(ticks)) {
            return;
        }
        // Ends any item use so a vanilla item action cannot run alongside the channel.
        player.stopUsingItem();
        slow(player);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.GENERIC_DRINK,
                SoundSource.PLAYERS, 1.0F, 0.85F);
        // Trackers need the tick count to show the drinker's animation; a count of 0 means stop,
        // as lower and clear send.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new FlaskDrinkPayload(player.getId(), ticks));
        sync(player, flask);
    }

    /**
     * Per-tick flask housekeeping for an expedition: drinking channels and altar glow.
     *
     * @param expedition the expedition being ticked
     * @param ticks the expedition's tick count, for throttling effects
     */
    public static void tick(Expedition expedition, int ticks) {
        // Glow pulses only every tenth expedition tick to limit particle traffic.
        boolean glow = ticks % ALTAR_GLOW_INTERVAL == 0;
        for (Expedition.Participant participant : expedition.participants()) {
            FlaskState flask = participant.flask();
            ServerPlayer player = expedition.player(participant);
            if (player == null) {
                // With no player there is no one to unslow or notify; the charge stays spent.
                flask.cancelDrinking(); // An absent player's drink is cancelled.
                continue;
            }
            if (flask.isDrinking()) {
                tickDrinking(player, participant, flask);
            }
            // Altar glow is per-player and shown only once the player has departed and is in
            // Limveld.
            if (glow && participant.departed() && player.level() instanceof ServerLevel level && Limveld.is(level)) {
                glowAltars(expedition, player, level, flask);
            }
            // Covers every change made this tick, including the drink completing or being
            // cancelled, with a single sync.
            if (flask.isDirty()) {
                sync(player, flask);
            }
        }
    }

    /**
     * Advances one player's channel: cancels it on anything that breaks the drink, or delivers the
     * heal when it runs its course.
     */
    private static void tickDrinking(ServerPlayer player, Expedition.Participant participant, FlaskState flask) {
        // Same break conditions as starting a drink, less the preparation and landing checks;
        // airborne players are not cancelled here.
        if (!player.isAlive() || player.isSpectator() || participant.isFallen()
                || ExpeditionManager.isKnockedDown(player) || !Limveld.is(player.level())) {
            // A cancelled channel keeps its charge spent.
            flask.cancelDrinking();
            lower(player);
            return;
        }
        ServerLevel level = player.serverLevel();
        // Returns false every tick until the channel reaches zero, then true exactly once.
        if (!flask.tickDrinking()) {
            // Mist on every fourth remaining tick; the alpha bits are set so the colour is fully
            // opaque.
            if (flask.drinkTicks() % 4 == 0) {
                // Mid-drink mist in flask crimson so the channel reads without the HUD.
                level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, CRIMSON ^ 0xFF000000),
                        player.getX(), player.getEyeY() - 0.2, player.getZ(), 2, 0.2, 0.1, 0.2, 0.0);
            }
            return;
        }
        // The slowdown is lifted before the heal so the player can move the moment the drink
        // lands.
        lower(player);
        // Potency perk adds to a base of one; e.g. a 0.5 perk bonus heals 1.5 times the configured
        // share.
        double potency = 1.0 + participant.perks().get(RunPerk.FLASK_POTENCY);
        player.heal((float) (FlaskMath.healAmount(player.getMaxHealth(),
                SoulLevelConfig.FLASK_HEAL_PERCENT.get().doubleValue()) * potency));
        level.sendParticles(CRIMSON_DUST, player.getX(), player.getY() + 1.0, player.getZ(), 16, 0.4, 0.6, 0.4, 0.0);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.2F, 0.7F);
    }

    /**
     * Pulses flask-crimson motes at each nearby altar this player has not yet blessed their flask at.
     */
    private static void glowAltars(Expedition expedition, ServerPlayer player, ServerLevel level, FlaskState flask) {
        for (BlockPos altar : expedition.run().altars()) {
            // Altars already blessed by this player stop glowing for them only.
            if (flask.hasUsedAltar(altar.asLong())) {
                continue;
            }
            // Compares squared distances from the block centre, avoiding a square root; 64 blocks
            // becomes 4096.
            if (player.distanceToSqr(altar.getX() + 0.5, altar.getY() + 0.5, altar.getZ() + 0.5)
                    > ALTAR_GLOW_DISTANCE * ALTAR_GLOW_DISTANCE) {
                continue;
            }
            // Sent to this player alone with forced visibility, so each member sees only their own
            // unblessed altars.
            level.sendParticles(player, CRIMSON_DUST, true, altar.getX() + 0.5, altar.getY() + 1.3,
                    altar.getZ() + 0.5, 3, 0.15, 0.35, 0.15, 0.0);
        }
    }

    /**
     * Restores the flask to its current capacity. Never grows the pool.
     *
     * @param player the recipient
     */
    public static void refill(ServerPlayer player) {
        flask(player).ifPresent(flask -> {
            flask.refill();
            sync(player, flask);
        });
    }

    /**
     * Extra charges, each refilled.
     *
     * @param player the recipient
     * @param amount how many charges to add
     */
    public static void grow(ServerPlayer player, int amount) {
        flask(player).ifPresent(flask -> {
            flask.grow(amount);
            sync(player, flask);
        });
    }

    /**
     * Grows and refills every participant's flask, syncing those who are online.
     *
     * @param expedition the expedition whose participants are served
     * @param bonus how many charges to grant on top of the current capacity
     */
    public static void refillAll(Expedition expedition, int bonus) {
        for (Expedition.Participant participant : expedition.participants()) {
            // Grow adds charges to both capacity and current count; the refill then also replaces
            // any spent charges.
            participant.flask().grow(bonus);
            participant.flask().refill();
            ServerPlayer player = expedition.player(participant);
            if (player != null) {
                sync(player, participant.flask());
            }
        }
    }

    /**
     * Blesses the flask at an altar: a lasting capacity increase plus a refill, once per altar.
     *
     * <p>
     * Per-player, so every member of the party can bless theirs.
     *
     * @param player the blesser
     * @param expedition the expedition they are playing in
     * @param pos the altar's position
     */
    public static void useAltar(ServerPlayer player, Expedition expedition, BlockPos pos) {
        Optional<Expedition.Participant> participant = expedition.participant(player.getUUID());
        // Unlike drinking, no Limveld, landing or airborne check here; a drinking player is turned
        // away silently.
        if (participant.isEmpty() || !participant.get().departed() || participant.get().isFallen() || !player.isAlive()
                || player.isSpectator() || ExpeditionManager.isKnockedDown(player)
                || participant.get().flask().isDrinking()) {
            return;
        }
        FlaskState flask = participant.get().flask();
        // Marking the altar used and granting the charges happen together, so a repeat visit
        // grants nothing.
        if (!flask.useAltar(pos.asLong(), SoulLevelConfig.FLASK_ALTAR_CHARGES.get().intValue())) {
            refuse(player, Component.translatable("message.soulleveling.flask.altar_used"));
            return;
        }
        ServerLevel level = player.serverLevel();
        level.sendParticles(CRIMSON_DUST, pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 30, 0.3, 0.6, 0.3, 0.0);
        level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.0F, 1.2F);
        SoulNotificationService.send(player, SoulNotificationType.FLASK_BLESSED, flask.max());
        sync(player, flask);
        // The map is refreshed so it can reflect this altar being used.
        expedition.refreshMap(player);
    }

    /**
     * Syncs the flask's state to the wielder for their HUD.
     */
    public static void sync(ServerPlayer player, FlaskState flask) {
        PacketDistributor.sendToPlayer(player, new FlaskSyncPayload(true, flask.charges(), flask.max(),
                flask.drinkTicks(), flask.drinkTotal()));
        // Clears the dirty flag only after sending, so the tick loop does not resend an unchanged
        // state.
        flask.clean();
    }

    /**
     * Removes all flask state about a player who no longer carries one: drops the slowdown, clears
     * their HUD, and tells them and their trackers the drink has stopped.
     *
     * @param player the player whose flask is gone
     */
    public static void clear(ServerPlayer player) {
        unslow(player);
        PacketDistributor.sendToPlayer(player, FlaskSyncPayload.NONE);
        // Also tells trackers the drink stopped, in case the player vanished mid-channel.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new FlaskDrinkPayload(player.getId(), 0));
    }

    private static void lower(ServerPlayer player) {
        unslow(player);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new FlaskDrinkPayload(player.getId(), 0));
    }

    private static void slow(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        double amount = FlaskMath.slowdownModifier(SoulLevelConfig.FLASK_DRINK_SLOWDOWN.get().doubleValue());
        // Skipped when the modifier would be zero; removing first keeps a single modifier under
        // the same ID.
        if (speed != null && amount < 0.0) {
            speed.removeModifier(SLOWDOWN_ID);
            // Transient, so the slowdown is not saved with the player.
            speed.addTransientModifier(
                    new AttributeModifier(SLOWDOWN_ID, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    private static void unslow(ServerPlayer player) {
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            speed.removeModifier(SLOWDOWN_ID);
        }
    }

    private static void refuse(ServerPlayer player, Component message) {
        // Shown on the action bar, not in chat.
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.GRAY), true);
    }
}
