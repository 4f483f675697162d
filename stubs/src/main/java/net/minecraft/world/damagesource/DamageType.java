// Stand-in for Minecraft's DamageType (not available here): a kind of damage with its death-message id, as damage_type JSON holds it.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Only message_id is read here; the game's codec also requires scaling and exhaustion.
 */
public record DamageType(String msgId) {
    public static final Codec<DamageType> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId)
    ).apply(instance, DamageType::new));
}
