package net.dorrarex.soulleveling.item;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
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
import net.dorrarex.soulleveling.entity.ArcaneBolt;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.hero.HeroMath;
import net.dorrarex.soulleveling.hero.HeroService;

/**
 * Arcane staff: the mage's tool, as the holy staff is the priest's — spends mana to fire an arcane
 * bolt along the look. Only usable during an expedition. Damage scales with the caster's level.
 */
public class ArcaneStaffItem extends Item {

    /**
     * Mana taken per cast. The tooltip shows it cut to an int, so a fractional cost would read
     * rounded down (15.0 shows as 15).
     */
    public static final double MANA_COST = 15.0;
    public static final int COOLDOWN_TICKS = 12;
    public static final double DAMAGE = 5.0;
    public static final double DAMAGE_PER_LEVEL = 0.05;
    public static final float SPEED = 1.6F;

    public ArcaneStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server casts; the client just shows the use.
        if (!(level instanceof ServerLevel server) || !(player instanceof ServerPlayer caster)) {
            return InteractionResultHolder.consume(stack);
        }

        // Checked before spending: the || stops at an empty expedition, so spendMana never runs
        // and no mana is lost outside a run.
        Optional<Expedition> expedition = ExpeditionManager.of(caster);
        // Mana is spent only inside an expedition; without enough nothing is fired and no
        // cooldown is set.
        if (expedition.isEmpty() || !HeroService.spendMana(caster, MANA_COST)) {
            return InteractionResultHolder.fail(stack);
        }

        // The level is read at the moment of casting, so a level-up changes the very next bolt's
        // damage.
        float damage = (float) HeroMath.scaled(DAMAGE, caster.getData(ModAttachments.SOUL_PLAYER_DATA).level(), DAMAGE_PER_LEVEL);
        server.addFreshEntity(ArcaneBolt.bolt(server, caster, damage, SPEED));
        // A null player sends the chime to every nearby player, the caster included.
        server.playSound(null, caster.getX(), caster.getY(), caster.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1.0F, 1.6F);

        // Set only after a bolt was fired. 12 ticks at 20 ticks a second is 0.6 s between casts.
        caster.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        caster.swing(hand, true);
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The cost is passed as an int argument so the translated text can show it without
        // decimals.
        tooltip.add(Component.translatable("item.soulleveling.arcane_staff.desc", (int) MANA_COST)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
