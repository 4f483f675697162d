package net.dorrarex.soulleveling.content;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.dorrarex.soulleveling.layout.IntRange;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * Codecs the content records share - filter strings, SNBT, compact rolls.
 */
public final class ContentCodecs {

    /**
     * This holds only static codecs and helpers and is never instantiated.
     */
    private ContentCodecs() {
    }

    /**
     * A compound tag written either as an SNBT string or as a tag; it is encoded back as SNBT.
     */
    public static final Codec<CompoundTag> NBT = Codec.either(Codec.STRING, CompoundTag.CODEC)
            .comapFlatMap(either -> either.map(ContentCodecs::parseSnbt, DataResult::success),
                    tag -> Either.left(tag.toString()));

    /** A filter list, accepted as an array or as a comma separated string. */
    public static final Codec<Set<String>> TAGS = Codec.either(Codec.STRING.listOf(), Codec.STRING)
            .xmap(either -> either.map(ContentCodecs::normalise, Marker::splitList),
                    set -> Either.left(List.copyOf(set)));

    /** A set of integers - the day filter on a boss. */
    public static final Codec<Set<Integer>> INT_SET = Codec.INT.listOf()
            .xmap(Set::copyOf, List::copyOf);

    /** A colour, written as {@code #RRGGBB} or as the integer it decodes to. */
    public static final Codec<Integer> COLOR = Codec.either(Codec.INT, Codec.STRING)
            .comapFlatMap(either -> either.map(
                            value -> DataResult.success(value & 0xFFFFFF),
                            ContentCodecs::parseColor),
                    color -> Either.right(String.format(java.util.Locale.ROOT,
                            "#%06X", color & 0xFFFFFF)));

    /**
     * A bare integer means an exact range. A string must parse through IntRange.parse, or decoding
     * fails with the text quoted. Encoding always writes the string form.
     */
    public static final Codec<IntRange> RANGE = Codec.either(Codec.INT, Codec.STRING)
            .comapFlatMap(either -> either.map(
                            value -> DataResult.success(IntRange.exactly(value)),
                            text -> IntRange.parse(text).map(DataResult::<IntRange>success)
                                    .orElseGet(() -> DataResult.error(() -> "Invalid range: " + text))),
                    range -> Either.right(range.toString()));

    /** Raw bytes carried as a base64 string. */
    public static final Codec<byte[]> BASE64 = Codec.STRING.comapFlatMap(text -> {
        // The Base64 decoder throws IllegalArgumentException on malformed input. Here that becomes
        // a DataResult error rather than an exception.
        try {
            return DataResult.success(Base64.getDecoder().decode(text));
        } catch (IllegalArgumentException exception) {
            return DataResult.error(() -> "Invalid base64 data");
        }
    }, bytes -> Base64.getEncoder().encodeToString(bytes));

    /**
     * A parse failure turns into a DataResult error carrying the parser's message, so the loader
     * can log the file and skip it.
     */
    private static DataResult<CompoundTag> parseSnbt(String text) {
        try {
            return DataResult.success(TagParser.parseTag(text));
        } catch (CommandSyntaxException exception) {
            return DataResult.error(() -> "Invalid SNBT: " + exception.getMessage());
        }
    }

    private static DataResult<Integer> parseColor(String text) {
        // The leading # is optional, and surrounding whitespace is trimmed. Exactly six hex digits
        // are required, so a 3-digit short form or 8-digit ARGB fails.
        String hex = text.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        try {
            if (hex.length() == 6) {
                // Six hex digits are at most 0xFFFFFF, so the result never needs masking. Non-hex
                // characters throw here and end up in the error below.
                return DataResult.success(Integer.parseInt(hex, 16));
            }
        } catch (NumberFormatException ignored) {
            // Reported below.
        }
        return DataResult.error(() -> "Invalid colour (expected #RRGGBB): " + text);
    }

    /**
     * Entries are trimmed and lower-cased, blank entries are dropped, and duplicates collapse
     * while first-seen order is kept. For example, [" Fire", "fire", ""] gives {fire}.
     */
    private static Set<String> normalise(List<String> values) {
        Set<String> result = new java.util.LinkedHashSet<>();
        for (String value : values) {
            String trimmed = value.trim().toLowerCase(java.util.Locale.ROOT);
            if (!trimmed.isEmpty()) {
                result.add(trimmed);
            }
        }
        return result;
    }
}
