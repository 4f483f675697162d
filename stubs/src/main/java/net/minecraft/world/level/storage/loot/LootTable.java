// Stand-in for Minecraft's LootTable (not available here): pools and functions read from loot table JSON, rolled into stacks; NeoForge's global loot modifiers then change the result.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctions;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifierManager;

public class LootTable {
    /** What an unknown id resolves to: rolls nothing. */
    public static final LootTable EMPTY = new LootTable(ResourceLocation.withDefaultNamespace("empty"), List.of(), List.of(), null);

    private final ResourceLocation lootTableId;
    private final List<LootPool> pools;
    private final List<LootItemFunction> functions;
    private final LootModifierManager modifiers;

    private LootTable(ResourceLocation lootTableId, List<LootPool> pools, List<LootItemFunction> functions, LootModifierManager modifiers) {
        this.lootTableId = lootTableId;
        this.pools = pools;
        this.functions = functions;
        this.modifiers = modifiers;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(params, 0L);
    }

    /** A seed of 0 rolls on a fresh random source; any other seed repeats the same roll. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        return getRandomItems(new LootContext.Builder(params).withOptionalRandomSeed(seed)
                .withQueriedLootTableId(lootTableId).create(Optional.empty()));
    }

    /**
     * The full roll: the pools, stacks above their size split, empty stacks dropped, then every global loot
     * modifier in order.
     */
    public ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        ObjectArrayList<ItemStack> rolled = new ObjectArrayList<>();
        getRandomItemsRaw(context, stack -> split(stack, rolled::add));
        ObjectArrayList<ItemStack> items = rolled;
        // A null manager, as for EMPTY, skips modifiers here; NeoForge runs its global loot
        // modifiers on every table's roll.
        if (modifiers != null) {
            for (IGlobalLootModifier modifier : modifiers.getAllLootMods()) {
                items = modifier.apply(items, context);
            }
        }
        return items;
    }

    /** The pools' stacks after the table's functions, without splitting or modifiers (what a nested table yields). */
    public void getRandomItemsRaw(LootContext context, Consumer<ItemStack> output) {
        // A table already being rolled yields nothing here; vanilla also logs a warning about the
        // loop.
        if (!context.pushVisitedElement(this)) return;
        try {
            Consumer<ItemStack> decorated = stack -> output.accept(LootItemFunctions.applyAll(functions, stack, context));
            for (LootPool pool : pools) {
                pool.addRandomItems(decorated, context);
            }
        } finally {
            context.popVisitedElement(this);
        }
    }

    private static void split(ItemStack stack, Consumer<ItemStack> output) {
        if (stack.isEmpty()) return;
        int max = Math.max(1, stack.getMaxStackSize());
        if (stack.getCount() <= max) {
            output.accept(stack);
            return;
        }
        for (int left = stack.getCount(); left > 0; left -= max) {
            output.accept(stack.copyWithCount(Math.min(left, max)));
        }
    }

    /**
     * Reads loot table JSON ({"pools": [...], "functions": [...]}); {@code tables} resolves minecraft:loot_table
     * entries when they roll, {@code modifiers} (may be null) supplies the global loot modifiers.
     */
    public static LootTable fromJson(ResourceLocation id, JsonElement json, Function<ResourceLocation, LootTable> tables,
                                     LootModifierManager modifiers) {
        // This stub ignores "type" and "random_sequence"; vanilla reads both and checks parameters
        // against the type.
        if (!json.isJsonObject()) throw new JsonParseException("A loot table must be an object");
        List<LootPool> pools = new ArrayList<>();
        for (JsonElement pool : array(json.getAsJsonObject(), "pools")) {
            pools.add(LootPool.fromJson(pool.getAsJsonObject(), tables));
        }
        return new LootTable(id, List.copyOf(pools), functions(json.getAsJsonObject()), modifiers);
    }

    static JsonArray array(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null) return new JsonArray();
        if (!value.isJsonArray()) throw new JsonParseException("Expected " + name + " to be an array");
        return value.getAsJsonArray();
    }

    static List<LootItemCondition> conditions(JsonObject json) {
        List<LootItemCondition> conditions = new ArrayList<>();
        array(json, "conditions").forEach(element -> conditions.add(LootItemCondition.fromJson(element)));
        return List.copyOf(conditions);
    }

    static List<LootItemFunction> functions(JsonObject json) {
        List<LootItemFunction> functions = new ArrayList<>();
        array(json, "functions").forEach(element -> functions.add(
                LootItemFunctions.ROOT_CODEC.parse(JsonOps.INSTANCE, element).getOrThrow(JsonParseException::new)));
        return List.copyOf(functions);
    }

    static boolean allPass(List<LootItemCondition> conditions, LootContext context) {
        for (LootItemCondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LootTable[" + lootTableId + "]";
    }
}
