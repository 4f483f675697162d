/*
 * Draws editor overlays into the world at the AFTER_PARTICLES stage, only while the player can use
 * game-master blocks and either holds the staff, has an editor screen open or has always-on
 * markers enabled. onRenderStage shifts the pose by minus the camera position so all inputs are
 * world coordinates, fills one lines buffer with region corners and box, the target box,
 * highlights, marker outlines and zone circles, and ends that batch before billboards. Markers
 * from MarkerScanCache are kept by distance and frustum, sorted nearest first and capped; that one
 * ordered list drives outlines and billboards, so only the nearest receive labels. Each glyph and
 * label is drawn twice, a faint see-through pass then a normal pass.
 */
package net.dorrarex.soulleveling.client.editor.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.editor.StaffTargeting;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.editor.screen.MarkerEditorScreen;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.editor.spec.RegionMath;
import net.dorrarex.soulleveling.layout.IntRange;

import org.joml.Matrix4f;

/**
 * World-space editor renderer: the region corners, box and chunk grid, the staff / marker-editor
 * target box, preview highlights, feature markers as outlines plus glyph billboards with labels,
 * and zone circles.
 *
 * Billboards are batched through the glyph atlas. Marker count is capped at {@code MAX_MARKERS}
 * within {@code MARKER_RENDER_DISTANCE}.
 */
public final class EditorWorldRenderer {

    /**
     * Applied after sorting nearest first, so the farthest markers are the ones dropped.
     */
    private static final int MAX_MARKERS = 256;
    /**
     * Only the first 32 entries of the sorted list, the nearest, get text.
     */
    private static final int MAX_LABELS = 32;
    /**
     * Within 8 blocks of the block centre a label shows the full raw string.
     */
    private static final double FULL_TEXT_DISTANCE = 8.0;
    /**
     * A glyph quad of 16 units becomes 0.4 blocks across at this scale.
     */
    private static final float TEXT_SCALE = 0.025f;
    /**
     * The chunk grid is skipped once the snapped region box is more than 512 blocks away, compared
     * in squared distance.
     */
    private static final int GRID_LIMIT = 512;

    private EditorWorldRenderer() {
    }

    public static boolean active() {
        Minecraft minecraft = Minecraft.getInstance();
        // The permission check comes first, so none of the other conditions can show markers to a
        // player without game-master access.
        if (minecraft.player == null || !minecraft.player.canUseGameMasterBlocks()) {
            return false;
        }
        return StaffTargeting.holdingStaff()
                || minecraft.screen instanceof EditorScreenBase
                || SoulClientConfig.SHOW_MARKERS_ALWAYS.get();
    }

