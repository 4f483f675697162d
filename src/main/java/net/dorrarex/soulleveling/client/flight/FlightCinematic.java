package net.dorrarex.soulleveling.client.flight;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.entity.SpiritHawk;
import net.dorrarex.soulleveling.network.s2c.FlightCuePayload;

/**
 * The boarding/disembark/glide presentation: a black-frame and letterbox
 * fade, the hawk-riding third person (pulled-back camera, banking roll), and the
 * glide camera (medium pull-back with speed-scaled FOV plus a short landing jolt).
 * All effects route through the config switches.
 *
 * <p>Boarding begins on the board cue and ends when the hawk appears, with the
 * black frame held briefly after. Disembark starts once the hawk has been gone
 * for a few ticks.
 */
public final class FlightCinematic {
    public enum Stage { IDLE, BOARDING, RIDING, GLIDING, LANDED }

    /** The normal third-person base distance. */
    private static final float NORMAL_DISTANCE = 4.0F;
    private static final float RIDE_DISTANCE = 11.0F;
    /** Gliding sits between walking and riding. */
    private static final float GLIDE_DISTANCE = 6.5F;
    private static final float RIDE_ROLL = 0.35F;
    /** Largest camera lean while gliding, in degrees. */
    private static final float MAX_GLIDE_ROLL = 12.0F;
    /** Ticks without a hawk before a ride counts as gone. */
    private static final int ORPHAN_TICKS = 10;
    /** How long to wait for a hawk that never spawns. */
    private static final int BOARD_TIMEOUT = 200;
    /** Ticks the black holds right after boarding. */
    private static final int HOLD_BLACK = 15;
    /** Ticks LANDED cools down before the sequence ends. */
    private static final int LANDED_TICKS = 20;

    /** HUD layers that stay visible while the rest of the HUD is hidden. */
    private static final Set<ResourceLocation> KEPT_LAYERS = Set.of(
        VanillaGuiLayers.CHAT,
        VanillaGuiLayers.SUBTITLE_OVERLAY,
        VanillaGuiLayers.DEBUG_OVERLAY,
        VanillaGuiLayers.TAB_LIST,
        VanillaGuiLayers.SAVING_INDICATOR,
        FlightClient.OVERLAY_LAYER
    );

    private static Stage stage = Stage.IDLE;
    private static int stageTicks;
    private static int orphanTicks;
    private static int holdBlack;
    private static float fade, fadeO;
    private static float bars, barsO;
    private static float distance = NORMAL_DISTANCE, distanceO = NORMAL_DISTANCE;
    private static float roll, rollO;
    private static float fov, fovO;
    /** FOV kick; set on glide entry, decays to nothing. */
    private static float fovKick;
    private static float shake, shakeO;

    private FlightCinematic() {
    }

    // ------------------------------------------------------------- events

    public static void onCue(FlightCuePayload payload) {
        // The board cue boards and the abort cue disembarks; any other cue is ignored.
        if (payload.cue() == FlightCuePayload.BOARD) {
            // Only starts boarding when no other sequence is running.
            if (stage == Stage.IDLE || stage == Stage.LANDED) enter(Stage.BOARDING);
        } else if (payload.cue() == FlightCuePayload.ABORT && stage == Stage.BOARDING) {
            // Disembarked before the hawk ever appeared.
            finish();
        }
    }

