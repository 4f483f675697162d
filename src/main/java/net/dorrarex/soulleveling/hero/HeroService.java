/*
 * Ties a player's class combat state to their expedition participant. It applies a chosen class,
 * ticks mana, cooldown and ultimate charge every game tick, and pushes HUD snapshots to the
 * client. It also validates and runs ability requests from the client. A player who is not a
 * participant, or has no hero, is a no-op for most calls.
 */
package net.dorrarex.soulleveling.hero;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.network.SoulDataSyncService;
import net.dorrarex.soulleveling.network.c2s.UseAbilityPayload;
import net.dorrarex.soulleveling.network.s2c.ClassSelectStatePayload;
import net.dorrarex.soulleveling.network.s2c.HeroSyncPayload;
import net.dorrarex.soulleveling.perk.PerkService;
import net.dorrarex.soulleveling.perk.RunPerk;
import net.dorrarex.soulleveling.service.PlayerAttributeService;

/** Applies selected classes, ticks expedition combat resources, and syncs display state. */
public final class HeroService {
    /**
     * Dirty state is flushed at most every 5 ticks, and a full snapshot goes out every 20 ticks
     * (once per second) regardless.
     */
    private static final int SYNC_INTERVAL = 5;
    private static final int FULL_SYNC_INTERVAL = 20;

    private HeroService() {}

    public static Optional<HeroState> hero(ServerPlayer player) {
        // The hero is found through the player's expedition, then their participant entry, then
        // the state stored on it. It is empty when any link is missing.
        return ExpeditionManager.of(player)
                .flatMap(e -> e.participant(player.getUUID()))
                .map(Expedition.Participant::hero);
    }

    public static Optional<ClassDef> activeClass(ServerPlayer player) {
        return hero(player).map(HeroState::def);
    }

    public static boolean isStealthed(ServerPlayer player) {
        return hero(player).map(HeroState::isStealthed).orElse(false);
    }

    private static int level(ServerPlayer player) {
        // The level is clamped to at least 1 so the scaling formulas never see level 0.
        return Math.max(1, player.getData(ModAttachments.SOUL_PLAYER_DATA).level());
    }

    /** Gives the participant a fresh hero state, restores health and refills resources. */
    public static void apply(ServerPlayer player, Expedition.Participant participant, ClassDef def) {
        HeroState state = new HeroState(def);
        participant.setHero(state);
        // Level attributes are applied before health is restored, so the restored health uses the
        // updated maximum.
        PlayerAttributeService.applyLevelAttributes(player);
        player.setHealth(player.getMaxHealth());
        // Resources are refilled for the player's current level, then the HUD snapshot and the
        // soul data are sent.
        state.refill(level(player));
        sync(player, state);
        SoulDataSyncService.syncToPlayer(player);
    }

