/*
 * Pairs a perk with the rarity it would be taken at, and gives that pair two serialized forms. The
 * named-field codec stores each part as its string id and fails on an unknown id. The network
 * codec sends both parts as varint ordinals.
 */
package net.dorrarex.soulleveling.perk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.dorrarex.soulleveling.loot.RunRarity;

/**
 * One blessing on offer: a perk plus the rarity it would land at.
 */
public record Blessing(RunPerk perk, RunRarity rarity) {

    /**
     * Decoding looks the string up with RunPerk.byId, so an unmatched id gives an error result
     * naming it instead of a default perk; encoding writes the lowercased enum name.
     */
    private static final Codec<RunPerk> PERK_CODEC = Codec.STRING.comapFlatMap(
            id -> RunPerk.byId(id)
                    .<DataResult<RunPerk>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown blessing " + id)),
            RunPerk::id
    );

    private static final Codec<RunRarity> RARITY_CODEC = Codec.STRING.comapFlatMap(
            id -> RunRarity.byId(id)
                    .<DataResult<RunRarity>>map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown rarity " + id)),
            RunRarity::id
    );

    public static final Codec<Blessing> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            PERK_CODEC.fieldOf("perk").forGetter(Blessing::perk),
            RARITY_CODEC.fieldOf("rarity").forGetter(Blessing::rarity)
    ).apply(instance, Blessing::new));

    /** Writes perk and rarity as ordinals; reading clamps them into range. */
    public static final StreamCodec<ByteBuf, Blessing> STREAM_CODEC = StreamCodec.of(
            (buf, blessing) -> {
                // The perk is written before the rarity, and the reader below must decode them in
                // the same order.
                ByteBufCodecs.VAR_INT.encode(buf, blessing.perk().ordinal());
                ByteBufCodecs.VAR_INT.encode(buf, blessing.rarity().ordinal());
            },
            buf -> {
                RunPerk[] perks = RunPerk.values();
                RunRarity[] rarities = RunRarity.values();
                int perk = ByteBufCodecs.VAR_INT.decode(buf);
                int rarity = ByteBufCodecs.VAR_INT.decode(buf);
                // Out-of-range ordinals are clamped rather than thrown on, so -3 reads as the
                // first constant and 99 as the last.
                return new Blessing(
                        perks[Math.max(0, Math.min(perks.length - 1, perk))],
                        rarities[Math.max(0, Math.min(rarities.length - 1, rarity))]
                );
            }
    );

    /** What this blessing would add to its total, at its rarity. */
    public double value() {
        // This is not capped here; RunPerks.get clamps the perk's running total to its cap.
        return perk.value(rarity);
    }
}
