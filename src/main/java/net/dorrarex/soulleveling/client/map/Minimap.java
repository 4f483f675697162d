/*
 * Draws a round radar on the HUD each frame, centred on the expedition viewer, and does nothing
 * unless a map layout, a player and an active expedition in its dimension are all present and no
 * full map or debug screen is open. render places the disc by the configured corner and builds a
 * View that turns world offsets from the viewer into screen offsets, scaled by the configured
 * radius times the current zoom and optionally rotated by the viewer's heading. It then paints
 * back to front: backdrop discs, the terrain fan, shading outside the current rain circle, the
 * rings, points, party heads, the self chevron, the frame, the compass letters and a range label,
 * so each later layer covers the earlier ones. tick consumes zoom key presses and advances the
 * static zoom index that render reads.
 */
package net.dorrarex.soulleveling.client.map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.hud.RunHud;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.s2c.MapLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;

import org.joml.Matrix4f;

/**
 * Round radar pinned to a screen corner: terrain, rain circles, the party and the objective
 * points around the viewer, optionally rotated with the viewer's heading.
 */
public final class Minimap {

    /**
     * Gap between the screen edge and the shadow disc; the centre sits MARGIN + radius + 3 in
     * because the shadow reaches radius + 3.
     */
    private static final int MARGIN = 6;
    /**
     * Rim vertices in the terrain fan: 72 gives one every 5 degrees.
     */
    private static final int TERRAIN_SEGMENTS = 72;
    /**
     * Pixel size of fixed point icons and of party heads inside range; it also sets how far below
     * a head its name is drawn.
     */
    private static final int HEAD = 8;
    /**
     * Smaller head size for members pinned to the rim; the pin limit subtracts half of it so the
     * head stays inside the frame.
     */
    private static final int RIM_HEAD = 6;

    /**
     * Colours are ARGB ints for GuiGraphics.fill, with the high byte as alpha, so the shadow is
     * translucent.
     */
    private static final int SHADOW = 0x66000000;
    private static final int OUTLINE = 0xFF120E0A;
    private static final int FRAME = 0xFFB38A45;
    private static final int FRAME_LIGHT = 0xFFE2BC70;

    private static final int SEA = 0xFF1B2A38;
    /** Translucent shade over the map outside the current Rain circle. */
    private static final int OUTSIDE = 0x803A1E6E;
    /**
     * Solid ring for the live Rain boundary; NEXT is used both for the dashed target ring and for
     * the self chevron's fill.
     */
    private static final int RAIN = 0xFFC9A6FF;
    private static final int NEXT = 0xFFFFE09A;
    private static final int GOLD = 0xFFE2BC70;
    private static final int DANGER = 0xFFD56759;
    private static final int CLEARED = 0xFF6E6A62;
    /**
     * Package-private, and used here to colour flask points that are not yet cleared.
     */
    static final int ALTAR = 0xFFD0303C;
    private static final int ALLY = 0xFF6FA8DC;
    private static final int NORTH = 0xFFE0705F;
    private static final int COMPASS = 0xFFE7DFD0;

    /**
     * Maps between world offsets from the viewer and pixel offsets from the disc centre; with
     * angle 0 (cos 1, sin 0) screenX = dx / blocksPerPixel and screenY = dz / blocksPerPixel, so
     * +Z is drawn downward and north is up.
     */
    private record View(float centreX, float centreY, float radius, double originX, double originZ,
            double blocksPerPixel, double cos, double sin) {

        float screenX(double dx, double dz) {
            // A rotation by the heading angle followed by the scale; at angle 90 degrees (cos 0,
            // sin 1) an offset of 10 blocks east gives screenX 0 and screenY -10 / blocksPerPixel,
            // so east is drawn straight up.
            return (float) ((dx * cos + dz * sin) / blocksPerPixel);
        }

        float screenY(double dx, double dz) {
            return (float) ((dz * cos - dx * sin) / blocksPerPixel);
        }

        /** Offset on the minimap plane -> the world offset it shows (inverse of the two above). */
        double worldX(double sx, double sy) {
            // Transposed rotation times the scale; because the rotation is orthonormal,
            // worldX(screenX(dx, dz), screenY(dx, dz)) expands back to dx, and worldZ likewise to
            // dz.
            return (sx * cos - sy * sin) * blocksPerPixel;
        }

        double worldZ(double sx, double sy) {
            return (sx * sin + sy * cos) * blocksPerPixel;
        }
    }

