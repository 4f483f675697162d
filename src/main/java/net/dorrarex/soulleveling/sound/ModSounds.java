/*
 * Declares six sound events in a NeoForge deferred register under the "soulleveling" namespace;
 * each public field is a holder whose SoundEvent exists only after register(IEventBus) attaches
 * the register to the mod event bus and registration runs.
 */
package net.dorrarex.soulleveling.sound;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Declared before the holder fields because static initializers run in textual order; placed
     * below them, register(String) would see a null register.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            Registries.SOUND_EVENT, "soulleveling"
    );

    public static final DeferredHolder<SoundEvent, SoundEvent> SPIRIT_HAWK_CRY = register("entity.spirit_hawk.cry");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPIRIT_HAWK_FLAP = register("entity.spirit_hawk.flap");
    public static final DeferredHolder<SoundEvent, SoundEvent> SPIRIT_HAWK_DISSOLVE = register("entity.spirit_hawk.dissolve");
    public static final DeferredHolder<SoundEvent, SoundEvent> GLIDE_WIND = register("glide.wind");
    public static final DeferredHolder<SoundEvent, SoundEvent> GLIDE_JUMP = register("glide.jump");
    public static final DeferredHolder<SoundEvent, SoundEvent> GLIDE_LAND = register("glide.land");

    private ModSounds() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(final String name) {
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("soulleveling", name);
        // The entry name doubles as the path, so "glide.wind" becomes soulleveling:glide.wind; a
        // variable-range event scales hearing distance with playback volume.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    public static void register(final IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
