package net.dorrarex.soulleveling.event;

import net.dorrarex.soulleveling.service.CombatService;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Puts players in combat: one hurt by an entity, and one who hurts a living entity. Combat then
 * refuses resting, levelling up, setting out and watching until it cools down.
 */
public final class CombatEventHandler {

    private CombatEventHandler() {
    }

    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        // Combat is tracked on the server only.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Only damage with a causing entity counts. Falls, fire and the like never start combat.
        if (event.getEntity() instanceof ServerPlayer victim && event.getSource().getEntity() != null) {
            CombatService.markInCombat(victim);
        }
        // Hurting yourself does not mark you as an attacker.
        if (event.getSource().getEntity() instanceof ServerPlayer attacker && attacker != event.getEntity()) {
            CombatService.markInCombat(attacker);
        }
    }
}
