package net.dorrarex.soulleveling.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.dorrarex.soulleveling.loot.ModLoot;
import net.dorrarex.soulleveling.perk.Blessing;

/**
 * An item carrying a {@link Blessing}: its name and colour come from the blessing's perk and<br>
 * rarity, and its tooltip describes the perk's value and that it lasts for the run.
 */
public class BlessingItem extends Item {

    public BlessingItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Stacks without a blessing component fall back to the registered item name, so a bare
        // blessing item still renders.
        Blessing blessing = stack.get(ModLoot.BLESSING.get());
        if (blessing == null) return super.getName(stack);
        return Component.translatable(blessing.perk().translationKey())
                .withColor(blessing.rarity().color());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // No blessing component means no tooltip lines at all, not even the run reminder.
        Blessing blessing = stack.get(ModLoot.BLESSING.get());
        if (blessing == null) return;
        // The description key is the perk key plus ".desc", and it receives the perk-formatted
        // value as its one argument.
        tooltip.add(Component.translatable(blessing.perk().translationKey() + ".desc",
                        blessing.perk().format(blessing.value()))
                .withStyle(ChatFormatting.GRAY));
        // Reminds the player the blessing only lasts for the current run.
        tooltip.add(Component.translatable("item.soulleveling.blessing.for_run")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    // Always glints.
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }
}
