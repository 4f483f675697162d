/*
 * Draws the merchant through the normal mob pipeline, then adds props in the merchant's own body
 * frame: a soul lantern lit at full brightness and up to three of its wares laid flat. The
 * constructor bakes the model from the MERCHANT layer and adds an eyes layer with a separate
 * texture. render calls super first, then pushes one pose rotated by the interpolated body yaw,
 * draws the lantern and then the wares inside it, and pops it. Each helper's own push and pop
 * stays nested inside that frame.
 */
package net.dorrarex.soulleveling.client.shop;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.dorrarex.soulleveling.client.render.ModModelLayers;
import net.dorrarex.soulleveling.entity.Merchant;

/**
 * The merchant model plus up to three of its wares laid out on the rug, glowing eyes, and a
 * full-bright soul lantern beside it.
 */
public final class MerchantRenderer extends MobRenderer<Merchant, MerchantModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "soulleveling", "textures/entity/merchant.png");
    /**
     * RenderType.eyes ignores world light, so this texture stays bright in the dark.
     */
    private static final RenderType EYES = RenderType.eyes(ResourceLocation.fromNamespaceAndPath(
            "soulleveling", "textures/entity/merchant_eyes.png"));

    /** Rug-space x, depth-z, yaw for up to three stock pieces: left, center, right. */
    private static final float[][] WARE_SPOTS = {
            {-0.32f, -0.9f, 20.0f}, {0.0f, -0.78f, -15.0f}, {0.31f, -0.95f, 40.0f}};

    private final ItemRenderer items;
    private final BlockRenderDispatcher blocks;

    public MerchantRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius in blocks.
        super(ctx, new MerchantModel(ctx.bakeLayer(ModModelLayers.MERCHANT)), 0.6f);
        this.items = ctx.getItemRenderer();
        this.blocks = ctx.getBlockRenderDispatcher();
        // Painted eyes that shine through darkness.
        addLayer(new EyesLayer<Merchant, MerchantModel>(this) {
            @Override
            public RenderType renderType() {
                return EYES;
            }
        });
    }

    @Override
    public ResourceLocation getTextureLocation(Merchant entity) {
        return TEXTURE;
    }

    @Override
    public void render(Merchant entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);

        // Everything below is drawn in body space so it turns with the merchant.
        poseStack.pushPose();
        // rotLerp blends last tick's body yaw with this tick's along the shorter arc, so the props
        // turn smoothly between ticks and don't wrap at ±180°.
        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot);
        // Uses the same 180 − yaw turn that the living-entity renderer gives the model, so the x/z
        // offsets below are relative to the way the body faces.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0f - bodyYaw));
        lantern(poseStack, buffer);
        wares(entity, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    /** A soul lantern beside the counter, drawn full-bright. */
    private void lantern(PoseStack poseStack, MultiBufferSource buffer) {
        poseStack.pushPose();
        // The three steps are applied in reverse: the block's 0..1 cube is shifted by −0.5, scaled
        // to 0.75, then moved to the spot. For example, x runs from −0.375 to +0.375 around 0.62,
        // so the lantern is centred on the spot with its base on the ground.
        poseStack.translate(0.62f, 0.0f, -0.35f);
        poseStack.scale(0.75f, 0.75f, 0.75f);
        poseStack.translate(-0.5f, 0.0f, -0.5f);
        // FULL_BRIGHT replaces the entity's packedLight, so the lantern looks lit even in
        // darkness.
        blocks.renderSingleBlock(Blocks.SOUL_LANTERN.defaultBlockState(), poseStack, buffer,
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }

    private void wares(Merchant entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        List<ItemStack> wares = entity.wares();
        // The bound caps the list at the three spots: extra wares are not drawn, and a shorter
        // list fills only the first spots. An empty stack is skipped but keeps its index, so later
        // wares stay in their own spots.
        for (int i = 0; i < Math.min(wares.size(), WARE_SPOTS.length); i++) {
            ItemStack stack = wares.get(i);
            if (stack.isEmpty()) continue;
            float[] spot = WARE_SPOTS[i];
            poseStack.pushPose();
            // The small lift keeps the items from sharing a plane with the rug.
            poseStack.translate(spot[0], 0.03f, spot[1]);
            poseStack.mulPose(Axis.YP.rotationDegrees(spot[2]));
            // Yaw is applied before the tilt, so each item first turns about the vertical axis and
            // then lies flat on its back.
            poseStack.mulPose(Axis.XP.rotationDegrees(-90.0f));
            poseStack.scale(0.42f, 0.42f, 0.42f);
            // The last argument is the random seed. Id plus index gives each slot its own stable
            // seed.
            items.renderStatic(stack, ItemDisplayContext.FIXED, packedLight,
                    OverlayTexture.NO_OVERLAY, poseStack, buffer, entity.level(), entity.getId() + i);
            poseStack.popPose();
        }
    }
}