    /** Zoom factors on the configured radius, cycled by the zoom key; not persisted. */
    private static final float[] ZOOMS = { 1.0F, 2.0F, 0.5F };
    /**
     * Index into ZOOMS, shared by tick and render; it starts at 0 (factor 1) and lasts only as
     * long as the class is loaded.
     */
    private static int zoom;

    private Minimap() {
    }

    /**
     * Drains every queued press, each moving the index modulo 3 through 1x, 2x, 0.5x and back; two
     * presses in one tick jump straight from 1x to 0.5x.
     */
    public static void tick() {
        while (SoulKeys.MINIMAP_ZOOM.consumeClick()) {
            zoom = (zoom + 1) % ZOOMS.length;
        }
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        MapLayoutPayload layout = ClientMapData.layout();
        // Without a layout there is no map to draw, so nothing is painted until the layout has
        // arrived.
        if (player == null || layout == null) {
            return;
        }
        // Further gates: hidden GUI, minimap turned off, no active expedition, the preparing
        // phase, another dimension, the full map screen open, or the debug overlay showing.
        if (minecraft.options.hideGui || !SoulClientConfig.MINIMAP_ENABLED.get() || !ClientExpeditionData.isActive()
                || ClientExpeditionData.isPreparing() || !ClientExpeditionData.isInExpeditionDimension(minecraft)
                || minecraft.screen instanceof ExpeditionMapScreen
                || minecraft.getDebugOverlay().showDebugScreen()) {
            return;
        }

        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        int size = SoulClientConfig.MINIMAP_SIZE.get();
        float centreX;
        float centreY;
        // Example: size 100 gives radius 50, and a top-left centre at 6 + 50 + 3 = 59, so the
        // shadow, of radius 53, starts exactly 6 px from the edge.
        float radius = size / 2.0F;
        switch (SoulClientConfig.MINIMAP_CORNER.get()) {
            case TOP_LEFT -> {
                centreX = MARGIN + radius + 3.0F;
                centreY = MARGIN + radius + 3.0F;
            }
            case BOTTOM_LEFT -> {
                centreX = MARGIN + radius + 3.0F;
                centreY = graphics.guiHeight() - MARGIN - radius - 3.0F;
            }
            case BOTTOM_RIGHT -> {
                centreX = graphics.guiWidth() - MARGIN - radius - 3.0F;
                centreY = graphics.guiHeight() - MARGIN - radius - 3.0F;
            }
            // Covers TOP_RIGHT and any other corner value.
            default -> {
                centreX = graphics.guiWidth() - MARGIN - radius - 3.0F;
                // Top right: make room for the effect icons unless the run HUD is shown.
                centreY = MARGIN + radius + 3.0F + (RunHud.isActive(minecraft) ? 0 : effectRows(player));
            }
        }

        // The map centres on ClientExpeditionData's viewer rather than on minecraft.player, and
        // drawParty skips this same entity's id.
        Entity viewer = ClientExpeditionData.viewer(minecraft);
        // Interpolating between last tick's and this tick's position keeps the map from stepping
        // once per tick at high frame rates.
        double playerX = Mth.lerp(partialTick, viewer.xo, viewer.getX());
        double playerZ = Mth.lerp(partialTick, viewer.zo, viewer.getZ());
        float yaw = viewer.getViewYRot(partialTick);
        boolean rotate = SoulClientConfig.MINIMAP_ROTATE.get();
        // When rotating, turn the map so the viewer's heading points up.
        double angle = rotate ? Math.toRadians(yaw + 180.0D) : 0.0D;
        // Example: a configured radius of 128 blocks at zoom 2 on a 50 px radius gives 256 / 50 =
        // 5.12 blocks per pixel, so the rim shows 256 blocks away; the 2x factor widens the view
        // rather than enlarging it.
        double blocksPerPixel = SoulClientConfig.MINIMAP_RADIUS.get() * ZOOMS[zoom] / radius;
        View view = new View(centreX, centreY, radius, playerX, playerZ, blocksPerPixel, Math.cos(angle),
                Math.sin(angle));

        // Shadow, outline and sea backdrop, then the terrain texture once one is available.
        disc(graphics, centreX, centreY, radius + 3.0F, SHADOW);
        disc(graphics, centreX, centreY, radius + 2.0F, OUTLINE);
        disc(graphics, centreX, centreY, radius, SEA);
        // Until the texture exists, the plain sea disc stands in for terrain.
        if (ClientMapData.hasTexture()) {
            drawTerrain(graphics, layout, view);
        }

        // Shade outside the current circle, then the rings on top.
        RainCircle current = ClientExpeditionData.circle();
        RainCircle target = ClientExpeditionData.targetCircle();
        shadeOutside(graphics, view, current);
        // The dashed ring appears only when the target differs from the current circle by more
        // than half a block in radius or centre; otherwise the two would sit on top of each other.
        if (Math.abs(target.radius() - current.radius()) > 0.5D || Math.hypot(target.x() - current.x(), target
                .z() - current.z()) > 0.5D) {
            // Shrinking: the dashed next boundary first, then the live barrier over it.
            ring(graphics, view, target, NEXT, true);
        }
        ring(graphics, view, current, RAIN, false);

        // Icons and heads come before the frame so that the frame covers anything overhanging the
        // rim; the compass follows so its letters sit on top.
        drawPoints(graphics, view);
        drawParty(graphics, minecraft, view, partialTick);
        drawSelf(graphics, view, rotate ? 0.0F : yaw + 180.0F);
        frame(graphics, centreX, centreY, radius);

        drawCompass(graphics, minecraft, view);

        // While zoomed, show the visible radius in blocks.
        if (ZOOMS[zoom] != 1.0F) {
            // Example: a configured radius of 128 at factor 0.5 shows 64.
            var range = Component.translatable("gui.soulleveling.minimap.range",
                    Math.round(SoulClientConfig.MINIMAP_RADIUS.get() * ZOOMS[zoom]));
            graphics.pose().pushPose();
            // The label sits 9 px above the bottom rim at three-quarter scale and is centred by
            // shifting it left half its width.
            graphics.pose().translate(centreX, centreY + radius - 9.0F, 0.0F);
            graphics.pose().scale(0.75F, 0.75F, 1.0F);
            graphics.drawString(minecraft.font, range, -minecraft.font.width(range) / 2, 0, COMPASS, true);
            graphics.pose().popPose();
        }
    }

