/*
 * Hooks into combat events for players fighting non-players. Before damage lands, it scales the
 * player's damage by their class's spell, ranged or melee multiplier, plus a backstab bonus. After
 * damage lands, it turns the damage dealt into ultimate charge and ends stealth. It also stops
 * mobs from targeting a stealthed player. Class, charge and stealth state all come from
 * HeroService.
 */
package net.dorrarex.soulleveling.hero;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.entity.ArcaneBolt;

/** Class damage multipliers, ultimate charge and stealth handling for player-vs-monster combat. */
public final class HeroEventHandler {
    private HeroEventHandler() {}

    /**
     * Applies the attacker's class multiplier for spell, ranged or melee damage,
     * plus the backstab bonus for melee hits from behind.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        // The handler only acts on the server, on non-player targets, and on damage whose causing
        // entity is a server player. Players without an active class are then skipped.
        if (target.level().isClientSide() || target instanceof Player
                || !(source.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Optional<ClassDef> clazz = HeroService.activeClass(player);
        if (clazz.isEmpty()) return;
        ClassDef.Damage damage = clazz.get().damage();
        Entity direct = source.getDirectEntity();
        double multiplier;
        // Spell is checked first, so an ArcaneBolt counts as spell even though it may also be a
        // projectile. Damage types in the witch-resistant tag also count as spell.
        if (direct instanceof ArcaneBolt || source.is(DamageTypeTags.WITCH_RESISTANT_TO)) {
            multiplier = damage.spell();
        } else if (direct instanceof Projectile) {
            multiplier = damage.ranged();
        } else if (direct == player) {
            multiplier = damage.melee();
            Vec3 look = target.getLookAngle();
            // The check compares where the target faces with the vector from the target to the
            // player. A cosine below -0.35 means the player stands more than roughly 110 degrees
            // off the target's facing. When the backstab multiplier is exactly 1 the check and the
            // crit sound are skipped.
            if (damage.backstab() != 1D && HeroMath.isBehind(look.x, look.z,
                    player.getX() - target.getX(), player.getZ() - target.getZ())) {
                multiplier *= damage.backstab();
                target.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                        SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.PLAYERS, 1F, 0.6F);
            }
        } else {
            // Any other direct entity that is not the player and not a projectile leaves the
            // damage unchanged.
            return;
        }
        if (multiplier != 1D) event.setAmount((float) (event.getAmount() * multiplier));
    }

    /** Damage dealt to a non-player charges the attacker's ultimate and breaks stealth. */
    public static void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity target = event.getEntity();
        if (target.level().isClientSide() || target instanceof Player
                || !(event.getSource().getEntity() instanceof ServerPlayer player)
                || event.getNewDamage() <= 0F) {
            return;
        }
        // Charge is based on the final damage after reductions, so fully absorbed hits (zero or
        // less) add none. For example, 6 damage at a config rate of 0.5 adds 3 before Surge.
        HeroService.addCharge(player, event.getNewDamage()
                * SoulLevelConfig.ULTIMATE_CHARGE_PER_DAMAGE.get());
        HeroService.breakStealth(player);
    }

    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Cancelling the change keeps a mob from picking a stealthed player as its new target.
        // Targets it already holds are not touched.
        if (event.getNewAboutToBeSetTarget() instanceof ServerPlayer player
                && HeroService.isStealthed(player)) {
            event.setCanceled(true);
        }
    }
}
