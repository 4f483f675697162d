/*
 * Maps namespaced ability ids to a runnable Ability and a default icon item. A static block
 * registers the built-in class abilities under the soulleveling namespace, and callers may add or
 * replace entries at runtime. Lookups return Optional, and icon resolution falls back from the
 * spec to the registry to a barrier.
 */
package net.dorrarex.soulleveling.hero;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.hero.ability.ArcherAbilities;
import net.dorrarex.soulleveling.hero.ability.MageAbilities;
import net.dorrarex.soulleveling.hero.ability.PriestAbilities;
import net.dorrarex.soulleveling.hero.ability.RogueAbilities;
import net.dorrarex.soulleveling.hero.ability.WarriorAbilities;

/**
 * Resolves data-defined ability ids to executable behaviour. The provided
 * abilities are registered as ordinary entries; registering an existing id
 * replaces it.
 */
public final class AbilityRegistry {
    public record Entry(ResourceLocation id, Ability ability, Item icon) {}

    /**
     * The insertion-ordered map makes all() list abilities in registration order, built-ins first.
     */
    private static final Map<ResourceLocation, Entry> ABILITIES = new LinkedHashMap<>();

    static {
        register("war_cry", Items.GOAT_HORN, WarriorAbilities::warCry);
        register("earth_shatter", Items.MACE, WarriorAbilities::earthShatter);
        register("blink", Items.ENDER_PEARL, MageAbilities::blink);
        register("starfall", Items.FIRE_CHARGE, MageAbilities::starfall);
        register("volley", Items.ARROW, ArcherAbilities::volley);
        register("arrow_rain", Items.SPECTRAL_ARROW, ArcherAbilities::arrowRain);
        register("shadow_step", Items.INK_SAC, RogueAbilities::shadowStep);
        register("blade_fan", Items.FERMENTED_SPIDER_EYE, RogueAbilities::bladeFan);
        register("blessing", Items.GOLDEN_APPLE, PriestAbilities::blessing);
        register("divine_intervention", Items.TOTEM_OF_UNDYING, PriestAbilities::divineIntervention);
    }

    private AbilityRegistry() {}

    private static void register(String path, Item icon, Ability ability) {
        register(ResourceLocation.fromNamespaceAndPath("soulleveling", path), icon, ability);
    }

    public static synchronized void register(ResourceLocation id, Item icon, Ability ability) {
        // Putting an id that is already present swaps in the new entry but keeps that id's
        // original place in the iteration order.
        ABILITIES.put(id, new Entry(id, ability, icon));
    }

    public static Optional<Entry> get(ResourceLocation id) {
        return Optional.ofNullable(ABILITIES.get(id));
    }

    public static Collection<Entry> all() {
        // Callers get a read-only view over the live map, so later registrations show up in it.
        return Collections.unmodifiableCollection(ABILITIES.values());
    }

    /** JSON may override an icon; built-ins supply a default, otherwise a barrier is shown. */
    public static ItemStack icon(ClassDef.AbilitySpec spec) {
        // The spec's own icon comes first, then the registered entry's icon. A spec that names an
        // unregistered id and has no icon of its own shows a barrier.
        return spec.icon().or(() -> get(spec.ability()).map(Entry::icon))
                .map(ItemStack::new)
                .orElseGet(() -> new ItemStack(Items.BARRIER));
    }
}
