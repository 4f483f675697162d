/*
 * Turns each offered ClassDef into a selection card for the client. It resolves the class's
 * optional kit against the loaded content and lays the kit's gear out in a fixed six-slot row. It
 * also pairs the skill and the ultimate with translated texts, an icon and a displayed cost.
 */
package net.dorrarex.soulleveling.hero;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.content.KitDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.network.s2c.ClassCatalogPayload;

/** Builds the class-card payload from loaded data and their kit items. */
public final class ClassCatalog {
    /**
     * The array order sets each item's position in the displayed equipment row.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
            EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    private ClassCatalog() {}

    /** Resolves localization, costs and kit gear for every offered class. */
    public static ClassCatalogPayload payload(List<ClassDef> classes, SoulContent content, String preselected) {
        List<ClassCatalogPayload.Card> cards = new ArrayList<>();
        for (var def : classes) {
            // A class with no kit, or a kit id that content does not know, still gets a card with
            // an all-empty equipment row.
            cards.add(card(def, def.kit().flatMap(content::kit)));
        }
        return new ClassCatalogPayload(cards, preselected);
    }

    private static ClassCatalogPayload.Card card(ClassDef def, Optional<KitDef> kit) {
        // The skill's cost is its cooldown in seconds and the ultimate's is its charge
        // requirement, both rounded. Mana is shown at level 1. For example, a 7.6 second cooldown
        // is shown as 8.
        return new ClassCatalogPayload.Card(
                def.id().toString(), def.displayName(), def.displayTagline(), def.displayFeatures(),
                def.color(), new ItemStack(def.icon()), equipment(kit),
                ability(def.skill(), (int) Math.round(def.skill().cooldown())),
                ability(def.ultimate(), (int) Math.round(def.ultimate().charge())),
                (int) Math.round(def.maxMana(1)));
    }

    private static ClassCatalogPayload.Ability ability(ClassDef.AbilitySpec spec, int cost) {
        // Both texts share this key with ".name" and ".desc" appended, so data must provide both
        // translations.
        String base = spec.translationKey();
        return new ClassCatalogPayload.Ability(
                Component.translatable(base + ".name"),
                Component.translatable(base + ".desc"),
                AbilityRegistry.icon(spec), cost);
    }

    /** A six-slot display row: head, chest, legs, feet, main hand, off hand. */
    private static List<ItemStack> equipment(Optional<KitDef> kit) {
        ItemStack[] worn = new ItemStack[SLOTS.length];
        // Unfilled slots hold ItemStack.EMPTY, so the returned row never contains null.
        Arrays.fill(worn, ItemStack.EMPTY);
        for (ItemStack stack : kit.map(KitDef::items).orElseGet(List::of)) {
            Equipable equipable = Equipable.get(stack);
            EquipmentSlot slot = equipable != null ? equipable.getEquipmentSlot() : null;
            // A non-wearable item that cannot stack, such as a sword, is shown in the main hand.
            // Stackable non-wearable items keep a null slot and are not shown.
            if (slot == null && stack.getMaxStackSize() == 1) slot = EquipmentSlot.MAINHAND;
            for (int i = 0; i < SLOTS.length; i++) {
                // The first kit item for a slot wins and later ones are skipped. Only wearable
                // items that report the off-hand slot land there.
                if (SLOTS[i] == slot && worn[i].isEmpty()) {
                    worn[i] = stack.copyWithCount(1);
                }
            }
        }
        return List.of(worn);
    }
}
