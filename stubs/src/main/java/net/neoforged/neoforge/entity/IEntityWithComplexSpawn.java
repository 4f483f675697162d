// Stand-in for NeoForge's IEntityWithComplexSpawn (not available here): an entity that sends extra data with its spawn.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface IEntityWithComplexSpawn {
    /** Writes the extra spawn data on the server. */
    void writeSpawnData(RegistryFriendlyByteBuf buffer);

    /** Reads it back on the client, in the same order. */
    void readSpawnData(RegistryFriendlyByteBuf additionalData);
}
