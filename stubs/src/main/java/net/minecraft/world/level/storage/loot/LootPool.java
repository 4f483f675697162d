// Stand-in for Minecraft's LootPool (not available here): rolls (plus bonus rolls by luck) weighted picks among its entries (minecraft:item, minecraft:empty, minecraft:loot_table).
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final List<Entry> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls;
    private final NumberProvider bonusRolls;

    private LootPool(List<Entry> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions,
                     NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.functions = functions;
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    /** One entry: its weight (raised by quality times luck), its conditions and functions, and what it yields. */
    private record Entry(int weight, int quality, List<LootItemCondition> conditions, List<LootItemFunction> functions,
                         BiConsumer<Consumer<ItemStack>, LootContext> yield) {
        int weightFor(float luck) {
            return Math.max((int) Math.floor(weight + quality * luck), 0);
        }
    }

    public void addRandomItems(Consumer<ItemStack> output, LootContext context) {
        if (!LootTable.allPass(conditions, context)) return;
        Consumer<ItemStack> decorated = stack -> output.accept(LootItemFunctions.applyAll(functions, stack, context));
        int count = rolls.getInt(context) + (int) Math.floor(bonusRolls.getFloat(context) * context.getLuck());
        for (int i = 0; i < count; i++) {
            addRandomItem(decorated, context);
        }
    }

    private void addRandomItem(Consumer<ItemStack> output, LootContext context) {
        List<Entry> valid = new ArrayList<>();
        int total = 0;
        for (Entry entry : entries) {
            int weight = entry.weightFor(context.getLuck());
            if (weight > 0 && LootTable.allPass(entry.conditions(), context)) {
                valid.add(entry);
                total += weight;
            }
        }
        if (valid.isEmpty()) return;
        // Vanilla takes a lone valid entry without drawing a number, but this stub calls nextInt
        // even when only one entry is valid, so a seeded roll here uses more random values than
        // the game does.
        int pick = context.getRandom().nextInt(total);
        for (Entry entry : valid) {
            pick -= entry.weightFor(context.getLuck());
            if (pick < 0) {
                entry.yield().accept(stack -> output.accept(LootItemFunctions.applyAll(entry.functions(), stack, context)), context);
                return;
            }
        }
    }

    /** Reads a pool object; {@code tables} resolves minecraft:loot_table entries when they roll. */
    static LootPool fromJson(JsonObject json, Function<ResourceLocation, LootTable> tables) {
        List<Entry> entries = new ArrayList<>();
        for (JsonElement element : LootTable.array(json, "entries")) {
            entries.add(entry(element.getAsJsonObject(), tables));
        }
        if (!json.has("rolls")) throw new JsonParseException("Missing rolls");
        return new LootPool(entries, LootTable.conditions(json), LootTable.functions(json),
                NumberProvider.fromJson(json.get("rolls")),
                json.has("bonus_rolls") ? NumberProvider.fromJson(json.get("bonus_rolls")) : new NumberProvider.Constant(0));
    }

    private static Entry entry(JsonObject json, Function<ResourceLocation, LootTable> tables) {
        String type = ResourceLocation.parse(json.get("type").getAsString()).toString();
        // Only item, empty and loot_table entries are read here. Vanilla also has tag,
        // alternatives, group, sequence and dynamic entries, which this stub rejects as unknown.
        BiConsumer<Consumer<ItemStack>, LootContext> yield = switch (type) {
            case "minecraft:item" -> {
                ResourceLocation id = ResourceLocation.parse(json.get("name").getAsString());
                Item item = BuiltInRegistries.ITEM.get(id);
                if (item == null) throw new JsonParseException("Unknown item " + id);
                yield (output, context) -> output.accept(new ItemStack(item));
            }
            case "minecraft:empty" -> (output, context) -> { };
            case "minecraft:loot_table" -> {
                JsonElement value = json.get("value");
                if (value == null) throw new JsonParseException("Missing value");
                if (value.isJsonObject()) {
                    LootTable inline = LootTable.fromJson(null, value, tables, null);
                    yield (output, context) -> inline.getRandomItemsRaw(context, output);
                }
                ResourceLocation id = ResourceLocation.parse(value.getAsString());
                yield (output, context) -> tables.apply(id).getRandomItemsRaw(context, output);
            }
            default -> throw new JsonParseException("Unknown loot entry type " + type);
        };
        int weight = json.has("weight") ? json.get("weight").getAsInt() : 1;
        int quality = json.has("quality") ? json.get("quality").getAsInt() : 0;
        return new Entry(weight, quality, LootTable.conditions(json), LootTable.functions(json), yield);
    }
}
