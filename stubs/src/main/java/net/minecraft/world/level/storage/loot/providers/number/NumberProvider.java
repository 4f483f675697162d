// Stand-in for Minecraft's NumberProvider (not available here): loot JSON numbers (a constant, {min,max} or minecraft:uniform, minecraft:binomial), rolled on the loot context's random.
package net.minecraft.world.level.storage.loot.providers.number;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootContext;

public interface NumberProvider {
    float getFloat(LootContext context);

    default int getInt(LootContext context) {
        return Math.round(getFloat(context));
    }

    /** Reads and writes the JSON shapes in any format (through JSON). */
    Codec<NumberProvider> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(NumberProvider input, DynamicOps<T> ops, T prefix) {
            return ops.mergeToPrimitive(prefix, JsonOps.INSTANCE.convertTo(ops, toJson(input)));
        }

        @Override
        public <T> DataResult<Pair<NumberProvider, T>> decode(DynamicOps<T> ops, T input) {
            try {
                return DataResult.success(Pair.of(fromJson(ops.convertTo(JsonOps.INSTANCE, input)), input));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad number provider " + input + ": " + e.getMessage());
            }
        }
    };

    record Constant(float value) implements NumberProvider {
        @Override
        public float getFloat(LootContext context) {
            return value;
        }
    }

    /** Both ends inclusive for whole numbers. */
    record Uniform(NumberProvider min, NumberProvider max) implements NumberProvider {
        @Override
        public float getFloat(LootContext context) {
            float low = min.getFloat(context);
            float high = max.getFloat(context);
            // Vanilla draws a float even when min is at least max, but here no random value is
            // drawn then and min is returned, so seeded sequences can differ.
            return low >= high ? low : low + context.getRandom().nextFloat() * (high - low);
        }

        @Override
        public int getInt(LootContext context) {
            int low = min.getInt(context);
            int high = max.getInt(context);
            // Vanilla always calls nextInt(max - min + 1), which draws a value when min equals max
            // and fails when min exceeds max. This stub returns min without drawing.
            return low >= high ? low : low + context.getRandom().nextInt(high - low + 1);
        }
    }

    /** The number of successes in n tries of chance p. */
    record Binomial(NumberProvider n, NumberProvider p) implements NumberProvider {
        @Override
        public float getFloat(LootContext context) {
            return getInt(context);
        }

        @Override
        public int getInt(LootContext context) {
            int tries = n.getInt(context);
            float chance = p.getFloat(context);
            int hits = 0;
            for (int i = 0; i < tries; i++) {
                if (context.getRandom().nextFloat() < chance) hits++;
            }
            return hits;
        }
    }

    static NumberProvider fromJson(JsonElement json) {
        if (json instanceof JsonPrimitive primitive && primitive.isNumber()) return new Constant(primitive.getAsFloat());
        if (!(json instanceof JsonObject object)) throw new JsonParseException("Expected a number or an object, got " + json);
        String type = object.has("type") ? ResourceLocation.parse(object.get("type").getAsString()).toString() : "minecraft:uniform";
        // Only constant, uniform and binomial are read here. Vanilla also has score, storage and
        // enchantment_level providers, which this stub rejects as unknown.
        return switch (type) {
            case "minecraft:constant" -> new Constant(object.get("value").getAsFloat());
            case "minecraft:uniform" -> new Uniform(fromJson(required(object, "min")), fromJson(required(object, "max")));
            case "minecraft:binomial" -> new Binomial(fromJson(required(object, "n")), fromJson(required(object, "p")));
            default -> throw new JsonParseException("Unknown number provider type " + type);
        };
    }

    private static JsonElement required(JsonObject object, String name) {
        if (!object.has(name)) throw new JsonParseException("Missing " + name);
        return object.get(name);
    }

    static JsonElement toJson(NumberProvider provider) {
        JsonObject object = new JsonObject();
        if (provider instanceof Constant constant) {
            return new JsonPrimitive(constant.value());
        } else if (provider instanceof Uniform uniform) {
            object.addProperty("type", "minecraft:uniform");
            object.add("min", toJson(uniform.min()));
            object.add("max", toJson(uniform.max()));
        } else if (provider instanceof Binomial binomial) {
            object.addProperty("type", "minecraft:binomial");
            object.add("n", toJson(binomial.n()));
            object.add("p", toJson(binomial.p()));
        } else {
            throw new IllegalArgumentException("Cannot write number provider " + provider);
        }
        return object;
    }
}
