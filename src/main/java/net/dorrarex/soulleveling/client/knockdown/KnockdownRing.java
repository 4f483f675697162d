package net.dorrarex.soulleveling.client.knockdown;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.FastColor;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

import org.joml.Matrix4f;

/**
 * 3D ring drawn above downed players: a revive gauge going from red to gold,
 * plus a thin inner ring showing the bleed-out time left.
 */
public final class KnockdownRing {
    private static final int SEGMENTS = 48;
    private static final float INNER = 0.36f;
    private static final float OUTER = 0.5f;

    private static final int TRACK = 0x99301010;        // dark track behind the gauge
    private static final int EMPTY_FILL = 0xFFC8402E;   // red at little progress
    private static final int FULL_FILL = 0xFFF0C66F;    // gold when fully revived
    private static final int TIME = 0xB0E7DFD0;         // translucent parchment time ring

    private KnockdownRing() {
    }

    public static void onRenderPlayer(RenderPlayerEvent.Post event) {
        Player player = event.getEntity();
        ClientKnockdowns.State state = ClientKnockdowns.get(player.getId());
        if (state == null) {
            return;
        }
        float progress = state.progress(event.getPartialTick());
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Ring floats 0.8 blocks above the player's bounding box.
        poseStack.translate(0, player.getBbHeight() + 0.8, 0);
        // Face the camera.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(0.55f, 0.55f, 0.55f);
        Matrix4f matrix = poseStack.last().pose();
        // Full track, then the revive gauge over it, shifting from red to gold.
        VertexConsumer buffer = event.getMultiBufferSource().getBuffer(RenderType.textBackgroundSeeThrough());
        arc(buffer, matrix, INNER, OUTER, 0f, 1f, TRACK);
        // Near-zero progress draws no gauge and avoids a sliver.
        if (progress > 0.001f) {
            arc(buffer, matrix, INNER, OUTER, 0f, progress, lerpColor(EMPTY_FILL, FULL_FILL, progress));
        }
        // Inner ring for the bleed-out time left; hidden when there is no limit.
        if (state.secondsLeft() >= 0) {
            // Inner ring at radius 0.27-0.31 sits inside the gauge.
            arc(buffer, matrix, 0.27f, 0.31f, 0f, state.timeLeft(), TIME);
        }
        poseStack.popPose();
    }

    /** Clockwise from the top (12 o'clock). */
    private static void arc(VertexConsumer buffer, Matrix4f matrix, float inner, float outer, float from, float to, int color) {
        // Segments are 1/48 turn; the first and last are clipped to from and to, so partial fills
        // end exactly.
        int first = Mth.floor(from * SEGMENTS);
        int last = Mth.ceil(to * SEGMENTS);
        int a = FastColor.ARGB32.alpha(color);
        int r = FastColor.ARGB32.red(color);
        int g = FastColor.ARGB32.green(color);
        int b = FastColor.ARGB32.blue(color);
        for (int segment = first; segment < last; segment++) {
            float t0 = Math.max(from, segment / (float) SEGMENTS);
            float t1 = Math.min(to, (segment + 1) / (float) SEGMENTS);
            // Angle starts at π/2 (top) and decreases, giving clockwise fill.
            double angle0 = Math.PI / 2 - t0 * Math.PI * 2;
            double angle1 = Math.PI / 2 - t1 * Math.PI * 2;
            float cos0 = (float) Math.cos(angle0);
            float sin0 = (float) Math.sin(angle0);
            float cos1 = (float) Math.cos(angle1);
            float sin1 = (float) Math.sin(angle1);
            vertex(buffer, matrix, cos0 * inner, sin0 * inner, r, g, b, a);  // front-facing quad
            vertex(buffer, matrix, cos0 * outer, sin0 * outer, r, g, b, a);
            vertex(buffer, matrix, cos1 * outer, sin1 * outer, r, g, b, a);
            vertex(buffer, matrix, cos1 * inner, sin1 * inner, r, g, b, a);
            // Back-facing copy so the quad shows regardless of face culling.
            vertex(buffer, matrix, cos1 * inner, sin1 * inner, r, g, b, a); // same quad, reverse winding for the back
            vertex(buffer, matrix, cos1 * outer, sin1 * outer, r, g, b, a);
            vertex(buffer, matrix, cos0 * outer, sin0 * outer, r, g, b, a);
            vertex(buffer, matrix, cos0 * inner, sin0 * inner, r, g, b, a);
        }
    }

    private static void vertex(VertexConsumer buffer, Matrix4f matrix, float x, float y, int r, int g, int b, int a) {
        // Full brightness so the ring stays readable in the dark.
        buffer.addVertex(matrix, x, y, 0).setColor(r, g, b, a).setLight(LightTexture.FULL_BRIGHT);
    }

    private static int lerpColor(int from, int to, float t) {
        // Clamped so progress above 1 cannot overshoot gold.
        return FastColor.ARGB32.lerp(Mth.clamp(t, 0f, 1f), from, to);
    }
}