    /**
     * Extra offset below the vanilla effect icons: one row when only beneficial effects show,
     * two when any other effect shows.
     */
    private static int effectRows(LocalPlayer player) {
        // Effects that hide their icon are skipped, so they add no offset.
        boolean good = false;
        boolean bad = false;
        for (var active : player.getActiveEffects()) {
            if (!active.showIcon()) {
                continue;
            }
            if (active.getEffect().value().isBeneficial()) {
                good = true;
            } else {
                bad = true;
            }
        }
        // Example: a single beneficial effect gives 26; adding any harmful or neutral effect gives
        // 52.
        return bad ? 52 : (good ? 26 : 0);
    }

    /**
     * The baked terrain: a triangle fan shaped like the disc, sampling the texture by world
     * position.
     */
    private static void drawTerrain(GuiGraphics graphics, MapLayoutPayload layout, View view) {
        // Flushing pending GuiGraphics batches first means the discs already queued are drawn
        // beneath the raw tesselator draw, not over it.
        graphics.flush();
        RenderSystem.setShaderTexture(0, ClientMapData.TEXTURE);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Culling is off so the fan shows whichever way its triangles wind on screen; it is
        // switched back on after the draw.
        RenderSystem.disableCull();
        Matrix4f matrix = graphics.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLE_FAN,
                DefaultVertexFormat.POSITION_TEX);
        // The centre vertex samples the texture at the viewer's own world position.
        buffer.addVertex(matrix, view.centreX(), view.centreY(), 0.0F).setUv(
                u(layout, view.originX()), v(layout, view.originZ()));
        // The loop runs to TERRAIN_SEGMENTS inclusive, so the last rim vertex repeats the first
        // and closes the fan: 72 segments make 73 rim vertices plus the centre.
        for (int index = 0; index <= TERRAIN_SEGMENTS; index++) {
            double angle = Math.PI * 2.0D * index / TERRAIN_SEGMENTS;
            // Rim point on screen; its world position picks the texture coordinate.
            double sx = Math.cos(angle) * view.radius();
            double sy = Math.sin(angle) * view.radius();
            // Each rim vertex's UV comes from the inverse view mapping, so the texture scales and
            // turns along with the rest of the map.
            buffer.addVertex(matrix, view.centreX() + (float) sx, view.centreY() + (float) sy, 0.0F).setUv(
                    u(layout, view.originX() + view.worldX(sx, sy)),
                    v(layout, view.originZ() + view.worldZ(sx, sy)));
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    private static float u(MapLayoutPayload layout, double worldX) {
        // Normalises world X into the layout's span; for example, originX -512 and sizeX 1024 map
        // world X 0 to u = 0.5.
        return (float) ((worldX - layout.originX()) / layout.sizeX());
    }

    private static float v(MapLayoutPayload layout, double worldZ) {
        return (float) ((worldZ - layout.originZ()) / layout.sizeZ());
    }

    /**
     * Everything outside the current Rain, in runs: per scanline, subtract the Rain's chord from
     * the disc's chord and fill the one or two remaining pieces.
     */
    private static void shadeOutside(GuiGraphics graphics, View view, RainCircle circle) {
        // The circle's centre and radius go through the same view mapping as everything else, so
        // the shading lines up with the ring drawn later.
        float circleX = view.centreX() + view.screenX(circle.x() - view.originX(), circle.z() - view.originZ());
        float circleY = view.centreY() + view.screenY(circle.x() - view.originX(), circle.z() - view.originZ());
        double circleRadius = circle.radius() / view.blocksPerPixel();
        int top = Mth.floor(view.centreY() - view.radius());
        int bottom = Mth.ceil(view.centreY() + view.radius());
        for (int y = top; y < bottom; y++) {
            // Each row is tested at its vertical middle, matching how disc() and frame() sample
            // their rows.
            double dy = y + 0.5D - view.centreY();
            double half = chord(view.radius(), dy);
            if (half <= 0.0D) {
                continue;
            }
            int left = Math.round((float) (view.centreX() - half));
            int right = Math.round((float) (view.centreX() + half));
            double inside = chord(circleRadius, (y + 0.5D) - circleY);
            // A row that misses the circle entirely is shaded across the whole disc span.
            if (inside <= 0.0D) {
                graphics.fill(left, y, right, y + 1, OUTSIDE);
                continue;
            }
            // Clamping to the disc span means that, for a circle wholly to the right, both ends
            // clamp to right and the first fill shades the whole row while the second is empty; a
            // circle covering the row empties both fills.
            int inLeft = Mth.clamp(Math.round((float) (circleX - inside)), left, right);
            int inRight = Mth.clamp(Math.round((float) (circleX + inside)), left, right);
            graphics.fill(left, y, inLeft, y + 1, OUTSIDE);
            graphics.fill(inRight, y, right, y + 1, OUTSIDE);
        }
    }

    /**
     * A circle ring clipped to the minimap disc. A pass of 4px dark squares under 2px coloured
     * ones keeps the line legible over land and water alike. Dashed for the target boundary.
     */
    private static void ring(GuiGraphics graphics, View view, RainCircle circle, int color, boolean dashed) {
        float circleX = view.centreX() + view.screenX(circle.x() - view.originX(), circle.z() - view.originZ());
        float circleY = view.centreY() + view.screenY(circle.x() - view.originX(), circle.z() - view.originZ());
        double circleRadius = circle.radius() / view.blocksPerPixel();
        // About 1.5 segments per pixel of circumference, between 48 and 4096.
        int segments = Mth.clamp(Mth.ceil(Math.PI * 2.0D * circleRadius * 1.5D), 48, 4096);
        // Dash length in segments: 472 / 64 = 7, so runs of 7 drawn segments alternate with 7
        // skipped ones; the floor is 3.
        int dash = Math.max(3, segments / 64);
        // Squared distance limit: dots centred more than radius − 1.5 px from the disc centre are
        // dropped, so none reach the frame.
        double limit = (view.radius() - 1.5D) * (view.radius() - 1.5D);
        // All dark 4 px squares are drawn before any coloured 2 px ones, so a neighbour's dark
        // square never covers a coloured dot.
        for (int pass = 0; pass < 2; pass++) {
            int size = pass == 0 ? 4 : 2;
            int fill = pass == 0 ? 0xD0000000 : color;
            for (int index = 0; index < segments; index++) {
                // Segments in odd-numbered groups of dash are skipped, which leaves the gaps.
                if (dashed && (index / dash) % 2 == 1) {
                    continue;
                }
                double angle = Math.PI * 2.0D * index / segments;
                double x = circleX + Math.cos(angle) * circleRadius;
                double y = circleY + Math.sin(angle) * circleRadius;
                double dx = x - view.centreX();
                double dy = y - view.centreY();
                if (dx * dx + dy * dy > limit) {
                    continue;
                }
                // Subtracting half the size centres the square on the rounded point.
                int px = Math.round((float) x) - size / 2;
                int py = Math.round((float) y) - size / 2;
                graphics.fill(px, py, px + size, py + size, fill);
            }
        }
    }

    private static void drawPoints(GuiGraphics graphics, View view) {
        // 4px inside the rim so the icons do not overhang the frame.
        float limit = view.radius() - 4.0F;
        for (MapStatePayload.Point point : ClientMapData.state().points()) {
            // Adding 0.5 centres the marker on its block.
            float sx = view.screenX(point.x() + 0.5D - view.originX(), point.z() + 0.5D - view.originZ());
            float sy = view.screenY(point.x() + 0.5D - view.originX(), point.z() + 0.5D - view.originZ());
            if (sx * sx + sy * sy > limit * limit) {
                continue;
            }
            int x = Math.round(view.centreX() + sx);
            int y = Math.round(view.centreY() + sy);
            // State 2 greys or fades a point, and state 1 turns the default glyph DANGER red.
            boolean cleared = point.state() == 2;
            // Kinds 0, 2, 3, 4 and 5 have fixed icons; every other kind, 1 included, draws the
            // glyph that MapIcons finds for the point's icon.
            switch (point.kind()) {
                // Shifting by 4 centres the 8 px icon on the point.
                case 0 -> SoulGuiTextures.REST.drawIcon(graphics, x - 4, y - 4, HEAD, 1.0F);
                case 2 -> SoulGuiTextures.WARNING.drawIcon(graphics, x - 4, y - 4, HEAD, cleared ? 0.35F : 1.0F);
                case 3 -> drawFlask(graphics, x, y, cleared ? CLEARED : ALTAR);
                case 4 -> MapIcons.draw(graphics, SoulGlyphs.Glyph.MERCHANT, x, y, HEAD,
                        MapIcons.MERCHANT, 1.0F);
                case 5 -> drawRift(graphics, x, y, cleared ? CLEARED : riftColor(point));
                default -> {
                    int color = cleared ? CLEARED : point.state() == 1 ? DANGER : GOLD;
                    SoulGlyphs.Glyph glyph = MapIcons.forIcon(point.icon());
                    if (glyph != null) {
                        // Only the RGB bits of the colour are passed on.
                        MapIcons.draw(graphics, glyph, x, y, MapIcons.size(point.size(), 7, 8, 10),
                                color & 0x00FFFFFF, 1.0F);
                    } else {
                        // No glyph for this icon: a plain outlined diamond.
                        diamond(graphics, x, y, 3, 0xFF000000);
                        diamond(graphics, x, y, 2, color);
                    }
                }
            }
        }
    }

    /**
     * Other party members as framed heads: fallen ones dimmed, downed ones pulsing red, and those
     * beyond the range pinned to the rim.
     */
    private static void drawParty(GuiGraphics graphics, Minecraft minecraft, View view, float partialTick) {
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }
        // The viewer's own entry is skipped here; drawSelf marks it instead.
        var self = ClientExpeditionData.viewer(minecraft).getUUID();
        // Pulse swings between 0 and 1 with a period of 2π / 0.3, about 21 ticks.
        float pulse = 0.5F + 0.5F * Mth.sin((minecraft.player.tickCount + partialTick) * 0.3F);
        boolean names = SoulClientConfig.MINIMAP_NAMES.get();
        for (MapStatePayload.Member member : ClientMapData.state().party()) {
            if (member.id().equals(self)) {
                continue;
            }
            // This is null when the member's entity is not loaded on this client.
            var seen = minecraft.level.getPlayerByUUID(member.id());
            // Prefer the loaded entity's smooth position; otherwise use the shared snapshot.
            double worldX = seen != null ? Mth.lerp(partialTick, seen.xo, seen.getX()) : member.x() + 0.5D;
            double worldZ = seen != null ? Mth.lerp(partialTick, seen.zo, seen.getZ()) : member.z() + 0.5D;
            float sx = view.screenX(worldX - view.originX(), worldZ - view.originZ());
            float sy = view.screenY(worldX - view.originX(), worldZ - view.originZ());
            float distance = Mth.sqrt(sx * sx + sy * sy);
            // Edge pin: the head's far side still inside the rim.
            float limit = view.radius() - RIM_HEAD / 2.0F - 2.0F;
            boolean pinned = distance > limit;
            if (pinned) {
                // Scales the offset down to length limit while keeping its direction; distance
                // exceeds limit here, so it is never zero.
                sx *= limit / distance;
                sy *= limit / distance;
            }
            int x = Math.round(view.centreX() + sx);
            int y = Math.round(view.centreY() + sy);
            // Downed members blend DANGER toward white by up to half: at pulse 1, t = 0.5 gives
            // the midpoint colour.
            int frame = member.fallen() ? CLEARED
                    : member.downed() ? blend(DANGER, 0xFFFFFFFF, pulse * 0.5F)
                            : ALLY;
            head(graphics, minecraft, member.id(), x, y, pinned ? RIM_HEAD : HEAD, frame, member.fallen());
            // Pinned heads get no name, which keeps labels off the rim.
            if (names && !pinned) {
                name(graphics, minecraft, member.name(), x, y + HEAD / 2 + 2,
                        member.fallen() ? CLEARED : member.downed() ? DANGER : 0xFFFFFFFF);
            }
        }
    }

