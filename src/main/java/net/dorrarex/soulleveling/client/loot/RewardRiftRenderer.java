/*
 * Renders each reward rift as two camera-facing textured quads that glow at full brightness. They
 * grow along an easing curve over the first 20 ticks and pulse on a slow sine. A rift waiting on
 * the local player, as reported by ClientRewards, draws at full strength, and once fully open it
 * also gets a beacon beam in its rarity colour. Other rifts draw at 0.3 strength. quad emits both
 * faces of each quad through vertex.
 */
package net.dorrarex.soulleveling.client.loot;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BeaconRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.entity.RewardRift;

/**
 * Draws a reward rift as a glowing tear facing the camera that opens over its first ticks and then
 * breathes. Rifts waiting for this player glow at full strength and carry a beacon beam; others are dim.
 */
public final class RewardRiftRenderer extends EntityRenderer<RewardRift> {
    private static final ResourceLocation TEAR =
            ResourceLocation.fromNamespaceAndPath("soulleveling", "textures/entity/reward_rift.png");
    private static final float OPEN_TICKS = 20.0F;

    public RewardRiftRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(RewardRift entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        boolean owner = ClientRewards.waitsIn(entity.getUUID());
        int rarityColor = entity.rarity().color();
        float age = entity.tickCount + partialTick;
        float open = Mth.clamp(age / OPEN_TICKS, 0.0F, 1.0F);
        // Ease-out of the form 1 - (1 - t)². At tick 10, t = 0.5 gives 0.75, and from tick 20 on
        // it stays at 1.
        open = 1.0F - (1.0F - open) * (1.0F - open);
        // Pulses between 0.7 and 1.0 with a period of 2π / 0.12, about 52 ticks.
        float breathing = 0.85F + 0.15F * Mth.sin(age * 0.12F);
        float life = owner ? 1.0F : 0.3F;

        if (owner && open >= 1.0F) {
            // A beacon beam marks a fully opened rift that still waits for this player.
            poseStack.pushPose();
            // The beacon beam is drawn around the centre of a block cell, so shifting by half a
            // block puts it on the rift. It rises 96 blocks, with a 0.06 core and a 0.12 glow
            // radius.
            poseStack.translate(-0.5, 0.0, -0.5);
            BeaconRenderer.renderBeaconBeam(poseStack, bufferSource, BeaconRenderer.BEAM_LOCATION,
                    partialTick, 1.0F, entity.level().getGameTime(), 0, 96, 0xFF000000 | rarityColor, 0.06F, 0.12F);
            poseStack.popPose();
        }

        poseStack.pushPose();
        // Lifting by 1.3 puts the bottom of the fully open tear, which has a half height of 1.3,
        // at the entity's feet. The outer aura, with a half height of 1.6, reaches 0.3 below.
        poseStack.translate(0.0, 1.3, 0.0);
        // Turns only about the vertical axis, so the quads face the camera's yaw but stay upright.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - this.entityRenderDispatcher.camera.getYRot()));

        // The eyes render type blends additively and ignores light. For that reason quad fades by
        // darkening the RGB rather than lowering the vertex alpha.
        VertexConsumer vertices = bufferSource.getBuffer(RenderType.eyes(TEAR));
        // Shears the aura by up to ±0.06 with a period of 2π / 0.05, about 126 ticks.
        float sway = 0.06F * Mth.sin(age * 0.05F);

        // A larger, fainter, mirrored outer aura that sways.
        quad(poseStack, vertices, 0.85F * open, 1.6F * open, -0.02F, rarityColor, 0.35F * life * breathing,
                true, sway);
        // The tear itself at full strength.
        quad(poseStack, vertices, 0.55F * open, 1.3F * open, 0.0F, rarityColor, life * breathing, false, 0.0F);

        poseStack.popPose();
        // The base renderer still runs, for example to draw a name tag.
        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** A double-sided quad; mirrored flips the texture horizontally, sway shears the top against the bottom. */
    private static void quad(PoseStack poseStack, VertexConsumer vertices, float halfWidth, float halfHeight,
                             float offset, int rarityColor, float alpha, boolean mirrored, float sway) {
        // Scales each channel by alpha. Rarity colour 0xF0C66F at alpha 0.5 gives red 240 → 120.
        int red = Math.round((rarityColor >> 16 & 0xFF) * alpha);
        int green = Math.round((rarityColor >> 8 & 0xFF) * alpha);
        int blue = Math.round((rarityColor & 0xFF) * alpha);
        float leftU = mirrored ? 1.0F : 0.0F;
        float rightU = mirrored ? 0.0F : 1.0F;
        PoseStack.Pose pose = poseStack.last();
        // The bottom edge shifts by -sway and the top edge by +sway, which shears the quad. The
        // first four vertices form the front face, and the next four list the same corners in
        // reverse order so the back face is drawn too.
        vertex(vertices, pose, -halfWidth - sway, -halfHeight, offset, red, green, blue, leftU, 1.0F);
        vertex(vertices, pose, halfWidth - sway, -halfHeight, offset, red, green, blue, rightU, 1.0F);
        vertex(vertices, pose, halfWidth + sway, halfHeight, offset, red, green, blue, rightU, 0.0F);
        vertex(vertices, pose, -halfWidth + sway, halfHeight, offset, red, green, blue, leftU, 0.0F);
        vertex(vertices, pose, -halfWidth + sway, halfHeight, offset, red, green, blue, leftU, 0.0F);
        vertex(vertices, pose, halfWidth + sway, halfHeight, offset, red, green, blue, rightU, 0.0F);
        vertex(vertices, pose, halfWidth - sway, -halfHeight, offset, red, green, blue, rightU, 1.0F);
        vertex(vertices, pose, -halfWidth - sway, -halfHeight, offset, red, green, blue, leftU, 1.0F);
    }

    private static void vertex(VertexConsumer vertices, PoseStack.Pose pose, float x, float y, float z,
                               int red, int green, int blue, float u, float v) {
        // Alpha stays at 255 because fading is carried in the RGB. Full brightness and no overlay
        // keep world lighting and the damage tint from changing the glow.
        vertices.addVertex(pose, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    @Override
    public ResourceLocation getTextureLocation(RewardRift entity) {
        return TEAR;
    }
}
