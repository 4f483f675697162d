// Stand-in for Minecraft's MobEffects (not available here): the vanilla effects the mod names, registered by id.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0xFFFFFF));
    public static final Holder<MobEffect> DIG_SPEED = register("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    /**
     * Periodic here: every tick of the duration heals 4 (instant_damage below deals 6), whatever
     * the amplifier, while Minecraft applies these once, for 4 << amplifier or 6 << amplifier.
     */
    public static final Holder<MobEffect> HEAL = register("instant_health", new MobEffect.Periodic(MobEffectCategory.BENEFICIAL, 0xFFFFFF, 1, 4.0f));
    public static final Holder<MobEffect> HARM = register("instant_damage", new MobEffect.Periodic(MobEffectCategory.HARMFUL, 0xFFFFFF, 1, -6.0f));
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new MobEffect.Periodic(MobEffectCategory.BENEFICIAL, 0xFFFFFF, 50, 1.0f));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect.Periodic(MobEffectCategory.HARMFUL, 0xFFFFFF, 25, -1.0f));
    /**
     * Deals magic damage here, not Minecraft's wither damage type.
     */
    public static final Holder<MobEffect> WITHER = register("wither", new MobEffect.Periodic(MobEffectCategory.HARMFUL, 0xFFFFFF, 40, -1.0f));
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> LUCK = register("luck", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFFFFF));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0xFFFFFF));

    private MobEffects() {
    }

    private static Holder<MobEffect> register(String path, MobEffect effect) {
        return ((MappedRegistry<MobEffect>) BuiltInRegistries.MOB_EFFECT).register(ResourceLocation.withDefaultNamespace(path), effect);
    }
}
