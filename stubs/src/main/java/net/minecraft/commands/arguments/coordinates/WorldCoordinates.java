// Stand-in for Minecraft's WorldCoordinates (not available here): three coordinates, each absolute or '~'-relative to the source position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(Axis x, Axis y, Axis z) implements Coordinates {
    private static final SimpleCommandExceptionType ERROR_NOT_COMPLETE =
            new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected a block position"));
    private static final SimpleCommandExceptionType ERROR_LOCAL =
            new SimpleCommandExceptionType(new LiteralMessage("Local coordinates (^) are not supported here"));

    /** One coordinate: a value, added to the source's coordinate when relative. */
    public record Axis(boolean relative, double value) {
        double get(double origin) {
            return relative ? origin + value : value;
        }
    }

    /** Block coordinates: whole numbers, or '~' with an optional (decimal) offset. */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Axis x = readInt(reader);
        Axis y = next(reader, start);
        Axis z = next(reader, start);
        return new WorldCoordinates(x, y, z);
    }

    private static Axis next(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
        return readInt(reader);
    }

    private static Axis readInt(StringReader reader) throws CommandSyntaxException {
        // Rejects '^' on any axis, whereas in Minecraft the position argument reads a leading '^'
        // as local coordinates and a later one gives a mixed world and local error.
        if (reader.canRead() && reader.peek() == '^') throw ERROR_LOCAL.createWithContext(reader);
        if (reader.canRead() && reader.peek() == '~') {
            reader.skip();
            boolean offset = reader.canRead() && reader.peek() != ' ';
            return new Axis(true, offset ? reader.readDouble() : 0.0);
        }
        if (!reader.canRead() || reader.peek() == ' ') throw ERROR_EXPECTED_INT.createWithContext(reader);
        return new Axis(false, reader.readInt());
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(x.get(origin.x), y.get(origin.y), z.get(origin.z));
    }
}
