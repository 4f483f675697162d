// Stand-in for Minecraft's StringTag (not available here): an immutable string NBT value (type 8), quoted and escaped in SNBT.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = java.util.Objects.requireNonNull(data, "Null string not allowed");
    }

    public static StringTag valueOf(String data) {
        return new StringTag(data);
    }

    /** Quotes with " unless the text holds a " and no ', then with '; backslashes and the quote are escaped. */
    public static String quoteAndEscape(String text) {
        // Minecraft picks the quote opposite the first quote in the text, which can differ.
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == quote) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append(quote).toString();
    }

    @Override public byte getId() { return TAG_STRING; }
    @Override public Tag copy() { return this; }
    @Override public String getAsString() { return data; }
    @Override public void write(DataOutput output) throws IOException { output.writeUTF(data); }
    @Override public String toString() { return quoteAndEscape(data); }
    @Override public boolean equals(Object other) { return other instanceof StringTag tag && tag.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
