/*
 * Turns marker type strings and raw marker text into the colours, glyphs and text shown in the
 * editor. Colour and glyph come from fixed switches on the type string. Names and descriptions use
 * a translation key only when MarkerSpecs knows the type. summary parses one raw marker and
 * formats its parameters with the same degree and name rules the other methods use.
 */
package net.dorrarex.soulleveling.client.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.editor.spec.MarkerGroup;
import net.dorrarex.soulleveling.editor.spec.MarkerSpecs;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * Maps marker types to their colour, glyph and display names.
 * Unknown types fall back to a neutral colour and the unknown glyph.
 */
public final class MarkerStyle {
    private MarkerStyle() {}

    /**
     * Returns a plain 0xRRGGBB value with no alpha byte; for example "grace" gives 0xFFB35C and
     * any unlisted type gives 0x706B62.
     */
    public static int color(String type) {
        return switch (type) {
            case "grace" -> 0xFFB35C;
            case "altar" -> 0xD0303C;
            case "anchor" -> 0x7FC8A9;
            case "slot" -> 0xE2BC70;
            case "loot" -> 0xE8D27A;
            case "boss" -> 0xD56759;
            case "nightlord" -> 0xE0708E;
            case "field_boss" -> 0xE0875A;
            case "merchant" -> 0x6FD08C;
            case "zone" -> 0xB08CE8;
            case "enemy" -> 0xC9C2AE;
            case "spawn" -> 0x8FD3FF;
            case "arena" -> 0xB69CF0;
            default -> 0x706B62;
        };
    }

    public static SoulGlyphs.Glyph glyph(String type) {
        return switch (type) {
            case "grace" -> SoulGlyphs.Glyph.GRACE;
            case "altar" -> SoulGlyphs.Glyph.ALTAR;
            case "anchor" -> SoulGlyphs.Glyph.ANCHOR;
            case "slot" -> SoulGlyphs.Glyph.SLOT;
            case "loot" -> SoulGlyphs.Glyph.LOOT;
            case "boss" -> SoulGlyphs.Glyph.BOSS;
            case "nightlord" -> SoulGlyphs.Glyph.NIGHTLORD;
            case "field_boss" -> SoulGlyphs.Glyph.FIELD_BOSS;
            case "merchant" -> SoulGlyphs.Glyph.MERCHANT;
            // zone and enemy share one glyph but keep distinct colours.
            case "zone", "enemy" -> SoulGlyphs.Glyph.ENEMY;
            case "spawn" -> SoulGlyphs.Glyph.SPAWN;
            case "arena" -> SoulGlyphs.Glyph.ARENA;
            default -> SoulGlyphs.Glyph.UNKNOWN;
        };
    }

    /**
     * Only types known to MarkerSpecs get a translation key. Any other type is shown as its
     * literal text, and an empty type is shown as "?".
     */
    public static Component name(String type) {
        return MarkerSpecs.of(type).isPresent()
                ? Component.translatable("gui.soulleveling.editor.type." + type)
                : Component.literal(type.isEmpty() ? "?" : type);
    }

    /**
     * What the type does, not merely what it is called. Grace descriptions depend on the group.
     */
    public static Component description(String type, MarkerGroup group) {
        // The key suffix is the group's enum name lower-cased, checked before the MarkerSpecs
        // lookup, so grace never falls back to the unknown description.
        if (type.equals("grace")) {
            return Component.translatable(
                    "gui.soulleveling.editor.desc.grace." + group.name().toLowerCase());
        }
        return MarkerSpecs.of(type).isPresent()
                ? Component.translatable("gui.soulleveling.editor.desc." + type)
                : Component.translatable("gui.soulleveling.editor.desc.unknown");
    }

    /**
     * No known-key check is made, so an unlisted parameter key shows as a missing translation.
     */
    public static Component paramName(String key) {
        return Component.translatable("gui.soulleveling.editor.param." + key);
    }

    /** Numeric values are shown as degrees; other values are looked up in the lang file. */
    public static Component option(String value) {
        // An empty string also passes this all-digits test and yields just the degree sign.
        if (value.chars().allMatch(Character::isDigit)) {
            return Component.literal(value + "\u00b0");
        }
        return Component.translatable("gui.soulleveling.editor.option." + value);
    }

    /**
     * One marker as a short list entry: its type name, then each parameter in compact form.
     */
    public static String summary(String raw) {
        // Text that does not parse as a marker is returned unchanged, so the list still shows
        // something.
        Optional<Marker.Parsed> parsed = Marker.parseOrdered(raw);
        if (parsed.isEmpty()) {
            return raw;
        }
        List<String> parts = new ArrayList<>();
        parts.add(name(parsed.get().type()).getString());
        for (Marker.Param param : parsed.get().params()) {
            String key = param.key();
            String value = param.value();
            // Flags and empty values are shown by their key alone.
            if (param.bare() || value.isEmpty()) {
                parts.add(key);
                continue;
            }
            if (key.equals("rotation") && value.chars().allMatch(Character::isDigit)) {
                parts.add(value + "\u00b0");
                continue;
            }
            // Ids are shown without their namespace.
            if (key.equals("pool") || key.equals("id") || key.equals("table") || key.equals("block")) {
                // With no colon, indexOf gives -1 and the whole value is kept; "ns:path" becomes
                // "path".
                parts.add(value.substring(value.indexOf(':') + 1));
                continue;
            }
            parts.add(value);
        }
        // For example, a type name, a rotation of 90 and a pool "ns:path" join to "<name> · 90° ·
        // path".
        return String.join(" · ", parts);
    }
}
