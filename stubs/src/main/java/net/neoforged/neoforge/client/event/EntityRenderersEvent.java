// Stand-in for NeoForge's EntityRenderersEvent (not available here): the mod-bus steps that register model layer definitions and entity renderer providers; both are kept for the host.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    protected EntityRenderersEvent() {
    }

    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        private final Map<ModelLayerLocation, Supplier<LayerDefinition>> definitions = new LinkedHashMap<>();

        public RegisterLayerDefinitions() {
        }

        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) { definitions.put(layer, supplier); }

        /** Hand to Minecraft.getEntityModels().register(...). */
        public Map<ModelLayerLocation, Supplier<LayerDefinition>> getLayerDefinitions() { return Map.copyOf(definitions); }
    }

    /**
     * NeoForge's RegisterRenderers also takes block entity renderers. This stub records only
     * entity renderer providers.
     */
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();

        public RegisterRenderers() {
        }

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) { renderers.put(type, provider); }

        /** Hand to Minecraft.getEntityRenderDispatcher().registerRenderers(...). */
        public Map<EntityType<?>, EntityRendererProvider<?>> getRenderers() { return Map.copyOf(renderers); }
    }
}