    public static void onRenderStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.options.hideGui || minecraft.level == null || !active()) {
            return;
        }
        PoseStack poseStack = event.getPoseStack();
        Camera camera = event.getCamera();
        Vec3 cam = camera.getPosition();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Pulse swings between 0.1 and 1.0, one cycle about every 1.13 seconds (2π × 180 ms).
        float pulse = 0.55f + 0.45f * (float) Math.sin(System.currentTimeMillis() / 180.0);

        poseStack.pushPose();
        // Undoes the camera offset so later geometry can be given in absolute world coordinates.
        poseStack.translate(-cam.x, -cam.y, -cam.z);

        // Vertex-built geometry: draws at the camera-relative origin with world-space inputs.
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        // All line geometry shares this one buffer until the endBatch below.
        drawRegion(poseStack, lines, cam);
        drawTarget(poseStack, lines, pulse);
        drawHighlights(poseStack, lines, pulse);

        List<MarkerScanCache.MarkerView> markers = visibleMarkers(event, cam);
        for (MarkerScanCache.MarkerView marker : markers) {
            // Markers whose text did not parse are drawn in the error red 0xD56759 instead of
            // their type colour.
            int color = marker.parsed().isPresent()
                    ? MarkerStyle.color(marker.type()) : 0xD56759;
            // Thin outline per marker.
            box(poseStack, lines, new AABB(marker.pos()).inflate(0.002), color, 0.55F);
            if ("zone".equals(marker.type())) {
                drawZone(poseStack, lines, marker, color);
            }
        }
        // Flushes the outlines as one batch before the text-type buffers for billboards are
        // requested.
        buffers.endBatch(RenderType.lines());

        // Billboards; only the nearest MAX_LABELS markers get a text label.
        for (int index = 0; index < markers.size(); index++) {
            drawBillboard(poseStack, buffers, camera, minecraft.font,
                    markers.get(index), index < MAX_LABELS, cam);
        }
        // Flushes the glyph and label buffers requested by the billboards.
        buffers.endBatch();
        poseStack.popPose();
    }

    private static List<MarkerScanCache.MarkerView> visibleMarkers(RenderLevelStageEvent event, Vec3 cam) {
        double maxDistance = SoulClientConfig.MARKER_RENDER_DISTANCE.get();
        List<MarkerScanCache.MarkerView> result = new ArrayList<>();
        for (MarkerScanCache.MarkerView marker : MarkerScanCache.near()) {
            // Distance uses the block centre; the frustum box is grown by 1 block so a billboard
            // floating 1.45 above the block still counts when the block itself is off screen.
            if (marker.pos().getCenter().distanceTo(cam) <= maxDistance
                    && event.getFrustum().isVisible(new AABB(marker.pos()).inflate(1.0))) {
                result.add(marker);
            }
        }
        // Squared distance gives the same order as distance without a square root per comparison.
        result.sort(Comparator.comparingDouble(m -> m.pos().getCenter().distanceToSqr(cam)));
        // Returns a view of the first 256 entries rather than a copy.
        return result.size() > MAX_MARKERS ? result.subList(0, MAX_MARKERS) : result;
    }

    private static void drawBillboard(PoseStack poseStack, MultiBufferSource buffers, Camera camera, Font font,
            MarkerScanCache.MarkerView marker, boolean label, Vec3 cam) {
        BlockPos pos = marker.pos();
        int color = marker.parsed().isPresent()
                ? MarkerStyle.color(marker.type()) : 0xD56759;
        SoulGlyphs.Glyph glyph = marker.parsed().isPresent()
                ? MarkerStyle.glyph(marker.type()) : SoulGlyphs.Glyph.UNKNOWN;

        poseStack.pushPose();
        // Centres the billboard over the block, 1.45 blocks above its base.
        poseStack.translate(pos.getX() + 0.5, pos.getY() + 1.45, pos.getZ() + 0.5);
        // The camera rotation turns the quad and text to face the viewer.
        poseStack.mulPose(camera.rotation());
        // Negative Y turns the font's downward Y axis upward in world space.
        poseStack.scale(TEXT_SCALE, -TEXT_SCALE, TEXT_SCALE);
        Matrix4f matrix = poseStack.last().pose();

        SoulGlyphs.ensureUploaded();
        // Dim see-through pass so occluded markers stay visible, then the full-opacity pass.
        glyph(buffers.getBuffer(RenderType.textSeeThrough(SoulGlyphs.TEXTURE)), matrix, glyph, color, 80);
        glyph(buffers.getBuffer(RenderType.text(SoulGlyphs.TEXTURE)), matrix, glyph, color, 255);

        if (label) {
            // Full raw string when close or targeted; otherwise the summary, cut to 48 chars.
            boolean close = marker.pos().getCenter().distanceTo(cam) <= FULL_TEXT_DISTANCE
                    || marker.pos().equals(StaffTargeting.markerPos());
            String text = close ? marker.raw() : MarkerStyle.summary(marker.raw());
            // Far labels over 48 characters keep 47 and gain an ellipsis, 48 in total; close
            // labels are never cut.
            if (text.length() > 48 && !close) {
                text = text.substring(0, 47) + "…";
            }
            // Centres the label horizontally under the glyph, 12 units below its centre.
            float x = -font.width(text) / 2f;
            // Forces full alpha on the label colour, red for markers that failed to parse.
            int textColor = 0xFF000000 | (marker.parsed().isPresent() ? 0xE7DFD0 : 0xD56759);
            // The see-through copy uses alpha 0x40 with a 0x60 background so labels read faintly
            // through blocks.
            font.drawInBatch(text, x, 12, 0x40000000 | (textColor & 0xFFFFFF), false,
                    matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0x60000000, LightTexture.FULL_BRIGHT);
            font.drawInBatch(text, x, 12, textColor, false,
                    matrix, buffers, Font.DisplayMode.NORMAL, 0, LightTexture.FULL_BRIGHT);
        }
        poseStack.popPose();
    }

    private static void glyph(VertexConsumer consumer, Matrix4f matrix, SoulGlyphs.Glyph glyph, int rgb, int alpha) {
        // The atlas is 224 pixels wide with 14-pixel cells: a glyph at u = 28 spans 0.125 to
        // 0.1875.
        float u0 = glyph.u() / 224f, v0 = glyph.v() / (float) SoulGlyphs.HEIGHT;
        float u1 = (glyph.u() + 14) / 224f, v1 = (glyph.v() + 14) / (float) SoulGlyphs.HEIGHT;
        // The alpha argument is expected in 0 to 255 and goes into the top byte.
        int argb = (alpha << 24) | (rgb & 0xFFFFFF);
        // A 16-unit square centred on the pose origin.
        float half = 8;
        consumer.addVertex(matrix, -half, -half, 0).setColor(argb).setUv(u0, v0).setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, -half, half, 0).setColor(argb).setUv(u0, v1).setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, half, half, 0).setColor(argb).setUv(u1, v1).setLight(LightTexture.FULL_BRIGHT);
        consumer.addVertex(matrix, half, -half, 0).setColor(argb).setUv(u1, v0).setLight(LightTexture.FULL_BRIGHT);
    }

    private static void drawTarget(PoseStack poseStack, VertexConsumer lines, float pulse) {
        // An open marker editor's target outranks the staff target, which is used only when no
        // editor target exists and the staff is held.
        BlockPos pos = MarkerEditorScreen.openTarget().orElse(null);
        int color = 0xFFE09A;
        if (pos == null && StaffTargeting.holdingStaff()) {
            pos = StaffTargeting.markerPos();
            color = switch (StaffTargeting.mode()) {
                case EDIT -> 0xFFE09A;
                case NEW -> 0xE2BC70;
                case BLOCKED -> 0xD56759;
                default -> 0xAAA394;
            };
        }
        if (pos != null) {
            // Alpha pulses between 0.55 and 1.0.
            box(poseStack, lines, new AABB(pos).inflate(0.01), color, 0.5f + 0.5f * pulse);
        }
    }

    private static void drawRegion(PoseStack poseStack, VertexConsumer lines, Vec3 cam) {
        if (!ClientEditorState.cornersHere()) {
            return;   // corners set elsewhere are not drawn
        }
        BlockPos a = ClientEditorState.cornerA();
        BlockPos b = ClientEditorState.cornerB();
        if (a != null) {
            box(poseStack, lines, new AABB(a).inflate(0.03), 0x6FA8DC, 1f);
        }
        if (b != null) {
            box(poseStack, lines, new AABB(b).inflate(0.03), 0xB69CF0, 1f);
        }
        if (a == null || b == null) {
            return;
        }
        // Box through both selected corners; expandTowards adds one block on the max side so both
        // end blocks are inside, e.g. x corners 0 and 5 give 0 to 6.
        box(poseStack, lines, new AABB(Vec3.atLowerCornerOf(a), Vec3.atLowerCornerOf(b))
                .expandTowards(1, 1, 1).inflate(0.02), 0xFFE09A, 0.9f);
        // The region is assumed present whenever both corners are set; orElseThrow fails
        // otherwise.
        RegionMath region = ClientEditorState.region().orElseThrow();
        // Adding 1 to each max turns inclusive block bounds into box edges.
        AABB snapped = new AABB(region.minX(), region.minY(), region.minZ(),
                region.maxX() + 1, region.maxY() + 1, region.maxZ() + 1);
        box(poseStack, lines, snapped, 0xE2BC70, 0.55f);
        if (region.exceeds() || snapped.distanceToSqr(cam) > (double) GRID_LIMIT * GRID_LIMIT) {
            return;   // suppressed beyond the limit
        }
        // Chunk grid: a line every 16 blocks on the bottom and top faces.
        PoseStack.Pose pose = poseStack.last();
        // The grid sits 0.01 inside the bottom and top faces.
        for (double y : new double[] {snapped.minY + 0.01, snapped.maxY - 0.01}) {
            // Lines step 16 from the region's own min, not from world chunk edges: minX 3 and maxX
            // 40 give lines at 19 and 35.
            for (int x = region.minX() + 16; x <= region.maxX(); x += 16) {
                line(lines, pose, x, y, snapped.minZ, x, y, snapped.maxZ, 0xE2BC70, 0.22f);
            }
            for (int z = region.minZ() + 16; z <= region.maxZ(); z += 16) {
                line(lines, pose, snapped.minX, y, z, snapped.maxX, y, z, 0xE2BC70, 0.22f);
            }
        }
    }

    private static void drawHighlights(PoseStack poseStack, VertexConsumer lines, float pulse) {
        PoseStack.Pose pose = poseStack.last();
        for (ClientEditorState.Highlight highlight : ClientEditorState.highlights()) {
            BlockPos pos = highlight.pos();
            box(poseStack, lines, new AABB(pos).inflate(0.05), 0xFFE09A, pulse);
            // A vertical beam from the block top up 63 blocks marks each highlight from afar.
            line(lines, pose, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                    pos.getX() + 0.5, pos.getY() + 64, pos.getZ() + 0.5, 0xFFE09A, pulse);
        }
    }

    private static void drawZone(PoseStack poseStack, VertexConsumer lines, MarkerScanCache.MarkerView marker, int rgb) {
        // Uses the upper end of the radius range, defaulting to 24 when absent and never below 4.
        int radius = Math.max(4, marker.parsed().orElseThrow().range("radius", IntRange.exactly(24)).max());
        // Two segments per block of radius, clamped: radius 24 gives 48, radius 4 gives 32, radius
        // 120 gives 192.
        int segments = Mth.clamp(radius * 2, 32, 192);
        PoseStack.Pose pose = poseStack.last();
        double cx = marker.pos().getX() + 0.5;
        double cz = marker.pos().getZ() + 0.5;
        // Two rings, 0.1 and 2.1 above the marker block's base, outline a 2-block-high cylinder.
        for (double y : new double[] {marker.pos().getY() + 0.1, marker.pos().getY() + 2.1}) {
            for (int index = 0; index < segments; index++) {
                double a0 = 2 * Math.PI * index / segments;
                double a1 = 2 * Math.PI * (index + 1) / segments;
                line(lines, pose, cx + Math.cos(a0) * radius, y, cz + Math.sin(a0) * radius,
                        cx + Math.cos(a1) * radius, y, cz + Math.sin(a1) * radius, rgb, 0.7f);
            }
        }
    }

    private static void box(PoseStack poseStack, VertexConsumer lines, AABB box, int rgb, float alpha) {
        // Splits the packed RGB into 0 to 1 floats for renderLineBox.
        LevelRenderer.renderLineBox(poseStack, lines, box,
                ((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, alpha);
    }

    private static void line(VertexConsumer lines, PoseStack.Pose pose,
            double x0, double y0, double z0, double x1, double y1, double z1, int rgb, float alpha) {
        float dx = (float) (x1 - x0);
        float dy = (float) (y1 - y0);
        float dz = (float) (z1 - z0);
        float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length segments are skipped, which also avoids dividing by zero when normalising.
        if (length <= 0) {
            return;
        }
        // Converts the 0 to 1 alpha to a byte, e.g. 0.22 becomes 56.
        int argb = (Math.round(alpha * 255) << 24) | (rgb & 0xFFFFFF);
        // Both ends carry the unit direction as their normal, which the lines render type uses to
        // orient the line.
        lines.addVertex(pose, (float) x0, (float) y0, (float) z0).setColor(argb)
                .setNormal(pose, dx / length, dy / length, dz / length);
        lines.addVertex(pose, (float) x1, (float) y1, (float) z1).setColor(argb)
                .setNormal(pose, dx / length, dy / length, dz / length);
    }
}
