// Stand-in for Minecraft's EntityModelSet (not available here): the registered layer definitions, baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new HashMap<>();

    /** Adds the definitions (the host passes those of EntityRenderersEvent.RegisterLayerDefinitions). */
    public void register(Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions) { layers.putAll(definitions); }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = layers.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.get().bakeRoot();
    }
}
