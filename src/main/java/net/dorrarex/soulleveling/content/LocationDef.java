/*
 * Decodes a location template for the layout planner, with size, tags, weight, per-run cap,
 * rotation, vertical offset, activation radius, reward and icon. Structures come from a list field
 * and a singular alias, merged into one unmodifiable list, and size and icon are lower-cased on
 * read. clearReward turns the -1 reward sentinel into a per-size default, and displayName supplies
 * a translation-key style name when none is given.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** A location template for the layout planner. It references one or more structures plus the planner fields. */
public record LocationDef(
        ResourceLocation id,
        List<ResourceLocation> structures,
        String size,           // small | medium | large
        Set<String> tags,
        int weight,
        int maxPerRun,
        boolean rotate,
        int yOffset,
        int activationRadius,
        long clearSouls,       // -1 = default by size
        String icon,
        Optional<String> name
) {
    /**
     * Every field is optional, so an empty object decodes to a medium, weight-10 location with no
     * structures; SoulContent.plannerInput leaves such a location out.
     */
    public static final Codec<LocationDef> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    ResourceLocation.CODEC.listOf().optionalFieldOf("structures", List.of()).forGetter(LocationDef::structures),
                    ResourceLocation.CODEC.optionalFieldOf("structure").forGetter(definition -> Optional.<ResourceLocation>empty()), // singular alias, never written
                    Codec.STRING.optionalFieldOf("size", "medium").forGetter(LocationDef::size),
                    ContentCodecs.TAGS.optionalFieldOf("tags", Set.of()).forGetter(LocationDef::tags),
                    Codec.INT.optionalFieldOf("weight", 10).forGetter(LocationDef::weight),
                    Codec.INT.optionalFieldOf("max_per_run", 0).forGetter(LocationDef::maxPerRun),
                    Codec.BOOL.optionalFieldOf("rotate", true).forGetter(LocationDef::rotate),
                    Codec.INT.optionalFieldOf("y_offset", 0).forGetter(LocationDef::yOffset),
                    Codec.INT.optionalFieldOf("activation_radius", 40).forGetter(LocationDef::activationRadius),
                    Codec.LONG.optionalFieldOf("clear_souls", -1L).forGetter(LocationDef::clearSouls),
                    Codec.STRING.optionalFieldOf("icon", "camp").forGetter(LocationDef::icon),
                    Codec.STRING.optionalFieldOf("name").forGetter(LocationDef::name)
                    ).apply(instance, (structures, single, size, tags, weight, max, rotate, yOffset, radius, clear, icon, name) -> {
                // List entries come first and the singular structure is appended last; a repeated
                // id stays repeated.
                List<ResourceLocation> all = new ArrayList<>(structures);
                single.ifPresent(all::add);
                // Lower-casing size here is what lets clearReward match a value written as Large
                // against "large".
                return new LocationDef(SoulContent.UNSET, List.copyOf(all), size.toLowerCase(Locale.ROOT), tags, weight, max, rotate, yOffset, radius, clear, icon.toLowerCase(Locale.ROOT), name);
            })
    );

    public LocationDef withId(ResourceLocation newId) {
        return new LocationDef(newId, structures, size, tags, weight, maxPerRun, rotate, yOffset, activationRadius, clearSouls, icon, name);
    }

    public long clearReward() {
        // With clear_souls absent the value is -1, so a large location yields 700; an explicit 0
        // is kept because only negatives take the default, and an unknown size such as huge gets
        // 300.
        return clearSouls >= 0L ? clearSouls : switch (size) {
            case "small" -> 150L;
            case "large" -> 700L;
            default -> 300L;
        };
    }

    public String displayName() {
        // With no name, the id soulleveling:camps/forest gives location.soulleveling.camps.forest.
        return name.orElse("location." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }
}