    /** Self: a small outlined chevron at the centre, turned by {@code rotation}. */
    private static void drawSelf(GuiGraphics graphics, View view, float rotation) {
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(view.centreX(), view.centreY(), 0.0F);
        // When the map rotates, the heading is already up, so the chevron stays at 0; otherwise
        // yaw + 180 turns it toward the heading on a north-up map.
        pose.mulPose(Axis.ZP.rotationDegrees(rotation));
        // The black rows widen toward the bottom from the tip at y −4; the NEXT rows below use one
        // pixel less on each side, leaving a one-pixel border.
        for (int row = 0; row < 7; row++) {
            int half = row / 2 + 1;
            graphics.fill(-half - 1, row - 4, half + 1, row - 3, 0xFF000000);
        }
        for (int row = 1; row < 6; row++) {
            int half = row / 2;
            graphics.fill(-half, row - 4, half + 1, row - 3, NEXT);
        }
        pose.popPose();
    }

    /** Compass letters just inside the rim, north in its own colour. */
    private static void drawCompass(GuiGraphics graphics, Minecraft minecraft, View view) {
        String[] keys = { "north", "east", "south", "west" };
        // Unit vectors: north = -Z, east = +X, mapped through the heading rotation.
        double[][] directions = { { 0.0D, -1.0D }, { 1.0D, 0.0D }, { 0.0D, 1.0D }, { -1.0D, 0.0D } };
        float distance = view.radius() - 6.0F;
        for (int index = 0; index < keys.length; index++) {
            float sx = view.screenX(directions[index][0], directions[index][1]);
            float sy = view.screenY(directions[index][0], directions[index][1]);
            // The mapped vector has length 1 / blocksPerPixel; dividing by it places every letter
            // exactly distance px from the centre at any zoom.
            float length = Mth.sqrt(sx * sx + sy * sy);
            var letter = Component.translatable("gui.soulleveling.minimap." + keys[index]);
            float x = view.centreX() + sx / length * distance;
            float y = view.centreY() + sy / length * distance;
            var pose = graphics.pose();
            pose.pushPose();
            pose.translate(x, y, 0.0F);
            pose.scale(0.75F, 0.75F, 1.0F);
            graphics.drawString(minecraft.font, letter, -minecraft.font.width(letter) / 2,
                    -minecraft.font.lineHeight / 2, index == 0 ? NORTH : COMPASS, true);
            pose.popPose();
        }
    }

