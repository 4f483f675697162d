// Stand-in for Minecraft's KeyMapping (not available here): a named binding of a key in a category that counts presses (press, consumeClick) and holds a down state.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = this.defaultKey = type.getOrCreate(keyCode);
        this.category = category;
        ALL.put(name, this);
    }

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    /** Every mapping made so far, by name. */
    public static KeyMapping get(String name) { return ALL.get(name); }
    public static Collection<KeyMapping> all() { return List.copyOf(ALL.values()); }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) { for (KeyMapping mapping : matching(key)) mapping.clickCount++; }
    public static void set(InputConstants.Key key, boolean down) { for (KeyMapping mapping : matching(key)) mapping.setDown(down); }
    public static void releaseAll() { for (KeyMapping mapping : ALL.values()) mapping.release(); }

    private static List<KeyMapping> matching(InputConstants.Key key) {
        List<KeyMapping> found = new ArrayList<>();
        for (KeyMapping mapping : ALL.values()) if (mapping.key.equals(key) && !mapping.isUnbound()) found.add(mapping);
        return found;
    }

    /** One press of this mapping, as the player would make it: one click to consume. */
    public void press() { clickCount++; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown; }
    public void setDown(boolean down) { this.isDown = down; }
    private void release() { clickCount = 0; isDown = false; }

    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public boolean isUnbound() { return key.getValue() == -1; }
    public boolean isDefault() { return key.equals(defaultKey); }
    public boolean same(KeyMapping other) { return key.equals(other.key); }
    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == -1 ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    /**
     * Categories sort alphabetically and names by their raw key here; Minecraft orders categories
     * by a fixed sort order and names by their translated text.
     */
    @Override
    public int compareTo(KeyMapping other) { return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category); }

    @Override
    public String toString() { return name; }
}
