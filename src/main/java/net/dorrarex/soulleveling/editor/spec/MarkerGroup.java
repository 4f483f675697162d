package net.dorrarex.soulleveling.editor.spec;

/**
 * Where a marker lives: on the map itself or inside a location.
 */
public enum MarkerGroup {
    /**
     * Marker specs decide which params and types a group allows.
     */
    MAP,
    LOCATION;
}
