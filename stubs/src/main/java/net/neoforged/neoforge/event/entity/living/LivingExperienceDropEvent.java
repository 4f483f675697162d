// Stand-in for NeoForge's LivingExperienceDropEvent (not available here): the experience a dead entity drops; cancelling drops none.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    private final Player attackingPlayer;
    private final int originalExperience;
    /**
     * This stub has no getter or setter for this, unlike NeoForge.
     */
    private int droppedExperience;

    public LivingExperienceDropEvent(LivingEntity entity, Player attackingPlayer, int experience) {
        super(entity);
        this.attackingPlayer = attackingPlayer;
        this.originalExperience = experience;
        this.droppedExperience = experience;
    }
}
