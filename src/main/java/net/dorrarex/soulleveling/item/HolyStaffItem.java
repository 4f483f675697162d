/*
 * Heals nearby expedition allies on right-click in exchange for mana. use does its work only on
 * the server: it needs an active Expedition from ExpeditionManager and a successful HeroService
 * mana spend. It then computes a level-scaled heal through HeroMath and heals each ally that
 * HeroTargets returns within RADIUS, unless that ally is knocked down. Last it plays effects and
 * starts the item cooldown. The tooltip only reports the mana cost.
 */
package net.dorrarex.soulleveling.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.hero.HeroMath;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.hero.HeroTargets;

/**
 * Holy staff: a support tool — spends mana for a pulse around the caster that heals every<br>
 * ally within {@link #RADIUS} who isn't knocked down. Only usable during an expedition.<br>
 * Healing scales with the caster's level.
 */
public class HolyStaffItem extends Item {

    public static final double MANA_COST = 25.0;
    public static final int COOLDOWN_TICKS = 30; // 1.5s
    public static final double HEALING = 6.0;
    public static final double HEALING_PER_LEVEL = 0.05;
    public static final double RADIUS = 6.0;

    public HolyStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // On the client the call is consumed with no other effect, so the mana spend, healing and
        // cooldown each happen once, on the server.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer caster)) {
            return InteractionResultHolder.consume(stack);
        }

        Optional<Expedition> expedition = ExpeditionManager.of(caster);
        // The expedition check runs first and short-circuits, so no mana is taken outside an
        // expedition; a failed mana spend also returns fail before any healing or cooldown.
        if (expedition.isEmpty() || !HeroService.spendMana(caster, MANA_COST)) {
            return InteractionResultHolder.fail(stack);
        }

        // The caster's stored level goes to HeroMath.scaled together with base HEALING 6.0 and
        // HEALING_PER_LEVEL 0.05; the result is narrowed to float for HeroService.heal.
        float heal = (float) HeroMath.scaled(HEALING, caster.getData(ModAttachments.SOUL_PLAYER_DATA).level(), HEALING_PER_LEVEL);

        for (ServerPlayer ally : HeroTargets.allies(caster, expedition.get(), caster.position(), RADIUS)) {
            // Knocked-down allies are not healed.
            if (ExpeditionManager.isKnockedDown(ally)) continue;
            HeroService.heal(caster, ally, heal);
            // Mark each healed ally with particles.
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, ally.getX(), ally.getY() + 1.0, ally.getZ(),
                    8, 0.4, 0.5, 0.4, 0.0);
        }
        // The visuals use half the heal radius (3.0) and a count of 18, both passed to
        // HeroTargets.ring.
        HeroTargets.ring(server, ParticleTypes.END_ROD, caster.position(), RADIUS / 2.0, 18);
        server.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.0F, 1.4F);

        // The 30-tick cooldown is set only on a successful cast, so failed attempts can be retried
        // at once.
        caster.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        caster.swing(hand, true);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // MANA_COST is cast to int so that 25.0 is shown as 25.
        tooltip.add(Component.translatable("item.soulleveling.holy_staff.desc", (int) MANA_COST)
                .withStyle(ChatFormatting.GOLD));
    }
}