    /** Clears the client hero HUD and closes the class selection. */
    public static void clear(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, HeroSyncPayload.NONE);
        PacketDistributor.sendToPlayer(player, ClassSelectStatePayload.CLOSED);
    }

    /** Ticks every hero; passive ultimate charge only accrues while alive, not fallen and not airborne. */
    public static void tick(Expedition expedition, int ticks) {
        // The per-second config rate is split per tick. For example, 2 per second becomes 0.1 per
        // tick, and with a Surge value of 0.5 it becomes 0.15 per tick.
        double passiveCharge = SoulLevelConfig.ULTIMATE_CHARGE_PER_SECOND.get()
                / HeroMath.TICKS_PER_SECOND;
        for (var participant : expedition.participants()) {
            HeroState hero = participant.hero();
            ServerPlayer player = expedition.player(participant);
            // Participants without a hero or without a resolvable online player are skipped, so no
            // tick or sync happens for them.
            if (hero == null || player == null) continue;
            boolean combatActive = player.isAlive() && !participant.isFallen()
                    && !participant.isAirborne();
            // The tick always runs, so mana and cooldowns keep advancing. Only the passive charge
            // drops to zero while the player is dead, fallen or airborne.
            hero.tick(level(player), combatActive
                    ? passiveCharge * (1D + participant.perks().get(RunPerk.SURGE)) : 0D);
            // Full sync every second; dirty state is flushed every few ticks.
            if (ticks % FULL_SYNC_INTERVAL == 0 || (hero.isDirty() && ticks % SYNC_INTERVAL == 0)) {
                sync(player, hero);
            }
        }
    }

    /** Sends the combat snapshot and clears the dirty flag. */
    public static void sync(ServerPlayer player, HeroState hero) {
        var def = hero.def();
        PacketDistributor.sendToPlayer(player, new HeroSyncPayload(
                def.id().toString(), def.displayName(), def.color(),
                AbilityRegistry.icon(def.skill()),
                AbilityRegistry.icon(def.ultimate()),
                (float) hero.mana(), (float) def.maxMana(level(player)),
                hero.skillCooldown(), hero.skillCooldownMax(),
                (float) hero.charge(), (float) hero.chargeMax()));
        // Clearing the flag after sending stops the 5-tick flush from resending unchanged state.
        hero.clean();
    }

    /** Refills the hero's resources and syncs them. */
    public static void refill(ServerPlayer player) {
        hero(player).ifPresent(state -> {
            state.refill(level(player));
            sync(player, state);
        });
    }

    public static boolean needsMana(ServerPlayer player) {
        // Mana within 0.5 of the maximum counts as full.
        return hero(player).map(state -> state.mana() + 0.5D
                < state.def().maxMana(level(player))).orElse(false);
    }

    /** Spends mana, telling the player when the class has no magic or too little mana. */
    public static boolean spendMana(ServerPlayer player, double amount) {
        Optional<HeroState> hero = hero(player);
        // A player with no hero gets the same no-magic message as a class without mana.
        if (hero.isEmpty() || !hero.get().def().usesMana()) {
            player.displayClientMessage(Component.translatable(
                    "message.soulleveling.ability.no_magic").withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        if (!hero.get().spendMana(amount)) {
            player.displayClientMessage(Component.translatable(
                    "message.soulleveling.ability.no_mana").withStyle(ChatFormatting.AQUA), true);
            player.playNotifySound(SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.4F, 1.6F);
            return false;
        }
        return true;
    }

    /** Adds ultimate charge, increased by the run's Surge perks. */
    public static void addCharge(ServerPlayer player, double amount) {
        // Zero or negative amounts are ignored before any lookup. Positive amounts are multiplied
        // by 1 plus the participant's Surge value.
        if (amount <= 0D) return;
        ExpeditionManager.of(player).flatMap(e -> e.participant(player.getUUID()))
                .filter(p -> p.hero() != null)
                .ifPresent(p -> p.hero().addCharge(amount
                        * (1D + p.perks().get(RunPerk.SURGE))));
    }

    /**
     * Heals the target and charges the healer's ultimate based on the health
     * actually restored.
     */
    public static float heal(ServerPlayer healer, LivingEntity target, float amount) {
        float before = target.getHealth();
        target.heal(amount);
        // Only the health actually restored counts toward charge. For example, a target at 18 of
        // 20 healed for 5 yields 2.
        float healed = Math.max(0F, target.getHealth() - before);
        addCharge(healer, healed * SoulLevelConfig.ULTIMATE_CHARGE_PER_HEALING.get());
        return healed;
    }

    public static void stealth(ServerPlayer player, int ticks) {
        hero(player).ifPresent(state -> state.stealth(ticks));
    }

    /** Ends stealth and removes invisibility. */
    public static void breakStealth(ServerPlayer player) {
        // Invisibility is only removed when the hero is currently stealthed, so invisibility from
        // other sources survives when no stealth is active.
        hero(player).filter(HeroState::isStealthed).ifPresent(state -> {
            state.breakStealth();
            player.removeEffect(MobEffects.INVISIBILITY);
        });
    }

    public static boolean fillCharge(ServerPlayer player) {
        // Besides filling the charge, this resets the skill cooldown and refills resources. The
        // result reports whether a hero was found.
        Optional<HeroState> hero = hero(player);
        hero.ifPresent(state -> {
            state.fillCharge();
            state.resetCooldown();
            state.refill(level(player));
            sync(player, state);
        });
        return hero.isPresent();
    }

    /** Validates the expedition and combat context before activating an ability. */
    public static void useAbility(ServerPlayer player, UseAbilityPayload.Slot slot) {
        Optional<Expedition> expedition = ExpeditionManager.of(player);
        Optional<Expedition.Participant> participant = expedition
                .flatMap(e -> e.participant(player.getUUID()));
        HeroState hero = participant.map(Expedition.Participant::hero).orElse(null);
        // Requests from players without a hero are dropped without a message. Because a hero
        // implies a participant, which implies an expedition, the get() calls below have values.
        if (hero == null) {
            return;
        }
        // These states block abilities: the expedition is preparing or landing, the player has not
        // departed, is airborne, fallen, dead, a spectator or knocked down, is outside Limveld, or
        // is drinking from the flask.
        if (expedition.get().isPreparing() || expedition.get().isLanding()
                || !participant.get().departed() || participant.get().isAirborne()
                || participant.get().isFallen() || !player.isAlive() || player.isSpectator()
                || ExpeditionManager.isKnockedDown(player)
                || !Limveld.is(player.level())
                || participant.get().flask().isDrinking()) {
            refuse(player, Component.translatable("message.soulleveling.ability.not_now"));
            return;
        }
        boolean skill = slot == UseAbilityPayload.Slot.SKILL;
        ClassDef.AbilitySpec spec = skill ? hero.def().skill() : hero.def().ultimate();
        if (skill && hero.skillCooldown() > 0) {
            refuse(player, Component.translatable("message.soulleveling.ability.cooldown",
                    HeroMath.secondsLeft(hero.skillCooldown())));
            return;
        }
        if (!skill && !hero.ultimateReady()) {
            // The shown percentage is rounded down, so 37.9 charge out of 100 reads 37.
            refuse(player, Component.translatable("message.soulleveling.ability.charging",
                    (int) Math.floor(hero.charge() * 100D / hero.chargeMax())));
            return;
        }
        Optional<AbilityRegistry.Entry> entry = AbilityRegistry.get(spec.ability());
        if (entry.isEmpty()) {
            refuse(player, Component.translatable(
                    "message.soulleveling.ability.unknown", spec.ability().toString()));
            return;
        }
        AbilityContext context = new AbilityContext(player, player.serverLevel(), expedition.get(),
                hero, spec, level(player));
        // When an ability reports failure, no cooldown is started and no charge is spent.
        if (!entry.get().ability().use(context)) {
            refuse(player, Component.translatable("message.soulleveling.ability.failed"));
            return;
        }
        if (skill) {
            // Quick Skill cuts the cooldown by its fraction. For example, 10 seconds with 0.2
            // becomes 8 seconds, which is 160 ticks.
            double cooldown = spec.cooldown()
                    * (1D - PerkService.get(player, RunPerk.QUICK_SKILL));
            hero.startCooldown(HeroMath.cooldownTicks(cooldown));
        } else {
            hero.spendCharge();
            player.displayClientMessage(Component.translatable("message.soulleveling.ability.ultimate",
                    Component.translatable(spec.translationKey() + ".name"))
                    .withColor(hero.def().color()), true);
        }
        // The sync runs right away so the client sees the new cooldown or the emptied charge
        // without waiting for the tick flush.
        sync(player, hero);
    }

    private static void refuse(ServerPlayer player, Component message) {
        // The message is copied before styling, so the passed component itself is not changed.
        player.displayClientMessage(message.copy().withStyle(ChatFormatting.GRAY), true);
    }
}