    /** Half width of a disc's chord at {@code offset} from centre (0 outside). */
    private static double chord(double radius, double offset) {
        // Example: radius 5 at offset 3 gives sqrt(25 − 9) = 4.
        double squared = radius * radius - offset * offset;
        return squared > 0.0D ? Math.sqrt(squared) : 0.0D;
    }

    /**
     * Fills a disc row by row, each row's span taken from the chord at the row's middle.
     */
    private static void disc(GuiGraphics graphics, float centreX, float centreY, float radius, int color) {
        int top = Mth.floor(centreY - radius);
        int bottom = Mth.ceil(centreY + radius);
        for (int y = top; y < bottom; y++) {
            double half = chord(radius, (y + 0.5D) - centreY);
            if (half <= 0.0D) {
                continue;
            }
            graphics.fill(Math.round((float) (centreX - half)), y, Math.round((float) (centreX + half)), y + 1, color);
        }
    }

    /** The 2px rim ring, lighter along the top. */
    private static void frame(GuiGraphics graphics, float centreX, float centreY, float radius) {
        float outer = radius + 2.0F;
        int top = Mth.floor(centreY - outer);
        int bottom = Mth.ceil(centreY + outer);
        for (int y = top; y < bottom; y++) {
            double dy = (y + 0.5D) - centreY;
            double outerHalf = chord(outer, dy);
            double innerHalf = chord(radius, dy);
            if (outerHalf <= 0.0D) {
                continue;
            }
            // Rows whose middle lies more than 30% of the radius above the centre use the light
            // colour; for radius 50, that means dy < −15.
            int color = dy < -radius * 0.3D ? FRAME_LIGHT : FRAME;
            int outerLeft = Math.round((float) (centreX - outerHalf));
            int outerRight = Math.round((float) (centreX + outerHalf));
            // At the top and bottom rows the inner disc has no width, so the whole outer span is
            // filled.
            if (innerHalf <= 0.0D) {
                graphics.fill(outerLeft, y, outerRight, y + 1, color);
            } else {
                graphics.fill(outerLeft, y, Math.round((float) (centreX - innerHalf)), y + 1, color);
                graphics.fill(Math.round((float) (centreX + innerHalf)), y, outerRight, y + 1, color);
            }
        }
    }

