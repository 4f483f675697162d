// Stand-in for Minecraft's DamageTypeTags (not available here): the damage type tags the mod checks, with their vanilla members.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_FALL = create("is_fall");
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = create("witch_resistant_to");

    /**
     * Membership is fixed here to a few vanilla types, while Minecraft loads tags from data packs
     * and its lists hold more types.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = Map.of(
            BYPASSES_ARMOR, Set.of(DamageTypes.FALL, DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.GENERIC_KILL),
            BYPASSES_INVULNERABILITY, Set.of(DamageTypes.GENERIC_KILL),
            IS_FALL, Set.of(DamageTypes.FALL),
            WITCH_RESISTANT_TO, Set.of(DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC));

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String path) {
        return TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(path));
    }

    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type);
    }
}
