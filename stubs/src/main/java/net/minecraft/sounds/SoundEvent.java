// Stand-in for Minecraft's SoundEvent (not available here): a sound id; the stand-in plays nothing.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation id) {
        return new SoundEvent(id);
    }

    public ResourceLocation getLocation() {
        return location;
    }
}
