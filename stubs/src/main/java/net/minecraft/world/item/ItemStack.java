// Stand-in for Minecraft's ItemStack (not available here): an item, a count and its data components, with its {id, count, components} codec.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            DataComponentPatch.CODEC.optionalFieldOf("components", DataComponentPatch.EMPTY).forGetter(ItemStack::getComponentsPatch)
    ).apply(instance, ItemStack::new));
    /** A present flag, then (if present) the stack as the CODEC's JSON text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                buf.writeBoolean(!stack.isEmpty());
                // Written through CODEC, unlike Minecraft's stream codec, which sends the count,
                // item and component patch directly, so the bytes differ from the game's format.
                if (!stack.isEmpty()) ByteBufCodecs.fromCodecWithRegistries(CODEC).encode(buf, stack);
            },
            buf -> buf.readBoolean() ? ByteBufCodecs.fromCodecWithRegistries(CODEC).decode(buf) : EMPTY);
    /** Like OPTIONAL_STREAM_CODEC, but an empty stack is an error. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new EncoderException("Empty ItemStack not allowed");
                OPTIONAL_STREAM_CODEC.encode(buf, stack);
            },
            buf -> {
                ItemStack stack = OPTIONAL_STREAM_CODEC.decode(buf);
                if (stack.isEmpty()) throw new DecoderException("Empty ItemStack not allowed");
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this(item, count, DataComponentPatch.EMPTY);
    }

    public ItemStack(Item item, int count, DataComponentPatch patch) {
        this.item = item;
        this.count = count;
        this.components = new LinkedHashMap<>(item.components().asMap());
        patch.changes().forEach((type, value) -> {
            if (value.isPresent()) components.put(type, value.get());
            else components.remove(type);
        });
    }

    public Item getItem() {
        return item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return item == other;
    }

    public boolean isDamageableItem() {
        return has(DataComponents.MAX_DAMAGE) && !has(DataComponents.UNBREAKABLE) && has(DataComponents.DAMAGE);
    }

    /**
     * Any MAX_STACK_SIZE component on the stack is ignored here, unlike Minecraft, which reads
     * that component.
     */
    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    // --- data components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> change) {
        return set(type, change.apply(getOrDefault(type, fallback)));
    }

    /** What differs from the item's defaults. */
    public DataComponentPatch getComponentsPatch() {
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        Map<DataComponentType<?>, Object> defaults = item.components().asMap();
        components.forEach((type, value) -> {
            if (!Objects.equals(defaults.get(type), value)) put(patch, type, value);
        });
        defaults.keySet().stream().filter(type -> !components.containsKey(type)).forEach(patch::remove);
        return patch.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void put(DataComponentPatch.Builder patch, DataComponentType<T> type, Object value) {
        patch.set(type, (T) value);
    }

    public Component getHoverName() {
        // A CUSTOM_NAME component is ignored here, unlike Minecraft, where it becomes the hover
        // name.
        return item.getName(this);
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : copyWithCount(count);
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        return new ItemStack(item, newCount, getComponentsPatch());
    }

    // --- saving ---

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        // The registries argument is ignored and plain NbtOps is used, unlike Minecraft, which
        // encodes with a registry-aware context.
        return CODEC.encode(this, NbtOps.INSTANCE, prefix).getOrThrow();
    }

    public Tag save(HolderLookup.Provider registries) {
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        // The registries argument is ignored here too, unlike Minecraft's registry-aware parsing.
        return tag.isEmpty() ? EMPTY : CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
