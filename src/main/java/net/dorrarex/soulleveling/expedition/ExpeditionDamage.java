package net.dorrarex.soulleveling.expedition;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/** Custom damage type used for Night Rain damage. */
public final class ExpeditionDamage {
    /**
     * Must match a damage type entry under soulleveling:night_rain in the data registry.
     */
    public static final ResourceKey<DamageType> NIGHT_RAIN = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("soulleveling", "night_rain"));

    private ExpeditionDamage() {}

    /**
     * Builds Night Rain's damage source from the registered damage type.
     */
    public static DamageSource nightRain(ServerLevel level) {
        // Resolved on each call from the level's registry, so data-pack registry contents are
        // used; when the key is absent, magic damage is used instead of throwing an error.
        return level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolder(NIGHT_RAIN).map(DamageSource::new)
                    .orElseGet(() -> level.damageSources().magic()); // falls back to magic if the type is missing
    }
}
