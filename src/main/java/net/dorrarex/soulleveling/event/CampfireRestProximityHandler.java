/*
 * Keeps one rest per player in a shared map, holding the bonfire being used and the tick the rest
 * began. Each post-tick first drops that rest when it is pointless or disallowed, then drops it
 * again if the player changed dimension, left range or the fire went out. With no rest in
 * progress, the handler searches nearby blocks for the closest lit bonfire and starts a new one.
 * Entries are added only by the tick handler, and clear and clearAll are the ways to remove them
 * from outside.
 */
package net.dorrarex.soulleveling.event;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.flask.FlaskService;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationService;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;
import net.dorrarex.soulleveling.service.BonfireAccessService;
import net.dorrarex.soulleveling.service.CombatService;

/**
 * Restores health, mana and flasks for active expedition participants who stay near a lit bonfire, out of combat,
 * for the configured rest delay.
 */
public final class CampfireRestProximityHandler {
    /**
     * start is a game-time tick, and a start later than the current time invalidates the state.
     */
    private record RestState(ResourceKey<Level> dimension, BlockPos position, long start) {}

    private static final Map<UUID, RestState> STATES = new HashMap<>();

    private CampfireRestProximityHandler() {
    }

    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID id = player.getUUID();
        // A player already at full health, mana and flask charges has nothing to restore, so no
        // rest is tracked.
        boolean rested = player.getHealth() >= player.getMaxHealth()
                && !HeroService.needsMana(player) && !FlaskService.needsRefill(player);
        if (!player.isAlive() || player.isSpectator() || rested || CombatService.isInCombat(player)
                || !ExpeditionManager.isActiveParticipant(player)) {
            clear(id);
            return;
        }

        long now = player.serverLevel().getGameTime();
        RestState state = STATES.get(id);
        // The stored bonfire is rechecked every tick; after clearing, the code falls through to a
        // fresh scan in the same tick.
        if (state != null && (!state.dimension().equals(player.level().dimension())
                || now < state.start()
                || !BonfireAccessService.inRange(player, state.position())
                || !BonfireAccessService.isLit(player, state.position()))) {
            clear(id);
            state = null;
        }

        if (state == null) {
            // Scan for a bonfire only every 10 ticks, staggered per player.
            if (Math.floorMod(now + id.hashCode(), 10) != 0) return;
            BlockPos bonfire = findNearest(player);
            if (bonfire == null) return;
            state = new RestState(player.level().dimension(), bonfire, now);
            STATES.put(id, state);
            // Grace is remembered as soon as the rest starts, before the delay has passed.
            ExpeditionManager.of(player).ifPresent(expedition -> expedition.rememberGrace(player, bonfire));
            SoulNotificationService.send(player, SoulNotificationType.REST_STARTED);
        }

        // The delay is configured in seconds and converted at 20 ticks per second, so 5 seconds
        // means 100 ticks after start; with a delay of 0 the refill happens on the same tick the
        // rest starts.
        if (now - state.start() < SoulLevelConfig.REST_DELAY_SECONDS.get() * 20L) return;

        player.setHealth(player.getMaxHealth());
        HeroService.refill(player);
        FlaskService.refill(player);
        // After the refill the player counts as rested and is skipped on later ticks, so another
        // rest needs a fresh scan.
        clear(id);
        SoulNotificationService.send(player, SoulNotificationType.REST_COMPLETE);
    }

    /**
     * Scans a box of 2r+1 blocks in x and z and at most 7 layers in y around the player's block,
     * and returns the lit bonfire whose block centre is closest by squared distance, or null if
     * none is found.
     */
    private static BlockPos findNearest(ServerPlayer player) {
        int radius = SoulLevelConfig.REST_RADIUS.get();
        BlockPos origin = player.blockPosition();
        BlockPos nearest = null;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The bound starts just above radius squared, so only bonfires inside a sphere of that
        // radius count even though the box reaches its corners; radius 4 gives 16.0001.
        double nearestDistance = (double) radius * radius + 0.0001;
        // The vertical search is capped at 3 blocks above and below.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -Math.min(3, radius); dy <= Math.min(3, radius); dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    double distance = player.distanceToSqr(cursor.getX() + 0.5, cursor.getY() + 0.5, cursor.getZ() + 0.5);
                    // Distance is tested before isLit, so the lookup runs only for candidates that
                    // would be closer; on a tie the first one found is kept.
                    if (distance < nearestDistance && BonfireAccessService.isLit(player, cursor)) {
                        nearestDistance = distance;
                        // The mutable cursor is reused on every step, so the hit has to be copied
                        // with immutable().
                        nearest = cursor.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    public static void clear(UUID id) { STATES.remove(id); }
    public static void clearAll() { STATES.clear(); }
}
