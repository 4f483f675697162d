/*
 * Draws a SpiritHawk as two passes of one posed model. The first is a full-bright translucent
 * emissive body tinted pale blue. The second is a slightly larger shell using the vanilla creeper
 * armor texture with a scrolling energy swirl. Opacity is the hawk's own alpha times a
 * camera-distance fade, and drawing is skipped when that product is at most 0.01. All transforms
 * go on a pushed pose stack that is popped before the base render call.
 */
package net.dorrarex.soulleveling.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.entity.SpiritHawk;

/** Spectral, faintly blue-tinted hawk with a swirling aura. Fades out near the camera. */
public final class SpiritHawkRenderer extends EntityRenderer<SpiritHawk> {

    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "soulleveling", "textures/entity/spirit_hawk.png");
    private static final ResourceLocation AURA = ResourceLocation.withDefaultNamespace(
            "textures/entity/creeper/creeper_armor.png");

    /**
     * BODY_ALPHA and AURA_STRENGTH are fractions of the final alpha for each pass; AURA_SCALE
     * enlarges the shell around the body.
     */
    private static final float BODY_ALPHA = 0.88F;
    private static final float AURA_STRENGTH = 0.45F;
    private static final float AURA_SCALE = 1.04F;

    /**
     * The hawk is fully transparent within 1 block of its centre and fully opaque beyond 2.5
     * blocks.
     */
    private static final double NEAR_FADE_START = 1.0;
    private static final double NEAR_FADE_LENGTH = 1.5;

    private final SpiritHawkModel model;

    public SpiritHawkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new SpiritHawkModel(context.bakeLayer(ModModelLayers.SPIRIT_HAWK));
        // A zero radius means no ground shadow is drawn.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(SpiritHawk hawk, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight) {
        float alpha = hawk.alpha(partialTick) * nearFade(hawk, partialTick);
        if (alpha <= 0.01F) {
            return;
        }

        float yaw = Mth.rotLerp(partialTick, hawk.yRotO, hawk.getYRot());
        float pitch = Mth.lerp(partialTick, hawk.xRotO, hawk.getXRot());
        float roll = hawk.roll(partialTick);

        poseStack.pushPose();
        // The model is lifted 0.5 blocks, turned by 180 minus yaw, then pitched and rolled. The
        // negative X and Y scale flips model space, where Y points down, into world space at 2.5
        // times size.
        poseStack.translate(0.0, 0.5, 0.0);
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(-pitch));
        poseStack.mulPose(Axis.ZP.rotationDegrees(-roll));
        poseStack.scale(-2.5F, -2.5F, 2.5F);

        // Both passes reuse this single pose, so it must run before the first draw.
        model.pose(hawk, partialTick);

        // Example: at alpha 1 the tint alpha is round(255 × 0.88) = 224.
        int tint = FastColor.ARGB32.color(Math.round(255 * BODY_ALPHA * alpha), 205, 235, 255);
        model.renderToBuffer(poseStack, buffers.getBuffer(RenderType.entityTranslucentEmissive(TEXTURE, false)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, tint);

        // Both scroll offsets are taken modulo 1, so they stay in 0 to 1 as tickCount grows.
        float scroll = (hawk.tickCount + partialTick) * 0.006F;
        // The shell's colour channels, not its alpha, carry the fade. At alpha 1, auraAlpha is
        // 115, which gives red 49, green 90 and blue 115 in integer division.
        int auraAlpha = Math.round(255 * AURA_STRENGTH * alpha);
        // This scale is applied on top of the body pass's transform and is undone only by popPose.
        poseStack.scale(AURA_SCALE, AURA_SCALE, AURA_SCALE);
        model.renderToBuffer(poseStack,
                buffers.getBuffer(RenderType.energySwirl(AURA, scroll % 1.0F, (scroll * 0.7F) % 1.0F)),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                FastColor.ARGB32.color(255, auraAlpha * 110 / 255, auraAlpha * 200 / 255, auraAlpha));

        poseStack.popPose();
        super.render(hawk, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Fades the hawk out as the camera gets close to it, so it dissolves as the viewer
     * approaches instead of clipping through them.
     */
    private static float nearFade(SpiritHawk hawk, float partialTick) {
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        Vec3 centre = hawk.getPosition(partialTick).add(0.0, 0.5, 0.0);
        double distance = camera.distanceTo(centre);
        // Example: a distance of 1.75 gives (1.75 - 1.0) / 1.5 = 0.5, which halves the alpha.
        return (float) Mth.clamp((distance - NEAR_FADE_START) / NEAR_FADE_LENGTH, 0.0, 1.0);
    }

    @Override
    public ResourceLocation getTextureLocation(SpiritHawk hawk) {
        return TEXTURE;
    }
}
