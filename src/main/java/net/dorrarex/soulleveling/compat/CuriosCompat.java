package net.dorrarex.soulleveling.compat;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Lets Curios slots be saved and cleared with the main inventory.
 *
 * <p>Curios keeps its equipped accessories in a capability on the player and not
 * in the regular inventory, so they have to be stashed separately.
 *
 * <p>Curios is looked up by name at runtime: without it installed every method
 * here is a no-op, so the dependency stays optional.
 */
public final class CuriosCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Set on the first call, whatever its outcome, so the lookup and its log line happen at most
     * once; afterwards a non-null getInventory is the success flag.
     */
    private static boolean resolved;
    private static Method getInventory;
    private static Method saveInventory;
    private static Method loadInventory;

    private CuriosCompat() {
    }

    /** Saves and clears the player's Curios slots, or {@code empty} if Curios is
     *  absent, the player has no Curios inventory, or the call fails. */
    public static Optional<ListTag> saveAndClear(ServerPlayer player) {
        return handler(player).flatMap(handler -> {
            try {
                // (boolean clear): save into the returned list AND empty the handler.
                return Optional.of((ListTag) saveInventory.invoke(handler, true));
            } catch (ReflectiveOperationException | RuntimeException exception) {
                LOGGER.warn("SoulLeveling: could not stash the Curios slots of {}.",
                        player.getGameProfile().getName(), exception);
                return Optional.empty();
            }
        });
    }

    /** Gives the slots back, clearing whatever they currently hold first. */
    public static void restore(ServerPlayer player, ListTag data) {
        handler(player).ifPresent(handler -> {
            try {
                // Clear first so the saved slots are loaded into empty ones.
                saveInventory.invoke(handler, true);
                loadInventory.invoke(handler, data);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                LOGGER.error("SoulLeveling: could not give back the Curios slots of {}: {}",
                        player.getGameProfile().getName(), data, exception);
            }
        });
    }

    /** The player's {@code ICuriosItemHandler}, all reached reflectively. */
    private static Optional<Object> handler(ServerPlayer player) {
        if (!resolve()) {
            return Optional.empty();
        }
        try {
            // CuriosApi.getCuriosInventory is itself an Optional: absent when the
            // player has no Curios inventory, which is not an error here, there is
            // just nothing to stash.
            return ((Optional<?>) getInventory.invoke(null, player)).map(handler -> handler);
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("SoulLeveling: could not reach the Curios slots of {}.",
                    player.getGameProfile().getName(), exception);
            return Optional.empty();
        }
    }

    /**
     * Synchronized so concurrent first calls cannot both resolve or see a half-filled set of
     * methods.
     */
    private static synchronized boolean resolve() {
        if (resolved) {
            return getInventory != null;
        }
        resolved = true;
        if (!ModList.get().isLoaded("curios")) {
            return false;
        }
        try {
            Method inventory = Class.forName("top.theillusivec4.curios.api.CuriosApi")
                    .getMethod("getCuriosInventory", LivingEntity.class);
            Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            saveInventory = handler.getMethod("saveInventory", boolean.class);
            loadInventory = handler.getMethod("loadInventory", ListTag.class);
            // Assigned last, after both handler methods are found, so a non-null getInventory
            // means all three are usable.
            getInventory = inventory;
            LOGGER.info("SoulLeveling: Curios slots are stashed with the inventory on expeditions.");
            return true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            // Curios is installed but its API could not be reached: not an
            // expected absence, so it is logged as an error.
            LOGGER.error("SoulLeveling: Curios is installed but its slots cannot be stashed; "
                    + "accessories may be carried into Limveld.", exception);
            return false;
        }
    }
}
