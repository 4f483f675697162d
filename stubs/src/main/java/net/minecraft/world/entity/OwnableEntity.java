// Stand-in for Minecraft's OwnableEntity (not available here): a creature a player owns, such as a tamed pet.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    LivingEntity getOwner();
}
