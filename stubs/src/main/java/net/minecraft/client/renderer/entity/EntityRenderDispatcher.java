// Stand-in for Minecraft's EntityRenderDispatcher (not available here): builds the registered entity renderers and hands each entity to its own; the camera it faces.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public Camera camera;
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final ItemRenderer itemRenderer;
    private final BlockRenderDispatcher blockRenderDispatcher;
    private final EntityModelSet modelSet;
    private final Font font;
    private boolean renderShadow = true;

    public EntityRenderDispatcher(ItemRenderer itemRenderer, BlockRenderDispatcher blockRenderDispatcher, EntityModelSet modelSet, Font font, Camera camera) {
        this.itemRenderer = itemRenderer;
        this.blockRenderDispatcher = blockRenderDispatcher;
        this.modelSet = modelSet;
        this.font = font;
        this.camera = camera;
    }

    /** Creates a renderer from each provider (the host passes those of EntityRenderersEvent.RegisterRenderers, after the layer definitions). */
    public void registerRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, blockRenderDispatcher, modelSet, font);
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    public Map<EntityType<?>, EntityRenderer<?>> getRenderers() { return Map.copyOf(renderers); }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) { return (EntityRenderer<? super T>) renderers.get(entity.getType()); }

    /** Runs the entity's renderer, if one is registered (nothing is drawn). */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        // Looks up the renderer by entity type only, so players get no renderer chosen by skin
        // model, and no shadow, fire or render offset is applied, unlike Minecraft.
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.popPose();
    }

    public EntityModelSet getModelSet() { return modelSet; }
    public Quaternionf cameraOrientation() { return camera.rotation(); }
    /**
     * Stored but never read in this stub; Minecraft skips drawing shadows when it is off.
     */
    public void setRenderShadow(boolean renderShadow) { this.renderShadow = renderShadow; }
}
