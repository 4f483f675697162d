// Stand-in for Minecraft's TagParser (not available here): parses SNBT text (compounds, lists, typed arrays, quoted/unquoted strings, number suffixes).
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** A whole text holding one compound, e.g. {@code {Health:20.0f,Tags:["a","b"]}}. */
    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readStruct();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    /**
     * Errors here carry a plain LiteralMessage. Minecraft's TagParser builds them from
     * translatable components.
     */
    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(reader);
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = readKey();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw error("Expected key");
            }
            reader.skipWhitespace();
            reader.expect(':');
            tag.put(key, readValue());
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected key");
            }
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private String readKey() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected key");
        }
        return reader.readString();
    }

    public Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        char next = reader.peek();
        if (next == '{') {
            return readStruct();
        }
        if (next == '[') {
            return reader.canRead(3) && !StringReader.isQuotedStringStart(reader.peek(1)) && reader.peek(2) == ';'
                    ? readArray() : readList();
        }
        return readTypedValue();
    }

    private Tag readTypedValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        int start = reader.getCursor();
        if (StringReader.isQuotedStringStart(reader.peek())) {
            return StringTag.valueOf(reader.readQuotedString());
        }
        String text = reader.readUnquotedString();
        if (text.isEmpty()) {
            reader.setCursor(start);
            throw error("Expected value");
        }
        return type(text);
    }

    /** An unquoted token: a number when it looks like one and fits, true/false as bytes, else a string. */
    private static Tag type(String text) {
        String body = text.substring(0, text.length() - 1);
        try {
            if (FLOAT.matcher(text).matches()) return FloatTag.valueOf(Float.parseFloat(body));
            if (BYTE.matcher(text).matches()) return ByteTag.valueOf(Byte.parseByte(body));
            if (LONG.matcher(text).matches()) return LongTag.valueOf(Long.parseLong(body));
            if (SHORT.matcher(text).matches()) return ShortTag.valueOf(Short.parseShort(body));
            if (INT.matcher(text).matches()) return IntTag.valueOf(Integer.parseInt(text));
            if (DOUBLE.matcher(text).matches()) return DoubleTag.valueOf(Double.parseDouble(body));
            if (DOUBLE_PLAIN.matcher(text).matches()) return DoubleTag.valueOf(Double.parseDouble(text));
        } catch (NumberFormatException outOfRange) {
            return StringTag.valueOf(text);
        }
        if (text.equalsIgnoreCase("true")) return ByteTag.valueOf(true);
        if (text.equalsIgnoreCase("false")) return ByteTag.valueOf(false);
        return StringTag.valueOf(text);
    }

    private ListTag readList() throws CommandSyntaxException {
        reader.expect('[');
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        ListTag list = new ListTag();
        while (reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && value.getId() != list.getElementType()) {
                reader.setCursor(start);
                throw error("Can't insert " + typeName(value.getId()) + " into list of " + typeName(list.getElementType()));
            }
            list.add(value);
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected value");
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        return list;
    }

    /** {@code [B; 1b, 2b]}, {@code [I; 1, 2]}, {@code [L; 1L, 2L]}: each element must be of the array's number type. */
    private Tag readArray() throws CommandSyntaxException {
        reader.expect('[');
        int start = reader.getCursor();
        char kind = reader.read();
        reader.read();
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw error("Expected value");
        }
        byte element = switch (kind) {
            case 'B' -> Tag.TAG_BYTE;
            case 'I' -> Tag.TAG_INT;
            case 'L' -> Tag.TAG_LONG;
            default -> {
                reader.setCursor(start);
                throw error("Invalid array type '" + kind + "'");
            }
        };
        List<NumericTag> values = new ArrayList<>();
        while (reader.peek() != ']') {
            int at = reader.getCursor();
            Tag value = readValue();
            if (value.getId() != element) {
                reader.setCursor(at);
                throw error("Can't insert " + typeName(value.getId()) + " into " + typeName(element == Tag.TAG_BYTE ? Tag.TAG_BYTE_ARRAY
                        : element == Tag.TAG_INT ? Tag.TAG_INT_ARRAY : Tag.TAG_LONG_ARRAY));
            }
            values.add((NumericTag) value);
            if (!hasElementSeparator()) {
                break;
            }
            if (!reader.canRead()) {
                throw error("Expected value");
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        if (element == Tag.TAG_BYTE) {
            byte[] data = new byte[values.size()];
            for (int i = 0; i < data.length; i++) data[i] = values.get(i).getAsByte();
            return new ByteArrayTag(data);
        }
        return element == Tag.TAG_INT ? new IntArrayTag(values.stream().mapToInt(NumericTag::getAsInt).toArray())
                : new LongArrayTag(values.stream().mapToLong(NumericTag::getAsLong).toArray());
    }

    private boolean hasElementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private static String typeName(byte id) {
        return switch (id) {
            case Tag.TAG_BYTE -> "TAG_Byte";
            case Tag.TAG_SHORT -> "TAG_Short";
            case Tag.TAG_INT -> "TAG_Int";
            case Tag.TAG_LONG -> "TAG_Long";
            case Tag.TAG_FLOAT -> "TAG_Float";
            case Tag.TAG_DOUBLE -> "TAG_Double";
            case Tag.TAG_BYTE_ARRAY -> "TAG_Byte_Array";
            case Tag.TAG_STRING -> "TAG_String";
            case Tag.TAG_LIST -> "TAG_List";
            case Tag.TAG_COMPOUND -> "TAG_Compound";
            case Tag.TAG_INT_ARRAY -> "TAG_Int_Array";
            case Tag.TAG_LONG_ARRAY -> "TAG_Long_Array";
            default -> "TAG_End";
        };
    }
}
