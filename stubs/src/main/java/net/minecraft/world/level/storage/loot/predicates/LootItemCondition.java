// Stand-in for Minecraft's LootItemCondition (not available here): a test on the loot context, read from loot JSON (random_chance, inverted, any_of, all_of).
package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public interface LootItemCondition extends Predicate<LootContext> {

    /** One condition object {"condition": "minecraft:...", ...}, in any format (through JSON). */
    Codec<LootItemCondition> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(LootItemCondition input, DynamicOps<T> ops, T prefix) {
            // Only conditions read by fromJson can be written here, while vanilla encodes any
            // registered condition.
            if (!(input instanceof Parsed parsed)) return DataResult.error(() -> "Cannot write loot condition " + input);
            return ops.mergeToPrimitive(prefix, JsonOps.INSTANCE.convertTo(ops, parsed.json()));
        }

        @Override
        public <T> DataResult<Pair<LootItemCondition, T>> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(Pair.of(fromJson(ops.convertTo(JsonOps.INSTANCE, input)), input));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad loot condition " + input + ": " + e.getMessage());
            }
        }
    };

    /** A condition read from JSON, kept with its JSON so it writes back unchanged. */
    record Parsed(JsonElement json, Predicate<LootContext> test) implements LootItemCondition {
        @Override
        public boolean test(LootContext context) {
            return test.test(context);
        }
    }

    static LootItemCondition fromJson(JsonElement json) {
        // A JSON array fails here, while vanilla's direct codec also reads an array of conditions
        // as all_of.
        if (!(json instanceof JsonObject object) || !object.has("condition")) {
            throw new JsonParseException("Expected a condition object, got " + json);
        }
        String type = ResourceLocation.parse(object.get("condition").getAsString()).toString();
        // Only random_chance, inverted, any_of and all_of are read. Vanilla's many other
        // conditions, such as match_tool or killed_by_player, are rejected here as unknown.
        Predicate<LootContext> test = switch (type) {
            case "minecraft:random_chance" -> {
                NumberProvider chance = NumberProvider.fromJson(object.get("chance"));
                yield context -> context.getRandom().nextFloat() < chance.getFloat(context);
            }
            case "minecraft:inverted" -> fromJson(object.get("term")).negate();
            case "minecraft:any_of" -> {
                List<LootItemCondition> terms = terms(object);
                yield context -> terms.stream().anyMatch(term -> term.test(context));
            }
            case "minecraft:all_of" -> {
                List<LootItemCondition> terms = terms(object);
                yield context -> terms.stream().allMatch(term -> term.test(context));
            }
            default -> throw new JsonParseException("Unknown loot condition " + type);
        };
        return new Parsed(json, test);
    }

    private static List<LootItemCondition> terms(JsonObject object) {
        if (!(object.get("terms") instanceof JsonArray array)) throw new JsonParseException("Missing terms");
        List<LootItemCondition> terms = new ArrayList<>();
        array.forEach(term -> terms.add(fromJson(term)));
        return terms;
    }
}