    private static void diamond(GuiGraphics graphics, int x, int y, int radius, int color) {
        // Row widths are 2 · half + 1; radius 2 gives rows of 1, 3, 5, 3 and 1 pixels.
        for (int dy = -radius; dy <= radius; dy++) {
            int half = radius - Math.abs(dy);
            graphics.fill(x - half, y + dy, x + half + 1, y + dy + 1, color);
        }
    }

    /** Rune rift: an outlined crystal in the given colour, white core dab. */
    static void drawRift(GuiGraphics graphics, int x, int y, int color) {
        // The outline pass uses half + 1 and runs one row further each way; at dy ±5 riftHalf
        // gives −1, so the tip outline is 1 px wide.
        for (int dy = -5; dy <= 5; dy++) {
            int half = riftHalf(dy) + 1;
            graphics.fill(x - half, y + dy, x + half + 1, y + dy + 1, OUTLINE);
        }
        for (int dy = -4; dy <= 4; dy++) {
            int half = riftHalf(dy);
            graphics.fill(x - half, y + dy, x + half + 1, y + dy + 1, color);
        }
        // White core: one pixel wide and five tall.
        graphics.fill(x, y - 2, x + 1, y + 3, 0xFFFFFFFF);
    }

    /** Crystal silhouette: half width per row, widest at the middle and tapering out. */
    private static int riftHalf(int dy) {
        int distance = Math.abs(dy);
        // Half widths of 2, 1 and 0 give rows 5, 3 and 1 px wide; −1 applies only past row 4,
        // where only the outline pass adds 1 to it.
        return distance <= 1 ? 2 : distance <= 3 ? 1 : distance == 4 ? 0 : -1;
    }

