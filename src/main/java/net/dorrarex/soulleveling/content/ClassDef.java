/*
 * Describes a player class loaded from a data pack: its menu appearance, granted attribute
 * modifiers, per-level growth, mana pool, damage multipliers and two ability slots. ClassDef.CODEC
 * decodes everything except the id, which ContentRegistry.load attaches afterwards through withId.
 * The display helpers prefer text given in the file and otherwise build translatable components
 * from a key derived from the id. maxMana and usesMana combine the Mana base with Growth.mana.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.dorrarex.soulleveling.hero.HeroMath;

/**
 * A player class - a complete package of identity, attributes, growth, mana and two abilities.
 *
 * <p>Names, taglines and feature lines fall back to translation keys derived from the class id
 * when the definition does not give them.
 */
public record ClassDef(ResourceLocation id,
                       int order,
                       boolean enabled,
                       int color,
                       Item icon,
                       Optional<Component> name,
                       Optional<Component> tagline,
                       Optional<List<Component>> features,
                       Optional<ResourceLocation> kit,
                       List<AttributeBonus> attributes,
                       Growth growth,
                       Mana mana,
                       Damage damage,
                       AbilitySpec skill,
                       AbilitySpec ultimate) {

    /** Number of translated feature lines used when a class gives none. */
    public static final int FEATURES = 3;

    /** An attribute modifier the class grants. */
    public record AttributeBonus(Holder<Attribute> attribute, double amount, AttributeModifier.Operation operation) {

        /**
         * Attribute and amount are required, and operation defaults to ADD_VALUE. The attribute is
         * read through Attribute.CODEC as a registry holder, which is why the loader decodes with
         * RegistryOps built from the reload event's registry access.
         */
        public static final Codec<AttributeBonus> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Attribute.CODEC.fieldOf("attribute").forGetter(AttributeBonus::attribute),
                Codec.DOUBLE.fieldOf("amount").forGetter(AttributeBonus::amount),
                AttributeModifier.Operation.CODEC.optionalFieldOf("operation", AttributeModifier.Operation.ADD_VALUE)
                        .forGetter(AttributeBonus::operation)
        ).apply(instance, AttributeBonus::new));
    }

    /**
     * Health and attack stay empty when the file leaves them out, so absence can be told apart
     * from zero. Mana growth defaults to 0.
     */
    public record Growth(Optional<Double> health, Optional<Double> attack, double mana) {

        /**
         * Equals what an empty growth object decodes to, and is used when the class omits growth
         * entirely.
         */
        public static final Growth DEFAULT = new Growth(Optional.empty(), Optional.empty(), 0.0D);

        public static final Codec<Growth> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("health").forGetter(Growth::health),
                Codec.DOUBLE.optionalFieldOf("attack").forGetter(Growth::attack),
                Codec.DOUBLE.optionalFieldOf("mana", 0.0D).forGetter(Growth::mana)
        ).apply(instance, Growth::new));
    }

    /** The base mana pool and its regeneration. */
    public record Mana(double max, double regen) {

        /**
         * Equals what an empty mana object decodes to. With both parts at 0, usesMana is false
         * unless growth adds mana.
         */
        public static final Mana NONE = new Mana(0.0D, 0.0D);

        public static final Codec<Mana> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("max", 0.0D).forGetter(Mana::max),
                Codec.DOUBLE.optionalFieldOf("regen", 0.0D).forGetter(Mana::regen)
        ).apply(instance, Mana::new));
    }

    /** Damage multipliers, applied per hit kind. */
    public record Damage(double melee, double ranged, double spell, double backstab) {

        /**
         * All multipliers are 1, which matches both an omitted damage object and any key left out
         * of one.
         */
        public static final Damage NORMAL = new Damage(1.0D, 1.0D, 1.0D, 1.0D);

        public static final Codec<Damage> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.optionalFieldOf("melee", 1.0D).forGetter(Damage::melee),
                Codec.DOUBLE.optionalFieldOf("ranged", 1.0D).forGetter(Damage::ranged),
                Codec.DOUBLE.optionalFieldOf("spell", 1.0D).forGetter(Damage::spell),
                Codec.DOUBLE.optionalFieldOf("backstab", 1.0D).forGetter(Damage::backstab)
        ).apply(instance, Damage::new));
    }

    /**
     * One ability slot: the ability id, its cooldown and charge, an optional icon and named
     * tuning parameters.
     */
    public record AbilitySpec(ResourceLocation ability,
                              double cooldown,
                              double charge,
                              Optional<Item> icon,
                              Map<String, Double> params) {

        /**
         * Only ability is required. Cooldown defaults to 10 and charge to 100, icon is looked up
         * by item id in the item registry, and params defaults to an empty map.
         */
        public static final Codec<AbilitySpec> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("ability").forGetter(AbilitySpec::ability),
                Codec.DOUBLE.optionalFieldOf("cooldown", 10.0D).forGetter(AbilitySpec::cooldown),
                Codec.DOUBLE.optionalFieldOf("charge", 100.0D).forGetter(AbilitySpec::charge),
                BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("icon").forGetter(AbilitySpec::icon),
                Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).optionalFieldOf("params", Map.of())
                        .forGetter(AbilitySpec::params)
        ).apply(instance, AbilitySpec::new));

        /** The named parameter, or {@code fallback} when the spec does not name it. */
        public double param(String key, double fallback) {
            // The decoded map holds no null values, so a null here means the spec does not name
            // the key.
            Double value = params.get(key);
            // For example, with params {radius: 4}, param("radius", 2) gives 4.0 and
            // param("range", 2) gives 2.0.
            return value == null ? fallback : value;
        }

        /** The translation key behind this ability's name and description lines. */
        public String translationKey() {
            // Slashes in the path become dots, so the ability mymod:fire/bolt gives
            // ability.mymod.fire.bolt.
            return "ability." + ability.getNamespace() + "." + ability.getPath().replace('/', '.');
        }
    }

    /**
     * Every key except skill and ultimate is optional, and a file missing either one fails to
     * decode. Absent keys give order 0, enabled true, colour 0xE2BC70 (which may also be written
     * as #RRGGBB), an iron sword icon, no attribute bonuses, and the Growth, Mana and Damage
     * defaults. Name, tagline, features and kit stay empty when absent, so the display methods
     * fall back to translation keys.
     */
    public static final Codec<ClassDef> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("order", 0).forGetter(ClassDef::order),
            Codec.BOOL.optionalFieldOf("enabled", Boolean.TRUE).forGetter(ClassDef::enabled),
            ContentCodecs.COLOR.optionalFieldOf("color", 0xE2BC70).forGetter(ClassDef::color),
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("icon", Items.IRON_SWORD).forGetter(ClassDef::icon),
            ComponentSerialization.CODEC.optionalFieldOf("name").forGetter(ClassDef::name),
            ComponentSerialization.CODEC.optionalFieldOf("tagline").forGetter(ClassDef::tagline),
            ComponentSerialization.CODEC.listOf().optionalFieldOf("features").forGetter(ClassDef::features),
            ResourceLocation.CODEC.optionalFieldOf("kit").forGetter(ClassDef::kit),
            AttributeBonus.CODEC.listOf().optionalFieldOf("attributes", List.of()).forGetter(ClassDef::attributes),
            Growth.CODEC.optionalFieldOf("growth", Growth.DEFAULT).forGetter(ClassDef::growth),
            Mana.CODEC.optionalFieldOf("mana", Mana.NONE).forGetter(ClassDef::mana),
            Damage.CODEC.optionalFieldOf("damage", Damage.NORMAL).forGetter(ClassDef::damage),
            AbilitySpec.CODEC.fieldOf("skill").forGetter(ClassDef::skill),
            AbilitySpec.CODEC.fieldOf("ultimate").forGetter(ClassDef::ultimate)
    ).apply(instance, (order, enabled, color, icon, name, tagline, features, kit, attributes,
                       growth, mana, damage, skill, ultimate) -> new ClassDef(SoulContent.UNSET,
            order, enabled, color, icon, name, tagline, features, kit, attributes, growth, mana,
            damage, skill, ultimate)));

    /**
     * Copies every component and swaps in the new id; the loader calls this after decoding. A new
     * record component must be added here as well as in CODEC.
     */
    public ClassDef withId(ResourceLocation newId) {
        return new ClassDef(newId, order, enabled, color, icon, name, tagline, features, kit,
                attributes, growth, mana, damage, skill, ultimate);
    }

    private String translationKey() {
        // Uses the same scheme as ability keys under a class prefix, so the id mymod:mage/pyro
        // gives class.mymod.mage.pyro.
        return "class." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component displayName() {
        // Only when the file gave no name does this fall back to the key plus .name, for example
        // class.mymod.mage.pyro.name.
        return name.orElseGet(() -> Component.translatable(translationKey() + ".name"));
    }

    public Component displayTagline() {
        return tagline.orElseGet(() -> Component.translatable(translationKey() + ".tagline"));
    }

    public List<Component> displayFeatures() {
        // A features list given in the file is returned as it is, even an empty one, and then no
        // translated lines are added.
        if (features.isPresent()) {
            return features.get();
        }
        List<Component> lines = new ArrayList<>();
        // Builds FEATURES keys numbered from 1: .feature.1, .feature.2 and .feature.3.
        for (int index = 1; index <= FEATURES; index++) {
            lines.add(Component.translatable(translationKey() + ".feature." + index));
        }
        return lines;
    }

    /** The class's mana pool at {@code level}. */
    public double maxMana(int level) {
        // Passes the base pool, the per-level growth and the level to HeroMath.maxMana, which
        // holds the formula.
        return HeroMath.maxMana(mana.max(), growth.mana(), level);
    }

    /** Whether the class plays with a mana bar at all. */
    public boolean usesMana() {
        // True when either the base pool or the per-level growth is positive. For example, max 0
        // with growth 2 still uses mana, while both at 0 gives false.
        return mana.max() > 0.0D || growth.mana() > 0.0D;
    }
}
