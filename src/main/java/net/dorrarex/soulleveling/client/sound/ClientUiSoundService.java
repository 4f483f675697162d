/*
 * Plays two fixed interface sounds through the client sound manager, one when a screen opens and
 * one when a button is first hovered.
 */
package net.dorrarex.soulleveling.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

public final class ClientUiSoundService {
    private ClientUiSoundService() {
    }

    public static void playOpen() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.AMETHYST_BLOCK_CHIME, 0.62F));
    }

    /**
     * The 1.35 pitch raises the click; SoulButton calls this when the pointer first rests on an
     * active button.
     */
    public static void playHover() {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.35F));
    }
}
