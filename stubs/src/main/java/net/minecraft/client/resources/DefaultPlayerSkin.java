// Stand-in for Minecraft's DefaultPlayerSkin (not available here): picks one of the built-in skins from a UUID.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        int index = Math.floorMod(id.hashCode(), NAMES.length * 2);
        PlayerSkin.Model model = index < NAMES.length ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE;
        String name = NAMES[index % NAMES.length];
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + model.name().toLowerCase() + "/" + name + ".png"), null, null, null, model, true);
    }
}
