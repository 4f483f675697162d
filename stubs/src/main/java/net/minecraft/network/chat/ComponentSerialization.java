// Stand-in for Minecraft's ComponentSerialization (not available here): texts as a plain string or {text|translate, with, fallback}.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    private record Parts(Optional<String> text, Optional<String> translate, List<String> with, Optional<String> fallback) {
    }

    private static final Codec<Parts> PARTS = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("text").forGetter(Parts::text),
            Codec.STRING.optionalFieldOf("translate").forGetter(Parts::translate),
            Codec.STRING.listOf().optionalFieldOf("with", List.of()).forGetter(Parts::with),
            Codec.STRING.optionalFieldOf("fallback").forGetter(Parts::fallback)
    ).apply(instance, Parts::new));

    public static final Codec<Component> CODEC = Codec.either(Codec.STRING, PARTS).xmap(
            either -> either.map(Component::literal, ComponentSerialization::fromParts),
            ComponentSerialization::toEither);
    /** Carried as the CODEC's JSON text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> TRUSTED_STREAM_CODEC = STREAM_CODEC;

    private ComponentSerialization() {
    }

    private static Component fromParts(Parts parts) {
        if (parts.translate().isEmpty()) return Component.literal(parts.text().orElse(""));
        MutableComponent component = Component.translatable(parts.translate().get(), parts.with().toArray());
        return parts.fallback().map(component::fallback).orElse(component);
    }

    private static Either<String, Parts> toEither(Component component) {
        MutableComponent mutable = (MutableComponent) component;
        if (mutable.key() == null) return Either.left(component.getString());
        // Unlike Minecraft's codec, which also writes style, siblings and the fallback, this stub
        // writes a literal as its flattened string with siblings merged in, drops style and
        // fallback, and turns each argument into a plain string.
        return Either.right(new Parts(Optional.empty(), Optional.of(mutable.key()),
                Arrays.stream(mutable.args()).map(arg -> arg instanceof Component text ? text.getString() : String.valueOf(arg)).toList(),
                Optional.empty()));
    }
}
