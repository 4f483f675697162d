// Stand-in for NeoForge's LivingChangeTargetEvent (not available here): a mob picks a new target; listeners may change or cancel it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity originalTarget;
    /**
     * This stub has no setter for the new target, unlike NeoForge.
     */
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity target) {
        super(entity);
        this.originalTarget = target;
        this.newTarget = target;
    }

    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
