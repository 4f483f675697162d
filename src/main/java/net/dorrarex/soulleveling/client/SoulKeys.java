/*
 * Declares the mod's client key mappings, each with a default key under one shared category, and
 * hands them all to the key-mapping registration event through register. The mappings are public
 * static constants, so other client code can poll the same instances that were registered.
 */
package net.dorrarex.soulleveling.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public final class SoulKeys {

    public static final KeyMapping MAP = new KeyMapping("key.soulleveling.map",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_M, "key.categories.soulleveling");

    /**
     * WORKSHOP starts with InputConstants.UNKNOWN, so it has no default key and stays inert until
     * the player binds one in the controls screen.
     */
    public static final KeyMapping WORKSHOP = new KeyMapping("key.soulleveling.workshop",
        InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), "key.categories.soulleveling");

    public static final KeyMapping MINIMAP_ZOOM = new KeyMapping("key.soulleveling.minimap_zoom",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.categories.soulleveling");

    public static final KeyMapping PARTY = new KeyMapping("key.soulleveling.party",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, "key.categories.soulleveling");

    public static final KeyMapping SKILL = new KeyMapping("key.soulleveling.skill",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.categories.soulleveling");

    public static final KeyMapping ULTIMATE = new KeyMapping("key.soulleveling.ultimate",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.soulleveling");

    public static final KeyMapping FLASK = new KeyMapping("key.soulleveling.flask",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.soulleveling");

    /**
     * The four WATCH mappings default to the left, right and down arrow keys and backspace, so
     * they share keys with nothing else in this class.
     */
    public static final KeyMapping WATCH_NEXT = new KeyMapping("key.soulleveling.watch_next",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, "key.categories.soulleveling");

    public static final KeyMapping WATCH_PREV = new KeyMapping("key.soulleveling.watch_prev",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, "key.categories.soulleveling");

    public static final KeyMapping WATCH_FREE = new KeyMapping("key.soulleveling.watch_free",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DOWN, "key.categories.soulleveling");

    public static final KeyMapping WATCH_STOP = new KeyMapping("key.soulleveling.watch_stop",
        InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_BACKSPACE, "key.categories.soulleveling");

    private SoulKeys() {
    }

    /**
     * Called with the registration event; a constant above that is missing from this list is never
     * registered.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(MAP);
        event.register(WORKSHOP);
        event.register(MINIMAP_ZOOM);
        event.register(PARTY);
        event.register(SKILL);
        event.register(ULTIMATE);
        event.register(FLASK);
        event.register(WATCH_NEXT);
        event.register(WATCH_PREV);
        event.register(WATCH_FREE);
        event.register(WATCH_STOP);
    }
}
