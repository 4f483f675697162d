/*
 * Declares the registry entries behind rolled gear: two item data components, a loot function type
 * and a global loot modifier codec, all under the soulleveling namespace. Each entry is built
 * lazily by its supplier and exists only after register has attached the three deferred registers
 * to the mod event bus, so the holders resolve only once the registries have fired.
 */
package net.dorrarex.soulleveling.loot;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.dorrarex.soulleveling.perk.Blessing;

public final class ModLoot {

    /**
     * Each deferred register collects its entries and adds them when the registry event fires on
     * the bus passed to register.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "soulleveling");
    private static final DeferredRegister<LootItemFunctionType<?>> FUNCTIONS =
            DeferredRegister.create(Registries.LOOT_FUNCTION_TYPE, "soulleveling");
    private static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> MODIFIERS =
            DeferredRegister.create(
                    NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "soulleveling");

    /** The rolled gear on one stack. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RunGear>> RUN_GEAR =
            COMPONENTS.register("run_gear", () -> DataComponentType.<RunGear>builder()
                    .persistent(RunGear.CODEC)
                    .networkSynchronized(RunGear.STREAM_CODEC)
                    .build());

    /** The blessing on one stack - see {@link Blessing}. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Blessing>> BLESSING =
            COMPONENTS.register("blessing", () -> DataComponentType.<Blessing>builder()
                    .persistent(Blessing.CODEC)
                    .networkSynchronized(Blessing.STREAM_CODEC)
                    .build());

    /**
     * Lets loot tables apply the set_run_rarity function, whose settings the codec reads from the
     * loot table data.
     */
    public static final DeferredHolder<LootItemFunctionType<?>, LootItemFunctionType<SetRunRarityFunction>>
            SET_RUN_RARITY = FUNCTIONS.register("set_run_rarity",
                    () -> new LootItemFunctionType<>(SetRunRarityFunction.CODEC));

    /**
     * Global loot modifier serializers are codecs, so the codec itself is registered; modifier
     * data names it soulleveling:run_rarity.
     */
    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>,
            MapCodec<RunRarityModifier>> RUN_RARITY_MODIFIER = MODIFIERS.register(
                    "run_rarity", () -> RunRarityModifier.CODEC);

    private ModLoot() {
    }

    /**
     * Must be called once with the mod event bus during setup; without it none of the holders
     * above ever resolve.
     */
    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
        FUNCTIONS.register(modBus);
        MODIFIERS.register(modBus);
    }
}
