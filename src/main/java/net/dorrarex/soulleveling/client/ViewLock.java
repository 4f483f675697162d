/*
 * Forces the camera into third-person back view while a flight cinematic demands it, or while the
 * player is in an expedition dimension marked third-person only, and restores the player's own
 * view afterwards. The pre-tick handler swallows perspective-toggle presses before they can act.
 * The post-tick handler saves the view it finds when the lock starts and enforces the forced one.
 * reset restores and forgets the saved view.
 */
package net.dorrarex.soulleveling.client;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.dorrarex.soulleveling.client.flight.FlightCinematic;

public final class ViewLock {

    /**
     * Camera type the player had when the lock began; null means no lock is active and there is
     * nothing to restore.
     */
    private static CameraType ownView;

    private ViewLock() {
    }

    public static void onClientTickPre(ClientTickEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (held(minecraft)) {
            // Drains every queued press of the toggle key, so none of them can switch the view
            // this tick.
            while (minecraft.options.keyTogglePerspective.consumeClick()) {
            }
        }
    }

    public static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            reset();
            return;
        }
        if (held(minecraft)) {
            // Saved only on the first held tick, so a view already forced by an earlier tick is
            // not mistaken for the player's own.
            if (ownView == null) {
                ownView = minecraft.options.getCameraType();
            }
            if (minecraft.options.getCameraType() != CameraType.THIRD_PERSON_BACK) {
                minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            }
        } else {
            reset();
        }
    }

    private static boolean held(Minecraft minecraft) {
        if (minecraft.player == null) {
            return false;
        }
        // && binds tighter than ||, so both expedition checks must pass together, and either they
        // or the cinematic alone hold the lock.
        return FlightCinematic.forcesView()
            || ClientExpeditionData.isThirdPersonOnly()
            && ClientExpeditionData.isInExpeditionDimension(minecraft);
    }

    public static void reset() {
        if (ownView != null) {
            Minecraft.getInstance().options.setCameraType(ownView);
            ownView = null;
        }
    }
}