    public static void tick(Minecraft minecraft) {
        // Previous values are saved before any early return so the render-time lerps stay steady
        // when paused or logged out.
        fadeO = fade;
        barsO = bars;
        distanceO = distance;
        rollO = roll;
        fovO = fov;
        shakeO = shake;
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            // Logging out mid-sequence must not leave the screen dimmed.
            if (stage != Stage.IDLE) finish();
            return;
        }
        // While paused the stage and effects freeze, but the previous values were already matched
        // to the current ones, so nothing jitters.
        if (minecraft.isPaused()) return;
        stageTicks++;
        SpiritHawk hawk = player.getVehicle() instanceof SpiritHawk mount ? mount : null;
        advance(hawk, GlideController.isGliding());
        smooth(minecraft, player, hawk);
    }

    /** Whether the cinematic camera currently takes over the view. */
    public static boolean forcesView() {
        return stage != Stage.IDLE && SoulClientConfig.CINEMATIC_CAMERA.get();
    }

    private static void advance(SpiritHawk hawk, boolean gliding) {
        switch (stage) {
            // LANDED still watches for a new ride or glide, and ends only after LANDED_TICKS ticks
            // on foot.
            case IDLE, LANDED -> {
                // A ride or glide that starts without a cue still takes over.
                if (hawk != null) enter(Stage.RIDING);
                else if (gliding) enter(Stage.GLIDING);
                else if (stage == Stage.LANDED && stageTicks > LANDED_TICKS) finish();
            }
            case BOARDING -> {
                if (hawk != null) enter(Stage.RIDING);
                else if (gliding) enter(Stage.GLIDING);
                else if (stageTicks > BOARD_TIMEOUT) finish();
            }
            case RIDING -> {
                if (hawk != null) orphanTicks = 0;
                else if (gliding) enter(Stage.GLIDING);
                else if (++orphanTicks > ORPHAN_TICKS) enter(Stage.LANDED);
            }
            case GLIDING -> {
                if (hawk != null) enter(Stage.RIDING);
                else if (!gliding) {
                    enter(Stage.LANDED);
                    // A glide that ends on the ground jolts the camera.
                    LocalPlayer player = Minecraft.getInstance().player;
                    if (player != null && player.onGround()) shake = 1.0F;
                }
            }
        }
    }

    private static void enter(Stage next) {
        // Holds the black only if boarding faded it in past halfway, so the hawk is not seen
        // popping in.
        if (next == Stage.RIDING && fade > 0.5F) holdBlack = HOLD_BLACK;
        // Each glide entry restarts the FOV kick at full strength; it then decays by 3% a tick.
        if (next == Stage.GLIDING) fovKick = 1.0F;
        stage = next;
        stageTicks = 0;
        orphanTicks = 0;
    }

    private static void finish() {
        stage = Stage.IDLE;
        stageTicks = 0;
        // Only the stage ends here; fade, bars and camera keep easing back to rest in smooth().
        holdBlack = 0;
    }

    private static void smooth(Minecraft minecraft, LocalPlayer player, SpiritHawk hawk) {
        // Fade: ramps in fast while boarding; after boarding the black holds
        // for a few ticks, then eases out slowly.
        if (stage == Stage.BOARDING) {
            // Boarding fades in over 10 ticks at 0.1 a tick; fading out at 0.025 a tick takes 40
            // ticks.
            fade = Math.min(1.0F, fade + 0.1F);
        } else if (holdBlack > 0) {
            holdBlack--;
        } else {
            fade = Math.max(0.0F, fade - 0.025F);
        }

        boolean wantBars = SoulClientConfig.LETTERBOX.get()
            && (stage == Stage.BOARDING || stage == Stage.RIDING);
        bars = approach(bars, wantBars ? 1.0F : 0.0F, 0.05F);

        float targetDistance = switch (stage) {
            case RIDING -> RIDE_DISTANCE;
            case GLIDING -> GLIDE_DISTANCE;
            default -> NORMAL_DISTANCE;
        };
        // Ease out slowly into flight, return to the normal distance quickly.
        float pull = stage == Stage.RIDING ? 0.03F : stage == Stage.GLIDING ? 0.05F : 0.1F;
        // Exponential easing: while riding, 3% of the remaining gap closes each tick, so from 4
        // toward 11 the first tick adds 0.21.
        distance += (targetDistance - distance) * pull;

        float targetRoll = 0.0F;
        if (SoulClientConfig.CAMERA_ROLL.get()) {
            if (stage == Stage.RIDING && hawk != null) {
                targetRoll = hawk.roll(1.0F) * RIDE_ROLL;
            } else if (stage == Stage.GLIDING) {
                // Bank into the turn and against strafing.
                float yawRate = Mth.wrapDegrees(player.getYRot() - player.yRotO);
                // Turning at 10 degrees a tick gives a 4 degree lean; full strafe adds or removes
                // 4 degrees; the sum is kept within 12 degrees.
                targetRoll = Mth.clamp(yawRate * 0.4F - player.input.leftImpulse * 4.0F,
                    -MAX_GLIDE_ROLL, MAX_GLIDE_ROLL);
            }
        }
        roll += (targetRoll - roll) * 0.12F;

        fovKick *= 0.97F;
        // FOV widens with glide speed, plus the kick from entering the glide.
        float speed = (float) Math.min(1.0, GlideController.speed() / 0.9);
        float targetFov = switch (stage) {
            case RIDING -> 0.04F;
            case GLIDING -> 0.05F * speed + 0.12F * fovKick;
            default -> 0.0F;
        };
        fov += (targetFov - fov) * 0.1F;

        // The shake loses 20% a tick, dropping below the 0.01 threshold after about 21 ticks.
        shake *= 0.8F;
    }

    private static float approach(float value, float target, float step) {
        // Moves by at most step toward target and never overshoots it.
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    // -------------------------------------------------------------- hooks

    public static void onCameraDistance(CalculateDetachedCameraDistanceEvent event) {
        // Left alone when the switch is off, or when idle and the distance is back to normal, so
        // the vanilla distance holds.
        if (!SoulClientConfig.CINEMATIC_CAMERA.get()
            || (stage == Stage.IDLE && Math.abs(distance - NORMAL_DISTANCE) < 0.05F)) {
            return;
        }
        float smoothed = Mth.lerp(event.getCamera().getPartialTickTime(), distanceO, distance);
        // Scales rather than replaces the event's distance, so whatever the base distance is, it
        // grows by smoothed / 4.
        event.setDistance(event.getDistance() * smoothed / NORMAL_DISTANCE);
    }

    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float partial = (float) event.getPartialTick();
        float lerpedRoll = Mth.lerp(partial, rollO, roll);
        float lerpedShake = Mth.lerp(partial, shakeO, shake);
        if (lerpedRoll != 0.0F) {
            event.setRoll(event.getRoll() + lerpedRoll);
        }
        if (lerpedShake > 0.01F) {
            // Game time drives the wobble phase; the two sine waves use different rates so pitch
            // and yaw do not move in step.
            float t = (Minecraft.getInstance().level == null ? 0L : Minecraft.getInstance().level.getGameTime()) + partial;
            event.setPitch(event.getPitch() + Mth.sin(t * 2.9F) * 1.6F * lerpedShake);
            event.setYaw(event.getYaw() + Mth.sin(t * 2.3F + 1.0F) * 0.8F * lerpedShake);
        }
    }

    public static void onFov(ViewportEvent.ComputeFov event) {
        float boost = Mth.lerp((float) event.getPartialTick(), fovO, fov);
        // Applies only to the configured FOV, so FOV set by other effects is not scaled again.
        if (event.usedConfiguredFov() && SoulClientConfig.CINEMATIC_CAMERA.get() && boost > 0.001F) {
            event.setFOV(event.getFOV() * (1.0 + boost));
        }
    }

    /** Hides the HUD during the sequence, except for the kept layers. */
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        // KEPT_LAYERS includes this feature's own overlay, which draws the fade and letterbox
        // during the sequence.
        if (hidesHud() && !KEPT_LAYERS.contains(event.getName())) {
            event.setCanceled(true);
        }
    }

    // ----------------------------------------------------------- queries

    public static boolean hidesHud() {
        return stage == Stage.BOARDING || stage == Stage.RIDING || stage == Stage.GLIDING;
    }

    public static Stage stage() {
        return stage;
    }

    /** Ticks spent in the current stage, for time-based content. */
    public static float stageTime(float partialTick) {
        return stageTicks + partialTick;
    }

    /** Black-frame opacity 0..1. */
    public static float fade(float partialTick) {
        return Mth.lerp(partialTick, fadeO, fade);
    }

    /** Letterbox progress 0..1. */
    public static float letterbox(float partialTick) {
        return Mth.lerp(partialTick, barsO, bars);
    }

    public static void reset() {
        // Unlike finish(), every effect and its previous value snaps straight back to rest, with
        // no easing.
        finish();
        fadeO = fade = 0.0F;
        barsO = bars = 0.0F;
        distanceO = distance = NORMAL_DISTANCE;
        rollO = roll = 0.0F;
        fovO = fov = 0.0F;
        fovKick = 0.0F;
        shakeO = shake = 0.0F;
    }
}
