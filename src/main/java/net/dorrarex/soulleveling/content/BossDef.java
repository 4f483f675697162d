/*
 * Describes one boss encounter as data-pack content and decodes it from JSON. BossDef.CODEC reads
 * every field except id, fills in defaults for the optional ones, and builds the record with
 * SoulContent.UNSET as its id. ContentRegistry.load then calls withId with the id it derives from
 * the file path. Escort and Rewards are nested records with their own codecs, read from the
 * optional escorts and rewards objects.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.dorrarex.soulleveling.layout.IntRange;

/**
 * A boss battle.
 *
 * <p>The boss itself is whatever entity and NBT the record names. {@code health} and
 * {@code damage} tune the spawned boss; {@code escorts} and {@code rewards} are optional.
 */
public record BossDef(ResourceLocation id,
                      ResourceLocation entity,
                      Optional<CompoundTag> nbt,
                      double health,
                      double damage,
                      Set<String> roles,
                      Set<Integer> days,
                      Set<String> tags,
                      int weight,
                      double soulMultiplier,
                      boolean bossBar,
                      Optional<String> name,
                      Optional<Escort> escorts,
                      Optional<Rewards> rewards) {

    /** The enemy pool escorts are drawn from, and how many of them. */
    public record Escort(ResourceLocation pool, IntRange count) {

        /**
         * Only pool is required, and an escort object without count yields IntRange.exactly(2).
         * Count goes through ContentCodecs.RANGE, so it accepts a bare integer or a range string.
         * A string that IntRange.parse rejects fails the decode with an Invalid range error.
         */
        public static final Codec<Escort> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("pool").forGetter(Escort::pool),
                ContentCodecs.RANGE.optionalFieldOf("count", IntRange.exactly(2)).forGetter(Escort::count)
        ).apply(instance, Escort::new));
    }

    /** Extra rewards for the boss, drawn from a table, with the number of choices offered. */
    public record Rewards(ResourceLocation table, int choices) {

        /**
         * Choices must lie in 0 to 5, because Codec.intRange returns an error for any value
         * outside that range. When the key is absent, choices is 0.
         */
        public static final Codec<Rewards> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("table").forGetter(Rewards::table),
                Codec.intRange(0, 5).optionalFieldOf("choices", 0).forGetter(Rewards::choices)
        ).apply(instance, Rewards::new));
    }

    /**
     * No id key is read or written; the lambda passes SoulContent.UNSET and the loader puts in the
     * path id. Absent keys default to health 0, damage 1, weight 1, soul_multiplier 6, boss_bar
     * true, and empty roles, days and tags. Roles and tags accept an array or a comma separated
     * string, and arrays are trimmed, lowercased and stripped of blanks. The thirteen lambda
     * parameters follow the group order, so moving a field means changing both.
     */
    public static final Codec<BossDef> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("entity").forGetter(BossDef::entity),
            ContentCodecs.NBT.optionalFieldOf("nbt").forGetter(BossDef::nbt),
            Codec.DOUBLE.optionalFieldOf("health", 0.0D).forGetter(BossDef::health),
            Codec.DOUBLE.optionalFieldOf("damage", 1.0D).forGetter(BossDef::damage),
            ContentCodecs.TAGS.optionalFieldOf("roles", Set.of()).forGetter(BossDef::roles),
            ContentCodecs.INT_SET.optionalFieldOf("days", Set.of()).forGetter(BossDef::days),
            ContentCodecs.TAGS.optionalFieldOf("tags", Set.of()).forGetter(BossDef::tags),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(BossDef::weight),
            Codec.DOUBLE.optionalFieldOf("soul_multiplier", 6.0D).forGetter(BossDef::soulMultiplier),
            Codec.BOOL.optionalFieldOf("boss_bar", Boolean.TRUE).forGetter(BossDef::bossBar),
            Codec.STRING.optionalFieldOf("name").forGetter(BossDef::name),
            Escort.CODEC.optionalFieldOf("escorts").forGetter(BossDef::escorts),
            Rewards.CODEC.optionalFieldOf("rewards").forGetter(BossDef::rewards)
    ).apply(instance, (entity, nbt, health, damage, roles, days, tags, weight, souls, bar, name,
                       escorts, rewards) -> new BossDef(SoulContent.UNSET, entity, nbt, health,
            damage, roles, days, tags, weight, souls, bar, name, escorts, rewards)));

    /**
     * Keeps every other component as it is. A component added to the record must also be passed
     * here, or it is lost when the loader sets the id.
     */
    public BossDef withId(ResourceLocation newId) {
        return new BossDef(newId, entity, nbt, health, damage, roles, days, tags, weight,
                soulMultiplier, bossBar, name, escorts, rewards);
    }
}
