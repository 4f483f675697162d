/*
 * Adjusts combat inside the Limveld level using rolled run gear. onIncomingDamage scales a
 * player's rolled weapon damage and then cuts damage a player takes through worn rolled armour.
 * onDamagePost pays out lifesteal and ultimate charge from damage that actually landed, and
 * soulReward raises a soul payout. All three find the weapon through weaponOf and take their
 * numbers from GearMath.
 */
package net.dorrarex.soulleveling.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.instance.Limveld;

public final class GearEventHandler {

    /**
     * Hands are left out, so a held rolled weapon never counts toward armour protection.
     */
    private static final EquipmentSlot[] ARMOUR = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private GearEventHandler() {
    }

    /** The rolled weapon behind a player's hand, or {@code null} for any other source. */
    public static RunGear weaponOf(DamageSource source) {
        if (!(source.getEntity() instanceof Player)) {
            return null;
        }
        ItemStack weapon = source.getWeaponItem();
        return weapon == null ? null : RunGear.of(weapon);
    }

    /** Outgoing player damage scaling plus the victim's armour protection. */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || !Limveld.is(victim.level())) {
            return;
        }
        DamageSource source = event.getSource();
        double amount = event.getAmount();

        // Weapon scaling is skipped for player victims, so rolled weapons boost damage against
        // non-players only.
        RunGear weapon = victim instanceof Player ? null : weaponOf(source);
        if (weapon != null) {
            amount = GearMath.weaponDamage(amount, weapon.rarity());
            // Executioner multiplies the already rarity-scaled amount and reads the victim's
            // health before this hit lands; it fires at or under 35% of max health.
            if (weapon.passive().filter(WeaponPassive.EXECUTIONER::equals).isPresent()) {
                amount = GearMath.executed(
                        amount, victim.getHealth(), victim.getMaxHealth(), weapon.rarity());
            }
        }
        // Damage tagged as bypassing armour also skips rolled armour.
        if (victim instanceof Player player
                && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            List<RunRarity> pieces = new ArrayList<>(ARMOUR.length);
            for (EquipmentSlot slot : ARMOUR) {
                RunGear piece = RunGear.of(player.getItemBySlot(slot));
                if (piece != null) {
                    pieces.add(piece.rarity());
                }
            }
            // Example: pieces whose protections sum to 0.40 are capped at 0.30, so 10 damage
            // becomes 7.
            if (!pieces.isEmpty()) {
                amount = GearMath.armouredDamage(amount, pieces);
            }
        }

        // Writing back only on change keeps untouched hits away from the float cast.
        if (amount != event.getAmount()) {
            event.setAmount((float) amount);
        }
    }

    /** Lifesteal and ultimate charge ride on the damage that actually landed. */
    public static void onDamagePost(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Without positive landed damage there is nothing to steal or charge from; player victims
        // get no payout.
        if (victim.level().isClientSide() || victim instanceof Player
                || !Limveld.is(victim.level()) || event.getNewDamage() <= 0.0F) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof ServerPlayer attacker)) {
            return;
        }
        RunGear weapon = weaponOf(event.getSource());
        if (weapon == null || weapon.passive().isEmpty()) {
            return;
        }
        double amount = GearMath.passiveAmount(weapon.passive().get(), weapon.rarity());
        // Soul gain and executioner are applied in soulReward and onIncomingDamage, so here they
        // fall to the empty default.
        switch (weapon.passive().get()) {
            // Example: 10 landed damage with a scaled lifesteal of 0.04 heals 0.4.
            case LIFESTEAL -> attacker.heal((float) (event.getNewDamage() * amount));
            case ULTIMATE_CHARGE -> HeroService.addCharge(attacker,
                    event.getNewDamage() * SoulLevelConfig.ULTIMATE_CHARGE_PER_DAMAGE.get() * amount);
            default -> {
            }
        }
    }

    /** Soul reward with the weapon's soul-gain passive applied. */
    public static long soulReward(DamageSource source, long reward) {
        RunGear weapon = weaponOf(source);
        if (weapon == null
                || weapon.passive().filter(WeaponPassive.SOUL_GAIN::equals).isEmpty()) {
            return reward;
        }
        // Example: a reward of 100 with a scaled soul gain of 0.10 becomes 110 after rounding.
        return Math.round(reward * (1.0 + GearMath.passiveAmount(
                WeaponPassive.SOUL_GAIN, weapon.rarity())));
    }
}
