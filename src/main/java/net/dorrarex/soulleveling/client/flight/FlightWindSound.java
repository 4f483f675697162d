package net.dorrarex.soulleveling.client.flight;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.sound.ModSounds;

/**
 * The wind: a soft, looping bed under both the carried part of the ride and the
 * glide.
 */
public final class FlightWindSound extends AbstractTickableSoundInstance {
    private static FlightWindSound playing;
    /**
     * Ticks left before another start may be tried.
     */
    private static int retryIn;

    /** Follows the airspeed, so the wind swells with the dive and dies on the ground. */
    private float level;

    private FlightWindSound() {
        super(ModSounds.GLIDE_WIND.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        this.looping = true;
        this.delay = 0;
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        // Starts nearly silent and is raised by tick() once the airspeed is known.
        this.volume = 0.01F;
    }

    /**
     * Start the wind while airborne. Called from the client tick.
     */
    public static void tick(Minecraft minecraft) {
        FlightCinematic.Stage stage = FlightCinematic.stage();
        boolean airborne = stage == FlightCinematic.Stage.RIDING || stage == FlightCinematic.Stage.GLIDING;
        if (retryIn > 0) {
            retryIn--;
        }
        if (airborne && retryIn == 0
                && (playing == null || playing.isStopped()
                || !minecraft.getSoundManager().isActive(playing))) {
            playing = new FlightWindSound();
            minecraft.getSoundManager().play(playing);
            // A channel refused (full up, say) must not be retried every tick.
            retryIn = 20;
        }
    }

    /** The flight is over: stop the wind at once. */
    public static void reset() {
        if (playing != null) {
            Minecraft.getInstance().getSoundManager().stop(playing);
            playing = null;
        }
    }

    @Override
    public void tick() {
        LocalPlayer player = Minecraft.getInstance().player;
        FlightCinematic.Stage stage = FlightCinematic.stage();
        if (player == null || player.isRemoved()) {
            this.stop();
            return;
        }

        // The wind follows the airspeed of the hawk or the glide.
        double speed = 0.0D;
        if (player.getVehicle() instanceof SpiritHawk hawk) {
            speed = hawk.pathVelocity().length();
        } else if (stage == FlightCinematic.Stage.GLIDING) {
            speed = GlideController.speed();
        }
        // Silent below 0.15 blocks per tick and full at 0.95 or above.
        float target = (float) Mth.clamp((speed - 0.15D) / 0.8D, 0.0D, 1.0D);
        // Easier up than down: the wind should follow a dive, not snap off.
        this.level += (target - this.level) * (target > this.level ? 0.08F : 0.05F);
        this.volume = Math.max(0.0F, this.level * 0.85F);
        this.pitch = 0.75F + 0.45F * this.level;

        // The stop waits until the wind has faded under 0.02 once the flight is over; reset() is
        // the way to cut it off at once.
        if (stage != FlightCinematic.Stage.RIDING && stage != FlightCinematic.Stage.GLIDING
                && this.level < 0.02F) {
            this.stop();
        }
    }

    @Override
    public boolean canStartSilent() {
        // Allows the start at volume 0.01 and keeps the loop alive while the volume is near zero.
        return true;
    }

    @Override
    public boolean canPlaySound() {
        return true;
    }
}
