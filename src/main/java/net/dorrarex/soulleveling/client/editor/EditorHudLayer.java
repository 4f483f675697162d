/*
 * Draws the staff HUD panel every frame. render decides whether the panel should show and eases a
 * persistent visibility value toward that answer. It then builds a list of Lines from
 * StaffTargeting and ClientEditorState, measures them, and draws them centred near the bottom of
 * the screen. targetLine picks the glyph, colour and text from the current StaffTargeting mode,
 * and regionLine describes the two corners and the snapped region.
 */
package net.dorrarex.soulleveling.client.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.layout.Marker;

/**
 * In-game overlay shown while an operator holds the staff with no screen open: a glyph-led
 * panel showing what the next click will do (edit the hovered marker, place a new one, blocked,
 * another structure, or the hub), the marked region when a corner exists, and a controls line.
 */
final class EditorHudLayer {
    /** Eased visibility; the panel slides up instead of popping. */
    private static float visible;

    private EditorHudLayer() {}

    static void render(GuiGraphics graphics, DeltaTracker timer) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean show = minecraft.screen == null
                && !minecraft.options.hideGui
                && StaffTargeting.holdingStaff()
                && minecraft.player != null
                && minecraft.player.canUseGameMasterBlocks();
        // Moves a quarter of the remaining distance per rendered frame. When showing from 0 it
        // goes 0.25, 0.4375, 0.578; when hiding from 1 it goes 0.75, 0.5625.
        visible += ((show ? 1F : 0F) - visible) * 0.25F;
        // Below 0.02 nothing is drawn, so the panel is skipped once almost faded; a null player
        // also returns here even while the fade is still running.
        if (visible < 0.02F || minecraft.player == null) {
            return;
        }
        float a = AnimationUtil.easeOutCubic(visible);

        // Panel width is measured from the widest line; glyph lines add 16px for the icon.
        List<Line> lines = new ArrayList<>();
        lines.add(targetLine());
        if (ClientEditorState.cornerA() != null || ClientEditorState.cornerB() != null) {
            lines.add(regionLine());
        }
        lines.add(new Line(null, 0x706B62, Component.translatable("hud.soulleveling.editor.controls")));

        int width = 0;
        for (Line line : lines) {
            width = Math.max(width, minecraft.font.width(line.text())
                    + (line.glyph() == null ? 0 : 16));
        }
        // Adds 8px of padding on each side.
        width += 16;
        // 11px per row plus 4px top and bottom; three lines give 41px.
        int height = lines.size() * 11 + 8;
        int x = (graphics.guiWidth() - width) / 2;
        // Sits 60px above the bottom edge and drops by up to 6px as it fades; at a = 0.5 it is 3px
        // lower.
        int y = graphics.guiHeight() - 60 - height - Math.round((1F - a) * 6F);

        graphics.fill(x, y, x + width, y + height,
                AnimationUtil.withAlpha(0x100E0B, 0.78F * a));
        SoulDraw.frame(graphics, x, y, width, height,
                AnimationUtil.withAlpha(0x716040, 0.85F * a));

        int row = y + 5;
        for (Line line : lines) {
            int textX = x + 8;
            if (line.glyph() != null) {
                // The glyph is drawn at 12px, one pixel left and two up of the text row, and the
                // text is then shifted 15px right.
                SoulGlyphs.draw(graphics, line.glyph(), textX - 1, row - 2, 12, line.color(), a);
                textX += 15;
            }
            graphics.drawString(minecraft.font, line.text(), textX, row,
                    AnimationUtil.withTextAlpha(line.color(), a), false);
            row += 11;
        }
    }

    private record Line(SoulGlyphs.Glyph glyph, int color, Component text) {}

    private static Line targetLine() {
        BlockPos pos = StaffTargeting.markerPos();
        return switch (StaffTargeting.mode()) {
            case EDIT -> {
                // An unparsable marker yields an empty type, which MarkerStyle receives as is; the
                // summary is cut to 220px.
                String type = Marker.parse(StaffTargeting.markerText())
                        .map(Marker::type).orElse("");
                yield new Line(MarkerStyle.glyph(type), MarkerStyle.color(type),
                        Component.translatable("hud.soulleveling.editor.target.edit",
                                SoulDraw.ellipsize(Minecraft.getInstance().font,
                                        MarkerStyle.summary(StaffTargeting.markerText()), 220)));
            }
            case NEW -> new Line(SoulGlyphs.Glyph.PLUS, 0xE2BC70,
                    Component.translatable("hud.soulleveling.editor.target.new",
                            pos.getX() + " " + pos.getY() + " " + pos.getZ()));
            case BLOCKED -> new Line(SoulGlyphs.Glyph.CROSS, 0xD56759,
                    Component.translatable("hud.soulleveling.editor.no_room"));
            case OTHER_STRUCTURE -> new Line(SoulGlyphs.Glyph.INFO, 0xAAA394,
                    Component.translatable("hud.soulleveling.editor.target.structure"));
            // Any mode not listed above falls here and shows the hub line.
            default -> new Line(SoulGlyphs.Glyph.MAPS, 0xFFE09A,
                    Component.translatable("hud.soulleveling.editor.target.hub"));
        };
    }

    private static Line regionLine() {
        BlockPos a = ClientEditorState.cornerA();
        BlockPos b = ClientEditorState.cornerB();
        // A missing corner is shown as a dash, so the partial form still names both slots.
        String first = a == null ? "—" : a.getX() + " " + a.getY() + " " + a.getZ();
        String second = b == null ? "—" : b.getX() + " " + b.getY() + " " + b.getZ();
        Component text = ClientEditorState.region().map(region -> Component.translatable(
                        "hud.soulleveling.editor.region", first, second,
                        StaffInput.size(region), Long.toString(region.cellCount())))
                .orElseGet(() -> Component.translatable(
                        "hud.soulleveling.editor.region.partial", first, second));
        // Red when the snapped region exceeds its limit, light when it does not, and grey while
        // only one corner exists.
        int color = ClientEditorState.region()
                .map(r -> r.exceeds() ? 0xD56759 : 0xE7DFD0).orElse(0xAAA394);
        return new Line(SoulGlyphs.Glyph.REGION, color, text);
    }
}
