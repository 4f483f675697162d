// Stand-in for Minecraft's RegistryOps (not available here): the stand-in's registry codecs resolve against the static registries, so the ops pass through.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public final class RegistryOps {
    private RegistryOps() {
    }

    public static <T> DynamicOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return delegate;
    }
}
