/*
 * Declares the single common option, item unbreakability, and exposes it through unbreakableItems.
 */
package net.dorrarex.soulleveling.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SoulCommonConfig {

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue UNBREAKABLE_ITEMS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("items");
        UNBREAKABLE_ITEMS = builder.comment(
                        "Nothing with durability wears out or breaks, from any mod, everywhere on the server. "
                                + "Must be the same on the server and every client. Needs a game restart.")
                .define("unbreakableItems", true);
        builder.pop();

        SPEC = builder.build();
    }

    private SoulCommonConfig() {
    }

    public static boolean unbreakableItems() {
        // Before SPEC is loaded the answer is true, the same as the default, so early callers also
        // see items as unbreakable.
        return !SPEC.isLoaded() || UNBREAKABLE_ITEMS.get();
    }
}
