/*
 * Holds the per-rarity weights for a rarity draw and turns them into the map that GearMath.pick
 * consumes.
 */
package net.dorrarex.soulleveling.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumMap;
import java.util.Map;

/**
 * Rarity weights for a rarity draw; fields missing from JSON default to 0.
 */
public record RarityWeights(int common, int rare, int epic, int legendary) {

    /** Common 60 / Rare 28 / Epic 10 / Legendary 2. */
    public static final RarityWeights DEFAULT = new RarityWeights(60, 28, 10, 2);

    /**
     * Each weight must lie in 0 to 10000, and a missing field reads as 0; with every field missing
     * the total is 0, which GearMath.pick answers with COMMON.
     */
    public static final Codec<RarityWeights> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, 10_000).optionalFieldOf("common", 0)
                    .forGetter(RarityWeights::common),
            Codec.intRange(0, 10_000).optionalFieldOf("rare", 0)
                    .forGetter(RarityWeights::rare),
            Codec.intRange(0, 10_000).optionalFieldOf("epic", 0)
                    .forGetter(RarityWeights::epic),
            Codec.intRange(0, 10_000).optionalFieldOf("legendary", 0)
                    .forGetter(RarityWeights::legendary)
    ).apply(i, RarityWeights::new));

    /**
     * Builds a new map on each call; with DEFAULT the weights total 100, so each reads directly as
     * a percent chance.
     */
    public Map<RunRarity, Integer> asMap() {
        Map<RunRarity, Integer> weights = new EnumMap<>(RunRarity.class);
        weights.put(RunRarity.COMMON, common);
        weights.put(RunRarity.RARE, rare);
        weights.put(RunRarity.EPIC, epic);
        weights.put(RunRarity.LEGENDARY, legendary);
        return weights;
    }
}
