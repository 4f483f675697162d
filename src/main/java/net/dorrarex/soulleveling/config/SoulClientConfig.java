/*
 * Builds the client ModConfigSpec in one static block. Each push opens a section, and the values
 * defined before the matching pop become keys inside it. build is called only after every value is
 * defined. Ranged values carry a default and bounds, while toggles and the minimap corner carry
 * only a default.
 */
package net.dorrarex.soulleveling.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-side options. */
public final class SoulClientConfig {

    /**
     * Assigned last, after every value is defined, so it holds all of them.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Grouped here by topic, not by definition order: NOTIFICATION_TOP is defined after
     * NOTIFICATIONS_ENABLED in the notifications section.
     */
    public static final ModConfigSpec.BooleanValue HUD_ENABLED;
    public static final ModConfigSpec.IntValue HUD_X;
    public static final ModConfigSpec.IntValue HUD_Y;
    public static final ModConfigSpec.IntValue NOTIFICATION_TOP;
    public static final ModConfigSpec.BooleanValue NOTIFICATIONS_ENABLED;

    public static final ModConfigSpec.BooleanValue INTERCEPT_STRUCTURE_SCREEN;
    public static final ModConfigSpec.BooleanValue SHOW_MARKERS_ALWAYS;
    public static final ModConfigSpec.IntValue MARKER_RENDER_DISTANCE;

    public static final ModConfigSpec.BooleanValue CINEMATIC_CAMERA;
    public static final ModConfigSpec.BooleanValue LETTERBOX;
    public static final ModConfigSpec.BooleanValue CAMERA_ROLL;

    public static final ModConfigSpec.BooleanValue MINIMAP_ENABLED;
    public static final ModConfigSpec.EnumValue<MinimapCorner> MINIMAP_CORNER;
    public static final ModConfigSpec.IntValue MINIMAP_SIZE;
    public static final ModConfigSpec.IntValue MINIMAP_RADIUS;
    public static final ModConfigSpec.BooleanValue MINIMAP_ROTATE;
    public static final ModConfigSpec.BooleanValue MINIMAP_NAMES;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Each push must pair with a pop; a missing pop would nest the next section inside this
        // one.
        builder.push("hud");
        HUD_ENABLED = builder
                .comment("The Nightreign-style HUD during a run (Level, gauges, allies, compass, "
                        + "equipment cross, Souls, boss bars) in place of the vanilla one; "
                        + "false: the vanilla HUD.")
                .define("enabled", true);
        // Default 8 within 0..1000; the vertical margin and notificationTop use the same bounds.
        HUD_X = builder.comment("Distance of the top-left gauges (and the party panel between runs) "
                        + "from the left edge, in GUI pixels.")
                .defineInRange("horizontalMargin", 8, 0, 1000);
        HUD_Y = builder.comment("Their distance from the top, in GUI pixels.")
                .defineInRange("verticalMargin", 8, 0, 1000);
        builder.pop();

        builder.push("notifications");
        NOTIFICATIONS_ENABLED = builder
                .comment("Show SoulLeveling notifications; gameplay remains unchanged.")
                .define("showNotifications", true);
        NOTIFICATION_TOP = builder
                .comment("Notification distance from the top in GUI pixels; increase to avoid vanilla toasts.")
                .defineInRange("notificationTop", 24, 0, 1000);
        builder.pop();

        builder.push("editor");
        INTERCEPT_STRUCTURE_SCREEN = builder.comment(
                        "Right-clicking a Data structure block opens the marker editor instead of the vanilla screen.")
                .define("interceptStructureScreen", true);
        // Default 48 within 16..128.
        MARKER_RENDER_DISTANCE = builder
                .comment("How far away map markers are drawn while the Cartographer's Staff is held.")
                .defineInRange("markerRenderDistance", 48, 16, 128);
        SHOW_MARKERS_ALWAYS = builder
                .comment("Draw map markers even without the staff in hand (creative operators only).")
                .define("showMarkersAlways", false);
        builder.pop();

        builder.push("flight");
        CINEMATIC_CAMERA = builder.comment(
                        "During the Spirit Hawk arrival: third-person view pulled back behind the rider, "
                                + "a wider view while gliding.")
                .define("cinematicCamera", true);
        LETTERBOX = builder.comment("Black bars and the Limveld title card during the arrival flight.")
                .define("letterbox", true);
        CAMERA_ROLL = builder.comment(
                        "Tilt the camera with the hawk's banking and the glide's turns; turn off if it makes you dizzy.")
                .define("cameraRoll", true);
        builder.pop();

        builder.push("minimap");
        MINIMAP_ENABLED = builder.comment("Show the round minimap in a corner of the screen during a run.")
                .define("showMinimap", true);
        MINIMAP_CORNER = builder.comment(
                        "Screen corner for the minimap (TOP_RIGHT moves down below status effect icons).")
                .defineEnum("minimapCorner", MinimapCorner.TOP_RIGHT);
        // Default 110 within 64..256.
        MINIMAP_SIZE = builder.comment("Minimap diameter in GUI pixels.")
                .defineInRange("minimapSize", 110, 64, 256);
        // Default 96 within 24..512.
        MINIMAP_RADIUS = builder.comment(
                        "How many blocks from you the minimap shows at normal zoom (the zoom key doubles or halves it).")
                .defineInRange("minimapRadius", 96, 24, 512);
        MINIMAP_ROTATE = builder.comment("Turn the minimap with you, so ahead is always up; off: north is up.")
                .define("minimapRotate", true);
        MINIMAP_NAMES = builder.comment("Show allies' names under their heads on the minimap.")
                .define("minimapNames", true);
        builder.pop();

        // Called once every section has been popped.
        SPEC = builder.build();
    }

    /** The screen corner the minimap is anchored to. */
    public enum MinimapCorner {
        /**
         * defineEnum stores constants by name, so renaming a constant changes what config files
         * must contain.
         */
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * Holds only static handles and is never instantiated.
     */
    private SoulClientConfig() {
    }
}
