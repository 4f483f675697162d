/*
 * Draws one notification popup on the HUD for whatever ClientNotificationManager reports as
 * current, driven by that manager's visibility fraction. render sizes the panel from the message
 * width, wraps the text to fit, and slides the panel in from past the right screen edge with a
 * cubic ease. It fades every layer by the same alpha. getNotificationIcon picks an icon per
 * notification type, applyAlpha scales a colour's own alpha by the fade, and easeOutCubic shapes
 * the slide. Nothing is kept between frames; all inputs come from the manager and client config.
 */
package net.dorrarex.soulleveling.client.hud;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.notification.ClientNotificationManager;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.network.notification.SoulNotificationType;

/**
 * Renderer for state/event notifications.
 * Popup sliding in from the right: icon, message text and a coloured accent strip.
 */
public final class SoulNotificationOverlay {
    /** Width range of the popup. */
    private static final int MIN_WIDTH = 175;
    private static final int MAX_WIDTH = 270;
    /** Minimum height; the icon is vertically centred with the text. */
    private static final int HEIGHT = 40;
    private static final int ICON_SIZE = 18;
    private static final int RIGHT_MARGIN = 14;
    private static final int TOP = 24;
    private static final int PADDING_LEFT = 10;
    private static final int PADDING_RIGHT = 12;
    /** Gap between the icon and the message text. */
    private static final int ICON_TEXT_GAP = 8;

    /** Dark panel surface and its edge colour. */
    private static final int BACKGROUND = 0xE814120F;
    private static final int BORDER = 0xB8786444;
    /** Parchment-coloured message text. */
    private static final int TEXT = 0xFFE7DFD0;

    private SoulNotificationOverlay() {
    }

    public static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Draws nothing when notifications are disabled in client config, when there is no local
        // player, or when the GUI is hidden.
        if (!SoulClientConfig.NOTIFICATIONS_ENABLED.get() || minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        ClientNotificationManager.Notification notification = ClientNotificationManager.getCurrent();
        if (notification == null) {
            return;
        }
        float visibility = ClientNotificationManager.getVisibility();
        // At near-zero visibility the panel is off screen and transparent, so drawing is skipped.
        if (visibility <= 0.001F) {
            return;
        }

        Component message = notification.type().createMessage(notification.value());

        int textWidth = minecraft.font.width(message);
        // Fixed parts add up to 10 + 18 + 8 + 12 = 48 px plus the text width. A 100 px text gives
        // 148, which is raised to 175. A 300 px text gives 348, which is cut to 270.
        int width = PADDING_LEFT + ICON_SIZE + ICON_TEXT_GAP + textWidth + PADDING_RIGHT;
        width = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, width));
        // The panel must also leave 28 px of the GUI width, but it never shrinks below 80 px.
        width = Math.min(width, Math.max(80, guiGraphics.guiWidth() - 28));
        // This is the text column left after padding and icon. It is kept at least 1 so font.split
        // always gets a positive width.
        int maxTextWidth = Math.max(1, width - PADDING_LEFT - ICON_SIZE - ICON_TEXT_GAP - PADDING_RIGHT);
        List<FormattedCharSequence> lines = minecraft.font.split(message, maxTextWidth);
        int lineHeight = minecraft.font.lineHeight + 1;
        // Each wrapped line takes the font line height plus 1, and 16 px is added for padding,
        // with a floor of 40. With a 10 px step, three lines give max(40, 46) = 46.
        int height = Math.max(HEIGHT, lines.size() * lineHeight + 16);

        int targetX = guiGraphics.guiWidth() - width - RIGHT_MARGIN;
        int hiddenX = guiGraphics.guiWidth() + 8;
        // Moves from 8 px past the right edge to targetX. At visibility 0.5 the ease gives 0.875,
        // so the panel has already covered 87.5% of the distance.
        int x = Math.round(hiddenX + (targetX - hiddenX) * easeOutCubic(visibility));
        // The configured top offset is clamped so the panel stays on screen vertically. If the
        // panel is taller than the screen, it sits at 0.
        int y = Math.max(0, Math.min(guiGraphics.guiHeight() - height, SoulClientConfig.NOTIFICATION_TOP.get()));
        int alphaInt = Math.round(visibility * 255.0F);

        // Drop shadow
        int shadowAlpha = Math.round(70.0F * visibility);
        // The shadow is offset 3 px and is pure black with alpha up to 70.
        guiGraphics.fill(x + 3, y + 3, x + width + 3, y + height + 3, shadowAlpha << 24);

        // Base & Borders
        guiGraphics.fill(x, y, x + width, y + height, applyAlpha(BACKGROUND, alphaInt));
        int fadedBorder = applyAlpha(BORDER, alphaInt);
        guiGraphics.fill(x, y, x + width, y + 1, fadedBorder);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, fadedBorder);
        // Accent strip on the left edge in the notification type's colour
        int accent = applyAlpha(0xFF000000 | notification.type().getAccentColor(), alphaInt);
        guiGraphics.fill(x, y, x + 2, y + height, accent);

        // Icon
        SoulGuiTextures.Texture icon = getNotificationIcon(notification.type());
        int iconX = x + PADDING_LEFT;
        int iconY = y + (height - ICON_SIZE) / 2;
        icon.drawIcon(guiGraphics, iconX, iconY, ICON_SIZE, visibility);

        // Message text
        int textX = iconX + ICON_SIZE + ICON_TEXT_GAP;
        int totalTextHeight = lines.size() * lineHeight;
        int textY = y + (height - totalTextHeight) / 2;
        // Minecraft's font treats colours whose alpha is below 4 as fully opaque. Drawing text
        // here would flash it solid, so only the panel and icon are drawn.
        if (alphaInt < 4) {
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            guiGraphics.drawString(minecraft.font, lines.get(i), textX, textY + i * lineHeight, applyAlpha(TEXT, alphaInt), false);
        }
    }

    private static SoulGuiTextures.Texture getNotificationIcon(SoulNotificationType type) {
        // A switch expression over an enum must cover every SoulNotificationType constant, so
        // adding a type requires a branch here.
        return switch (type) {
            case REST_STARTED, REST_COMPLETE -> SoulGuiTextures.REST;
            case IN_COMBAT, NOT_YOUR_SOULS, RAIN_CLOSING, OUTSIDE_CIRCLE, NIGHT_FALLS, FALLEN -> SoulGuiTextures.WARNING;
            case SOULS_RECOVERED, BOSS_DEFEATED, REVIVED, LOCATION_CLEARED, FLASK_BLESSED, FIELD_BOSS_DEFEATED -> SoulGuiTextures.RECOVERED;
            case SOULS_LOST, OLD_SOULS_LOST, LEVEL_LOST -> SoulGuiTextures.LOST;
            case EXPEDITION_STARTED, PREPARATION -> SoulGuiTextures.SOUL;
        };
    }

    private static int applyAlpha(int color, int alpha) {
        int safeAlpha = Math.max(0, Math.min(255, alpha));
        int originalAlpha = color >>> 24;
        // Multiplies the colour's own alpha by the fade and keeps its RGB. For BACKGROUND (alpha
        // 232) at fade 128: 232 * 128 / 255 = 116.
        return ((originalAlpha * safeAlpha / 255) & 0xFF) << 24 | (color & 0xFFFFFF);
    }

    private static float easeOutCubic(float value) {
        float t = Math.max(0.0F, Math.min(1.0F, value));
        float inverse = 1.0F - t;
        // Computes 1 - (1 - t)^3 on the clamped input. It rises quickly at first and flattens near
        // 1.
        return 1.0F - inverse * inverse * inverse;
    }
}
