package net.dorrarex.soulleveling.expedition;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

/**
 * A parsed boss entry of the boss pool, written as
 * "entity_type;health;damage_multiplier". Entries that don't parse are
 * skipped, and a fallback boss is used when no entry is valid.
 */
public record BossSpec(EntityType<?> type, double health, double damageMultiplier) {

    /**
     * Used by pick when no pool entry is valid.
     */
    private static final BossSpec FALLBACK = new BossSpec(EntityType.RAVAGER, 150.0D, 1.0D);

    public static Optional<BossSpec> parse(String entry) {
        String[] fields = entry.split(";");
        // Exactly three ';'-separated fields are needed. For example, "minecraft:zombie;200;1.5"
        // parses, while "minecraft:zombie;200" is rejected.
        if (fields.length != 3) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(fields[0].trim());
        if (id == null) {
            return Optional.empty();
        }
        try {
            double health = Double.parseDouble(fields[1].trim());
            double multiplier = Double.parseDouble(fields[2].trim());
            // Unknown entity ids give empty. Health must be positive; a multiplier of 0 is
            // allowed, but negative values are not.
            return BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                    .filter(type -> health > 0 && multiplier >= 0)
                    .map(type -> new BossSpec(type, health, multiplier));
        } catch (NumberFormatException ex) {
            return Optional.empty();
        }
    }

    /** Random valid entry; the fallback when nothing parses. */
    public static BossSpec pick(List<? extends String> pool, RandomSource random) {
        List<BossSpec> valid = new ArrayList<>();
        for (String entry : pool) {
            parse(entry).ifPresent(valid::add);
        }
        // Every valid entry is equally likely. The pool is parsed again on each call, so config
        // changes apply to the next pick.
        return valid.isEmpty() ? FALLBACK : valid.get(random.nextInt(valid.size()));
    }
}
