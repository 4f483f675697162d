/*
 * Holds the latest reward offer and the set of rift UUIDs still waiting on the local player.
 * Incoming payloads replace both whole, and reset clears them. Applying an offer either tells an
 * open RewardScreen about it or opens a new one. The rift renderer and the HUD hint query waitsIn
 * and waiting.
 */
package net.dorrarex.soulleveling.client.loot;

import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.dorrarex.soulleveling.network.s2c.RewardOfferPayload;
import net.dorrarex.soulleveling.network.s2c.RewardRiftsPayload;

/** The local client's reward state: the current offer and which rifts are waiting on this player. */
public final class ClientRewards {
    private static RewardOfferPayload offer = RewardOfferPayload.NONE;
    private static Set<UUID> waiting = Set.of();

    private ClientRewards() {
    }

    public static void apply(RewardOfferPayload payload) {
        offer = payload;
        Minecraft minecraft = Minecraft.getInstance();
        // An open reward screen is refreshed in place rather than replaced.
        if (minecraft.screen instanceof RewardScreen screen) {
            screen.onOffer();
        } else if (!payload.isEmpty() && minecraft.player != null && minecraft.screen == null) {
            minecraft.setScreen(new RewardScreen());
        }
    }

    public static void apply(RewardRiftsPayload payload) {
        // Copied, so the stored set no longer depends on the payload's collection.
        waiting = Set.copyOf(payload.waiting());
    }

    public static RewardOfferPayload offer() {
        return offer;
    }

    /**
     * Package-private, so only code in this package, such as the reward screen, can clear the
     * offer.
     */
    static void dropOffer() {
        offer = RewardOfferPayload.NONE;
    }

    public static boolean waiting() {
        return !waiting.isEmpty();
    }

    public static boolean waitsIn(UUID rift) {
        return waiting.contains(rift);
    }

    public static void reset() {
        offer = RewardOfferPayload.NONE;
        waiting = Set.of();
    }
}
