/*
 * When Epic Fight is loaded, install builds a listener for its player-model validation hook
 * entirely through reflection and registers it, without linking against the mod. The listener
 * turns off Epic Fight's model for players on a SpiritHawk, players with a client knockdown entry,
 * and class preview players. If any class, field or method cannot be found, the attempt is logged
 * as a warning and rendering is left unchanged.
 */
package net.dorrarex.soulleveling.client.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.dorrarex.soulleveling.client.hero.ClassPreviewPlayer;
import net.dorrarex.soulleveling.client.knockdown.ClientKnockdowns;
import net.dorrarex.soulleveling.entity.SpiritHawk;

import org.slf4j.Logger;

/** An optional Epic Fight integration.
 *
 *  Hawk riders, downed players and class preview players are rendered with the
 *  vanilla player model instead of Epic Fight's animated model. */
public final class EpicFightCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    private EpicFightCompat() {
    }

    public static void install() {
        // Returns before any Epic Fight class name is resolved, so no reflection runs when the mod
        // is absent.
        if (!ModList.get().isLoaded("epicfight")) {
            return;
        }
        try {
            /* invoked reflectively: Epic Fight is an optional dependency, and an
               interface proxy keeps its subscription type from binding this jar. */
            Object hook = Class.forName(
                "yesman.epicfight.api.client.event.EpicFightClientEventHooks$Render")
                .getField("VALIDATE_PLAYER_MODEL_TO_RENDER").get(null);
            Class<?> subscription = Class.forName(
                "yesman.epicfight.api.event.subscription.DefaultEventSubscription");
            Class<?> event = Class.forName(
                "yesman.epicfight.api.client.event.types.render.ValidatePlayerModelEvent");
            Method playerPatch = event.getMethod("getPlayerPatch");
            Method setShouldRender = event.getMethod("setShouldRender", boolean.class);
            Method original = Class.forName(
                "yesman.epicfight.world.capabilities.entitypatch.EntityPatch").getMethod("getOriginal");
            // The proxy implements the subscription interface, and every call on it lands in this
            // handler, which dispatches on the method name.
            Object listener = Proxy.newProxyInstance(subscription.getClassLoader(), new Class<?>[] { subscription },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "fire" -> {
                            // args[0] is the model-validation event; when it carries no player
                            // patch, the event is left untouched.
                            Object patch = playerPatch.invoke(args[0]);
                            if (patch != null) {
                                Object originalEntity = original.invoke(patch);
                                if (originalEntity instanceof Player player && needsVanillaModel(player)) {
                                    // Only false is ever set; a player that matches none of the
                                    // cases leaves the event as it was.
                                    setShouldRender.invoke(args[0], false);
                                }
                            }
                            return null;
                        }
                        case "toString" -> {
                            return "SoulLeveling vanilla pose for hawk riders and downed players";
                        }
                        case "hashCode" -> {
                            // Object methods are answered by identity, so the proxy hashes and
                            // compares consistently wherever the hook stores it.
                            return System.identityHashCode(proxy);
                        }
                        case "equals" -> {
                            return proxy == args[0];
                        }
                        // Any other interface method does nothing and returns null.
                        default -> {
                            return null;
                        }
                    }
                });
            // registerEvent is looked up on the hook's runtime class with the subscription
            // interface as its first parameter type, so it must match that exact signature.
            hook.getClass().getMethod("registerEvent", subscription, String.class, int.class)
                .invoke(hook, listener, "soulleveling", 0);
            LOGGER.info("SoulLeveling: Epic Fight leaves hawk riders and downed players to the vanilla model.");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            LOGGER.warn("SoulLeveling: could not hook into Epic Fight; hawk riders may not hold on visibly.",
                exception);
        }
    }

    /**
     * Evaluated on every fire, so a player's model switches back as soon as none of the three
     * cases holds.
     */
    private static boolean needsVanillaModel(Player player) {
        return player.getVehicle() instanceof SpiritHawk
            || ClientKnockdowns.get(player.getId()) != null
            || player instanceof ClassPreviewPlayer;
    }
}
