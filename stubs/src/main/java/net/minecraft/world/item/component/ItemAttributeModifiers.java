// Stand-in for Minecraft's ItemAttributeModifiers (not available here): the attribute modifiers an item gives in some slots.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Holds an item's attribute modifiers, each with its slot group, and reads them only from the
 * object form with "modifiers" and an optional "show_in_tooltip"; Minecraft's codec also accepts a
 * bare list of entries.
 */
public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);

    private static final Codec<EquipmentSlotGroup> SLOT_CODEC = Codec.STRING.comapFlatMap(
            name -> Arrays.stream(EquipmentSlotGroup.values()).filter(group -> group.name().toLowerCase(Locale.ROOT).equals(name))
                    .findFirst().map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown slot group " + name)),
            group -> group.name().toLowerCase(Locale.ROOT));

    public static final Codec<ItemAttributeModifiers> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Entry.CODEC.listOf().fieldOf("modifiers").forGetter(ItemAttributeModifiers::modifiers),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemAttributeModifiers::showInTooltip)
    ).apply(instance, ItemAttributeModifiers::new));

    public static Builder builder() {
        return new Builder();
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Attribute.CODEC.fieldOf("type").forGetter(Entry::attribute),
                ResourceLocation.CODEC.fieldOf("id").forGetter(entry -> entry.modifier().id()),
                Codec.DOUBLE.fieldOf("amount").forGetter(entry -> entry.modifier().amount()),
                AttributeModifier.Operation.CODEC.fieldOf("operation").forGetter(entry -> entry.modifier().operation()),
                SLOT_CODEC.optionalFieldOf("slot", EquipmentSlotGroup.ANY).forGetter(Entry::slot)
        ).apply(instance, (attribute, id, amount, operation, slot) ->
                new Entry(attribute, new AttributeModifier(id, amount, operation), slot)));
    }

    public static final class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries), true);
        }
    }
}
