/*
 * Describes a pool of enemy entries, each with a weight, optional NBT and health, damage and souls
 * values, plus the chance that a spawn is elite. The codec reads only the data fields, so the id
 * comes out as SoulContent.UNSET until withId returns a copy that carries the real one.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A weighted enemy pool with an elite chance. */
public record EnemyPoolDef(
        ResourceLocation id,
        List<Entry> entries,
        double eliteChance
) {
    /**
     * One enemy choice; only the entity id is required when decoding.
     */
    public record Entry(
            ResourceLocation entity,
            int weight,
            Optional<CompoundTag> nbt,
            double health,
            double damage,
            double souls
    ) {
        /**
         * A missing weight decodes as 1 and a missing health, damage or souls as 1.0, so an entry
         * with just an entity is valid; an absent nbt field gives an empty Optional.
         */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance ->
                instance.group(
                        ResourceLocation.CODEC.fieldOf("entity").forGetter(Entry::entity),
                        Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
                        ContentCodecs.NBT.optionalFieldOf("nbt").forGetter(Entry::nbt),
                        Codec.DOUBLE.optionalFieldOf("health", 1.0D).forGetter(Entry::health),
                        Codec.DOUBLE.optionalFieldOf("damage", 1.0D).forGetter(Entry::damage),
                        Codec.DOUBLE.optionalFieldOf("souls", 1.0D).forGetter(Entry::souls)
                ).apply(instance, Entry::new)
        );
    }

    /**
     * Entries are required, but an empty list still decodes; elite_chance falls back to 0.08 when
     * absent.
     */
    public static final Codec<EnemyPoolDef> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Entry.CODEC.listOf().fieldOf("entries").forGetter(EnemyPoolDef::entries),
                    Codec.DOUBLE.optionalFieldOf("elite_chance", 0.08D).forGetter(EnemyPoolDef::eliteChance)
            ).apply(instance, (entries, chance) -> new EnemyPoolDef(SoulContent.UNSET, entries, chance))
    );

    public EnemyPoolDef withId(ResourceLocation newId) {
        return new EnemyPoolDef(newId, entries, eliteChance);
    }
}
