/*
 * Rewrites the tooltip of run gear. The item name is recoloured by rarity. Directly under the name
 * go a rarity line carrying a damage or protection bonus and, when the gear has a passive, the
 * passive's name and description. Stacks for which RunGear.of returns null, and empty tooltips,
 * are left untouched. LootClient registers this handler on the NeoForge event bus.
 */
package net.dorrarex.soulleveling.client.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.dorrarex.soulleveling.loot.GearMath;
import net.dorrarex.soulleveling.loot.RunGear;
import net.dorrarex.soulleveling.loot.RunRarity;

/** The run-gear tooltip block: the name in rarity colour, a rarity and bonus summary, and the passive. */
public final class GearTooltip {
    private GearTooltip() {
    }

    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        RunGear gear = RunGear.of(stack);
        List<Component> lines = event.getToolTip();
        // An empty list has no name line at index 0 to recolour.
        if (gear == null || lines.isEmpty()) {
            return;
        }
        RunRarity rarity = gear.rarity();
        // The name is copied to a mutable component and set back at index 0, so the original line
        // is replaced rather than edited.
        lines.set(0, lines.get(0).copy().withStyle(style -> style.withColor(rarity.color())));

        List<Component> extra = new ArrayList<>();
        MutableComponent summary = Component.translatable(rarity.translationKey())
                .withStyle(style -> style.withColor(rarity.color()));
        // The weapon test comes first, so a stack that counts as both a weapon and armour shows
        // only damage. A zero bonus leaves just the rarity name.
        if (RunGear.isWeapon(stack) && rarity.damageBonus() > 0.0) {
            summary.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable("gear.soulleveling.damage",
                            GearMath.percent(rarity.damageBonus())).withStyle(ChatFormatting.GRAY));
        } else if (stack.getItem() instanceof ArmorItem && rarity.protection() > 0.0) {
            summary.append(Component.literal(" · ").withStyle(ChatFormatting.DARK_GRAY))
                    .append(Component.translatable("gear.soulleveling.protection",
                            GearMath.percent(rarity.protection())).withStyle(ChatFormatting.GRAY));
        }
        extra.add(summary);

        gear.passive().ifPresent(passive -> {
            extra.add(Component.translatable(passive.translationKey()).withStyle(ChatFormatting.GOLD));
            // The description key is the passive key plus ".desc", and its argument is the passive
            // amount for this rarity, formatted as a percentage.
            extra.add(Component.translatable(passive.translationKey() + ".desc",
                            GearMath.percent(GearMath.passiveAmount(passive, rarity)))
                    .withStyle(ChatFormatting.GRAY));
        });
        // Inserting at index 1 keeps the added lines right under the name and above the rest of
        // the tooltip.
        lines.addAll(1, extra);
    }
}
