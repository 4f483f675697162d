// Stand-in for Minecraft's Component (not available here): chat text as literal or translated parts with siblings and a style.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** The text with every translation resolved, styles dropped. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent plainCopy();

    default MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(null, key, args).fallback(fallback);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
