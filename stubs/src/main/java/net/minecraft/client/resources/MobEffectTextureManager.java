// Stand-in for Minecraft's MobEffectTextureManager (not available here): the icon sprite of each mob effect.
package net.minecraft.client.resources;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

public class MobEffectTextureManager {
    private static final ResourceLocation ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/mob_effects.png");

    public TextureAtlasSprite get(Holder<MobEffect> effect) {
        ResourceLocation id = effect.unwrapKey().map(key -> key.location()).orElse(ResourceLocation.withDefaultNamespace("missingno"));
        return new TextureAtlasSprite(ATLAS, id);
    }
}
