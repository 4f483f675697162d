/*
 * Decodes a shop with an optional name and a required list of offers, where each offer is either a
 * fixed item stack or a table id, with a price and a stock. The offer codec bounds stock while
 * decoding fields and then runs check over the whole offer, which reports an error for a bad
 * combination or price. As with the other definitions, the id stays SoulContent.UNSET until
 * withId.
 */
package net.dorrarex.soulleveling.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A shop definition: an optional name and its offers. */
public record ShopDef(ResourceLocation id, Optional<String> name, List<Offer> offers) {

    public static final Codec<ShopDef> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("name").forGetter(ShopDef::name),
            Offer.CODEC.listOf().fieldOf("offers").forGetter(ShopDef::offers)
    ).apply(instance, (name, offers) -> new ShopDef(SoulContent.UNSET, name, offers)));

    public ShopDef withId(ResourceLocation newId) {
        return new ShopDef(newId, name, offers);
    }

    /** One offer: either a fixed item or a loot table, for a price, with a stock of 1 to 64. */
    public record Offer(Optional<ItemStack> item, Optional<ResourceLocation> table, long price, int stock) {

        /**
         * A stock outside 1 to 64 fails in intRange before check runs; an absent stock is 1.
         */
        public static final Codec<Offer> CODEC = RecordCodecBuilder.<Offer>create(instance -> instance.group(
                ItemStack.CODEC.optionalFieldOf("item").forGetter(Offer::item),
                ResourceLocation.CODEC.optionalFieldOf("table").forGetter(Offer::table),
                Codec.LONG.fieldOf("price").forGetter(Offer::price),
                Codec.intRange(1, 64).optionalFieldOf("stock", 1).forGetter(Offer::stock)
        ).apply(instance, Offer::new)).validate(Offer::check);

        private static DataResult<Offer> check(Offer offer) {
            // Equal presence means both or neither are set: item plus table is an error, as is an
            // offer with only a price.
            if (offer.item.isPresent() == offer.table.isPresent()) {
                return DataResult.error(() -> "An offer needs either \"item\" or \"table\"");
            }

            // A price of 0 passes; only negative prices fail.
            if (offer.price < 0) {
                return DataResult.error(() -> "A price cannot be negative");
            }

            return DataResult.success(offer);
        }
    }
}
