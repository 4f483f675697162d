// Stand-in for Minecraft's DamageTypes (not available here): the vanilla damage types the stand-in game deals, registered by id.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<DamageType> GENERIC = register("generic", "generic");
    public static final ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    public static final ResourceKey<DamageType> FALL = register("fall", "fall");
    public static final ResourceKey<DamageType> MAGIC = register("magic", "magic");
    public static final ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    public static final ResourceKey<DamageType> ARROW = register("arrow", "arrow");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> register(String path, String msgId) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        // Held in a built-in registry here, while Minecraft's damage types are a data-driven
        // registry loaded with the world.
        Registry.register(BuiltInRegistries.DAMAGE_TYPE, id, new DamageType(msgId));
        return ResourceKey.create(Registries.DAMAGE_TYPE, id);
    }
}
