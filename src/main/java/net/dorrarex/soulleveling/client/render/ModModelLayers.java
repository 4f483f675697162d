/*
 * Model layer keys in the soulleveling namespace, each with layer name main; SpiritHawkRenderer
 * bakes its model from SPIRIT_HAWK, so a layer definition must be registered under that same key.
 */
package net.dorrarex.soulleveling.client.render;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

/** Mod-registered model layer locations. */
public final class ModModelLayers {

    public static final ModelLayerLocation SPIRIT_HAWK = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "spirit_hawk"), "main");
    public static final ModelLayerLocation MERCHANT = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("soulleveling", "merchant"), "main");

    private ModModelLayers() {
    }
}
