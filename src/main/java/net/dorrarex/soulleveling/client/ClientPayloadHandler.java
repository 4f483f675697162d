/*
 * Turns two clientbound payloads into client actions: it opens the soul level screen, or it queues
 * a notification of the given type and value with the notification manager.
 */
package net.dorrarex.soulleveling.client;

import net.minecraft.client.Minecraft;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.client.screen.SoulLevelScreen;
import net.dorrarex.soulleveling.network.s2c.OpenSoulLevelScreenPayload;
import net.dorrarex.soulleveling.network.s2c.ShowSoulNotificationPayload;

/**
 * Applies clientbound payloads.
 */
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void openSoulLevelScreen(OpenSoulLevelScreenPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();

        // Does nothing if the screen is already open, so the open instance and its state are not
        // replaced by a fresh one.
        if (minecraft.screen instanceof SoulLevelScreen) {
            return;
        }

        minecraft.setScreen(new SoulLevelScreen());
    }

    public static void showNotification(ShowSoulNotificationPayload payload) {
        ClientNotificationManager.push(payload.notificationType(), payload.value());
    }
}
