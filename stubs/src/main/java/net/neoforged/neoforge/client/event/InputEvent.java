// Stand-in for NeoForge's InputEvent (not available here): InteractionKeyMappingTriggered, fired when the attack, use or pick key acts; cancel to stop the vanilla action.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class InputEvent extends Event {
    protected InputEvent() {
    }

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button;
            this.keyMapping = keyMapping;
            this.hand = hand;
        }

        public InteractionHand getHand() { return hand; }
        public boolean isAttack() { return keyMapping == Minecraft.getInstance().options.keyAttack; }
        public boolean isUseItem() { return keyMapping == Minecraft.getInstance().options.keyUse; }
        public boolean isPickBlock() { return keyMapping == Minecraft.getInstance().options.keyPickItem; }
        /**
         * This stub only stores the flag. It has no shouldSwingHand getter, unlike NeoForge's
         * event, so nothing can read the value back.
         */
        public void setSwingHand(boolean swingHand) { this.swingHand = swingHand; }
    }
}
