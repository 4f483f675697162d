// Stand-in for Minecraft's NbtUtils (not available here): the data-version stamp and block states as {Name, Properties} compounds.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.SharedConstants;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private static final String DATA_VERSION = "DataVersion";

    private NbtUtils() {
    }

    /** Writes the game's current data version under "DataVersion". */
    public static CompoundTag addCurrentDataVersion(CompoundTag tag) {
        tag.putInt(DATA_VERSION, SharedConstants.getCurrentVersion().getDataVersion().getVersion());
        return tag;
    }

    public static int getDataVersion(CompoundTag tag, int defaultValue) {
        return tag.contains(DATA_VERSION, Tag.TAG_ANY_NUMERIC) ? tag.getInt(DATA_VERSION) : defaultValue;
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            state.getValues().forEach((property, value) -> properties.putString(property.getName(), valueName(property, value)));
            tag.put("Properties", properties);
        }
        return tag;
    }

    /** An unknown or missing block reads as air; unknown properties or values are skipped. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // In this stub, a name that does not parse as an id reads as air. Minecraft's NbtUtils
        // parses the name strictly and throws on an invalid id.
        ResourceLocation id = tag.contains("Name", Tag.TAG_STRING) ? ResourceLocation.tryParse(tag.getString("Name")) : null;
        Optional<? extends Holder<Block>> block = id == null ? Optional.empty() : blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (block.isEmpty()) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = block.get().value().defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String name : properties.getAllKeys()) {
            Property<?> property = block.get().value().getStateDefinition().getProperty(name);
            if (property != null) {
                state = withValue(state, property, properties.getString(name));
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName(property.getValueClass().cast(value));
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        Optional<T> parsed = property.getValue(value);
        return parsed.isPresent() ? state.setValue(property, parsed.get()) : state;
    }
}
