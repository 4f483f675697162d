// Stand-in for Blaze3D's InputConstants (not available here): keys as (type, GLFW code) with a display name, the unknown key, and which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);
    private static final Set<Integer> HELD = new HashSet<>();

    private InputConstants() {
    }

    /** Whether the key is held (the host sets this with setKeyDown; the window handle is ignored). */
    public static boolean isKeyDown(long window, int keyCode) { return HELD.contains(keyCode); }
    public static void setKeyDown(int keyCode, boolean down) { if (down) HELD.add(keyCode); else HELD.remove(keyCode); }

    public static Key getKey(int keyCode, int scanCode) { return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode); }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(prefix + "." + (v == -1 ? "unknown" : v), this, v)); }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        Key(String name, Type type, int value) { this.name = name; this.type = type; this.value = value; }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }
        public Component getDisplayName() { return Component.literal(value == -1 ? "NONE" : displayName(type, value)); }

        @Override
        public String toString() { return name; }

        /**
         * Display names here are fixed English strings built from the code, for example 65 gives
         * "A" and 290 gives "F1". The game's own names come from translations and the keyboard
         * layout.
         */
        private static String displayName(Type type, int value) {
            if (type == Type.MOUSE) return value == 0 ? "Left Button" : value == 1 ? "Right Button" : value == 2 ? "Middle Button" : "Button " + (value + 1);
            if (value == 32) return "Space";
            if (value > 32 && value <= 96) return String.valueOf((char) value);
            return switch (value) {
                case 256 -> "Escape"; case 257 -> "Enter"; case 258 -> "Tab"; case 259 -> "Backspace";
                case 262 -> "Right Arrow"; case 263 -> "Left Arrow"; case 264 -> "Down Arrow"; case 265 -> "Up Arrow";
                case 340 -> "Left Shift"; case 341 -> "Left Control"; case 342 -> "Left Alt";
                default -> value >= 290 && value <= 314 ? "F" + (value - 289) : "Key " + value;
            };
        }
    }
}
