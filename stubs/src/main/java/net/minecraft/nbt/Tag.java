// Stand-in for Minecraft's NBT Tag (not available here): the tag type ids, binary write, copy and SNBT text.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any of the numeric types 1..6 in {@code contains(key, type)}. */
    int TAG_ANY_NUMERIC = 99;
    int MAX_DEPTH = 512;

    byte getId();

    /** A deep copy (immutable tags return themselves). */
    Tag copy();

    /** Writes the payload only (no type id, no name). */
    void write(DataOutput output) throws IOException;

    /** The plain value for strings, the SNBT text for everything else. */
    default String getAsString() {
        return toString();
    }
}
