// Stand-in for Minecraft's DataFixTypes (not available here): kinds of saved data; with no older versions, updating returns the data as it is.
package net.minecraft.util.datafix;

import net.minecraft.nbt.CompoundTag;

public enum DataFixTypes {
    PLAYER;

    public CompoundTag update(DataFixers.DataFixer fixer, CompoundTag tag, int fromVersion, int toVersion) {
        return tag;
    }
}