    /** Rune point: the crystal in its {@code icon}'s rarity colour (cleared => the caller overrides). */
    static int riftColor(MapStatePayload.Point point) {
        // An unknown rarity id falls back to EPIC, and the alpha is forced opaque.
        return 0xFF000000 | RunRarity.byId(point.icon()).orElse(RunRarity.EPIC).color();
    }

    /** Flask silhouette: outlined glass with a liquid body and neck. */
    static void drawFlask(GuiGraphics graphics, int x, int y, int color) {
        // Two overlapping outline rectangles form a body with clipped corners, topped by a neck;
        // each colour rectangle that follows is inset by one pixel, keeping a one-pixel outline.
        graphics.fill(x - 2, y - 5, x + 2, y - 1, OUTLINE);
        graphics.fill(x - 4, y - 2, x + 4, y + 4, OUTLINE);
        graphics.fill(x - 3, y - 3, x + 3, y + 5, OUTLINE);
        graphics.fill(x - 1, y - 4, x + 1, y - 1, color);
        graphics.fill(x - 3, y - 1, x + 3, y + 3, color);
        graphics.fill(x - 2, y - 2, x + 2, y + 4, color);
    }

    /** A teammate's face ringed in the frame colour; fallen marks are dimmed rather than replaced. */
    private static void head(GuiGraphics graphics, Minecraft minecraft, UUID id, int x, int y, int size,
            int frame, boolean dim) {
        var connection = minecraft.getConnection();
        var info = connection == null ? null : connection.getPlayerInfo(id);
        // No tab entry: the default skin for that id.
        PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(id);
        // Offsetting by half the size centres the face on the point.
        int left = x - size / 2;
        int top = y - size / 2;
        // A black border two pixels wide, then a one-pixel ring in the frame colour, then the face
        // drawn over both.
        graphics.fill(left - 2, top - 2, left + size + 2, top + size + 2, 0xFF000000);
        graphics.fill(left - 1, top - 1, left + size + 1, top + size + 1, frame);
        PlayerFaceRenderer.draw(graphics, skin, left, top, size);
        if (dim) {
            // The dimming overlay covers only the face, so the frame colour stays visible.
            graphics.fill(left, top, left + size, top + size, 0xA0101010);
        }
    }

    private static void name(GuiGraphics graphics, Minecraft minecraft, String name, int x, int y, int color) {
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(x, y, 0.0F);
        // The width is measured in unscaled font units and used after the 0.5 scale, so both the
        // backing box and the text stay centred on x.
        pose.scale(0.5F, 0.5F, 1.0F);
        int width = minecraft.font.width(name);
        // The backing box runs from one unit above the text to the font's line height, with 2
        // units of padding on each side.
        graphics.fill(-width / 2 - 2, -1, width / 2 + 2, minecraft.font.lineHeight, 0xA0000000);
        graphics.drawString(minecraft.font, name, -width / 2, 0, color, false);
        pose.popPose();
    }

    private static int blend(int from, int to, float t) {
        // Interpolates each channel separately and forces alpha opaque; blending DANGER's red of
        // 213 with white at 0.5 gives 234.
        int r = Math.round(Mth.lerp(t, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(Mth.lerp(t, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }
}
