/*
 * Registers four entity types under the "soulleveling" namespace through one deferred register.
 * Each public holder resolves to its type only after register has attached that register to the
 * mod event bus. The same call hooks attribute creation, which supplies attributes for the
 * merchant alone.
 */
package net.dorrarex.soulleveling.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** All mod entity types, registered on the event bus alongside their attribute suppliers. */
public final class ModEntities {
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "soulleveling");

    /**
     * noSave keeps hawks out of saved chunks and noSummon blocks the summon command; position
     * syncs every 10 ticks to clients within 16 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritHawk>> SPIRIT_HAWK = ENTITY_TYPES.register("spirit_hawk",
            () -> EntityType.Builder.of(SpiritHawk::new, MobCategory.MISC)
                    .sized(3f, 1.25f)
                    .eyeHeight(0.8f)
                    .clientTrackingRange(16).updateInterval(10)
                    .setShouldReceiveVelocityUpdates(false) // velocity isn't replicated
                    .noSave().noSummon().fireImmune()
                    .build("spirit_hawk"));
    /**
     * The 0.3 cube is the hit box used for collision; position syncs every 2 ticks, and noSave
     * drops bolts in flight when their chunk unloads.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcaneBolt>> ARCANE_BOLT = ENTITY_TYPES.register("arcane_bolt",
            () -> EntityType.Builder.<ArcaneBolt>of(ArcaneBolt::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f)
                    .clientTrackingRange(8).updateInterval(2)
                    .noSave().noSummon().fireImmune()
                    .build("arcane_bolt"));
    /**
     * Unlike the hawk and bolt, merchants are saved, so a bound shop persists, and they can be
     * summoned.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Merchant>> MERCHANT = ENTITY_TYPES.register("merchant",
            () -> EntityType.Builder.of(Merchant::new, MobCategory.MISC)
                    .sized(0.9f, 1.4f)
                    .eyeHeight(1.15f)
                    .clientTrackingRange(10)
                    .fireImmune()
                    .build("merchant"));
    /**
     * Saved with the world but not summonable.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RewardRift>> REWARD_RIFT = ENTITY_TYPES.register("reward_rift",
            () -> EntityType.Builder.of(RewardRift::new, MobCategory.MISC)
                    .sized(1f, 2.4f) // a tall column of light, just for hit-testing
                    .clientTrackingRange(16).updateInterval(20)
                    .noSummon().fireImmune()
                    .build("reward_rift"));

    private ModEntities() {
    }

    /** Registers the entity types and the attribute suppliers they need. */
    public static void register(IEventBus modEventBus) {
        // Must run during mod construction; the holders above throw on get until the registry
        // event has filled them.
        ENTITY_TYPES.register(modEventBus);
        modEventBus.addListener(ModEntities::onAttributes);
    }

    private static void onAttributes(EntityAttributeCreationEvent event) {
        // Merchant is a pathfinding mob and cannot spawn without attributes; no other type here is
        // given any.
        event.put(MERCHANT.get(), Merchant.createAttributes().build());
    }
}
