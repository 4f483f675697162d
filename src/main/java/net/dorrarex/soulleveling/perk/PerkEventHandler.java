package net.dorrarex.soulleveling.perk;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.dorrarex.soulleveling.instance.Limveld;

/**
 * Where perks become damage: WARD shrinks incoming hits on players, and MIGHT and EXECUTIONER
 * multiply hits players deal to other creatures.
 */
public final class PerkEventHandler {

    private PerkEventHandler() {
    }

    /**
     * Scales a player's outgoing damage by their offensive perks, and trims what a player takes by WARD.
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();

        if (entity.level().isClientSide() || !Limveld.is(entity.level())) {
            return;
        }

        double damage = event.getAmount();

        // Offence perks apply only to a server player hitting a non-player; player-on-player hits
        // get no MIGHT or EXECUTIONER.
        if (!(entity instanceof Player) && event.getSource().getEntity() instanceof ServerPlayer attacker) {
            damage *= 1.0 + PerkService.get(attacker, RunPerk.MIGHT);

            // With EXECUTE_THRESHOLD 0.35, a 20-health foe counts from 7 health down; the bonus
            // stacks on MIGHT, so 0.5 MIGHT and 1.0 EXECUTIONER turn 10 damage into 30.
            if (entity.getHealth() <= entity.getMaxHealth() * RunPerk.EXECUTE_THRESHOLD) {
                damage *= 1.0 + PerkService.get(attacker, RunPerk.EXECUTIONER);
            }
        }

        if (entity instanceof ServerPlayer player) {
            // WARD is capped at 0.5, so incoming damage is at most halved and never reaches zero.
            damage *= 1.0 - PerkService.get(player, RunPerk.WARD);
        }

        // Only writes back when a perk changed the amount, leaving the event untouched otherwise.
        if (damage != event.getAmount()) {
            event.setAmount((float) damage);
        }
    }

    /**
     * Heals the attacking player by their VAMPIRISM share of the damage dealt.
     */
    public static void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity entity = event.getEntity();

        if (entity.level().isClientSide() || entity instanceof Player || !Limveld.is(entity.level())) {
            return;
        }

        // Zero or negative final damage would heal nothing, and a dead attacker must not be
        // healed.
        if (event.getNewDamage() <= 0.0F || !(event.getSource().getEntity() instanceof ServerPlayer attacker)
                || !attacker.isAlive()) {
            return;
        }

        double leech = PerkService.get(attacker, RunPerk.VAMPIRISM);

        if (leech > 0.0) {
            // Heals from the damage after reductions, so 10 damage at 0.3 VAMPIRISM heals 3.
            attacker.heal((float) (event.getNewDamage() * leech));
        }
    }
}
