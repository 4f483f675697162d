// Stand-in for Minecraft's DoubleTag (not available here): an immutable double NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override public int getAsInt() { return (int) Math.floor(data); }
    @Override public long getAsLong() { return (long) Math.floor(data); }

    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public Number getAsNumber() { return data; }
    @Override public void write(DataOutput output) throws IOException { output.writeDouble(data); }
    @Override public String toString() { return data + "d"; }
}
