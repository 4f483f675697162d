package net.dorrarex.soulleveling.perk;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.flask.FlaskService;
import net.dorrarex.soulleveling.network.s2c.PerkSyncPayload;
import net.dorrarex.soulleveling.service.PlayerAttributeService;

/**
 * Offers perks, applies them, and translates the non-numeric ones into their one-shot effect.
 */
public final class PerkService {

    private PerkService() {
    }

    /** The player's perks, or nothing when they are not in an expedition. */
    public static Optional<RunPerks> perks(ServerPlayer player) {
        return ExpeditionManager.of(player)
                .flatMap(expedition -> expedition.participant(player.getUUID()))
                .map(Expedition.Participant::perks);
    }

    /**
     * Zero when the player is in no expedition, so callers can multiply without checking.
     */
    public static double get(ServerPlayer player, RunPerk perk) {
        return perks(player).map(perks -> perks.get(perk)).orElse(0.0);
    }

    /** A perk's value for any entity; zero for anything but a server player. */
    public static double get(Entity entity, RunPerk perk) {
        return entity instanceof ServerPlayer player ? get(player, perk) : 0.0;
    }

    /**
     * The perks still worth offering - capped perks, and hero perks for a participant without a hero,
     * are left out.
     */
    public static List<RunPerk> offerable(Expedition.Participant participant) {
        List<RunPerk> offerable = new ArrayList<>();

        for (RunPerk perk : RunPerk.values()) {
            // QUICK_SKILL and SURGE are the hero perks; adding another hero perk means listing it
            // here.
            boolean needsHero = perk == RunPerk.QUICK_SKILL || perk == RunPerk.SURGE;

            // A perk at its cap is skipped, since another taking would be clamped away.
            if (participant.perks().get(perk) >= perk.cap()) {
                continue;
            }

            if (needsHero && participant.hero() == null) {
                continue;
            }

            offerable.add(perk);
        }

        return offerable;
    }

    /** Take a blessing: bank it on the participant and put its effect in force. */
    public static void grant(ServerPlayer player, Expedition.Participant participant, Blessing blessing) {
        RunPerk perk = blessing.perk();
        // The gain is measured after clamping, so a taking that overshoots the cap only counts
        // what it actually added.
        double before = participant.perks().get(perk);
        participant.perks().add(perk, blessing.rarity());
        double gained = participant.perks().get(perk) - before;

        switch (perk) {
            case VITALITY -> {
                // Attributes are reapplied first so the raised maximum health exists before the
                // heal.
                PlayerAttributeService.applyLevelAttributes(player);
                // Heals by the gained health, so the new health arrives filled rather than empty.
                player.heal((float) gained);
            }
            case SWIFTNESS -> PlayerAttributeService.applyLevelAttributes(player);
            // Charges are whole numbers in RunPerk.value, so rounding only absorbs floating error.
            case FLASK_CHARGE -> FlaskService.grow(player, (int) Math.round(gained));
            default -> {
            }
        }

        // Sync follows the switch so the client sees the perk list that matches the applied
        // effects.
        sync(player, participant.perks());

        int colour = blessing.rarity().color();
        player.displayClientMessage(
                Component.translatable("message.soulleveling.blessing.taken",
                        Component.translatable(perk.translationKey()).withColor(colour)),
                true
        );

        player.serverLevel().sendParticles(
                new DustParticleOptions(Vec3.fromRGB24(colour).toVector3f(), 1.3F),
                player.getX(), player.getY() + 1.0, player.getZ(),
                24, 0.4D, 0.7D, 0.4D, 0.0D
        );
        player.serverLevel().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /** Push the participant's taken perks to their client. */
    public static void sync(ServerPlayer player, RunPerks perks) {
        // A copy is sent so later takings do not alter a payload already built.
        PacketDistributor.sendToPlayer(player, new PerkSyncPayload(List.copyOf(perks.taken())));
    }

    public static void clear(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, PerkSyncPayload.NONE);
    }
}
