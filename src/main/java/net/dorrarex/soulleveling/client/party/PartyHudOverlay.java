/*
 * Draws the party HUD layer: a bordered panel listing members at the configured HUD position, a
 * banner for the newest pending invite, and a pulsing countdown near the top centre of the screen.
 * Nothing is drawn without a player, with the GUI hidden, during an expedition, or while the party
 * screen is open. drawParty returns the panel's bottom edge, so the invite banner starts 4 px
 * below it instead of overlapping.
 */
package net.dorrarex.soulleveling.client.party;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.config.SoulClientConfig;
import net.dorrarex.soulleveling.network.s2c.PartyStatePayload;

/** 파티 HUD. 파티 정보, 보류 초대, 출발 카운트다운을 그린다. */
public final class PartyHudOverlay {
    /**
     * Colours are ARGB ints; HEAD is the face icon size in pixels.
     */
    private static final int BACKGROUND = 0xC814120F;
    private static final int BORDER = 0xC0786444;
    private static final int GOLD = 0xFFF0C66F;
    private static final int TEXT = 0xFFE7DFD0;
    private static final int MUTED = 0xFFAAA394;
    private static final int OK = 0xFF8FBF6A;
    private static final int HEAD = 8;

    private PartyHudOverlay() {
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui
                || ClientExpeditionData.isActive()
                || minecraft.screen instanceof PartyScreen) {
            return;
        }
        Font font = minecraft.font;
        Optional<PartyStatePayload.PartyView> party = ClientPartyData.party();
        int x = SoulClientConfig.HUD_X.get();
        int y = SoulClientConfig.HUD_Y.get();

        // The member panel is skipped once the party is in a run.
        if (party.isPresent() && !party.get().inRun()) {
            y = drawParty(graphics, minecraft, font, party.get(), x, y) + 4;
        }

        // 보류 초대는 파티 유무와 무관하게 눈에 띄게 뜬다.
        List<PartyStatePayload.InviteView> invites = ClientPartyData.invites();
        if (!invites.isEmpty()) {
            // Only the last invite in the list is shown, with the party key's name as a hint.
            Component line = Component.translatable("hud.soulleveling.party.invite",
                    invites.get(invites.size() - 1).leaderName(),
                    SoulKeys.PARTY.getTranslatedKeyMessage());
            int width = font.width(line) + 10;
            // A 14 px tall strip with a 2 px gold bar on its left edge.
            graphics.fill(x, y, x + width, y + 14, BACKGROUND);
            graphics.fill(x, y, x + 2, y + 14, GOLD);
            graphics.drawString(font, line, x + 6, y + 3, GOLD, false);
        }

        // 출발 카운트다운은 화면 상단 중앙에 크게 점멸한다.
        int seconds = ClientPartyData.countdownSeconds();
        if (seconds >= 0) {
            Component countdown = Component.translatable("hud.soulleveling.party.countdown", seconds);
            // Alpha swings between 0.5 and 1.0; sin over milliseconds divided by 120 repeats about
            // every 754 ms.
            float pulse = 0.75F + 0.25F * (float) Math.sin(System.currentTimeMillis() / 120.0);
            graphics.pose().pushPose();
            // After moving the origin to the horizontal centre and 30% down, scaling by 2 doubles
            // the text. Offsets of half the width and height then centre it on that point.
            graphics.pose().translate(graphics.guiWidth() / 2.0F, graphics.guiHeight() * 0.3F, 0.0F);
            graphics.pose().scale(2.0F, 2.0F, 1.0F);
            graphics.drawString(font, countdown, -font.width(countdown) / 2, -font.lineHeight / 2,
                    AnimationUtil.withTextAlpha(GOLD, pulse), true);
            graphics.pose().popPose();
        }
    }

    private static int drawParty(GuiGraphics graphics, Minecraft minecraft, Font font,
            PartyStatePayload.PartyView party, int x, int y) {
        Component title = Component.translatable("hud.soulleveling.party.title",
                party.members().size(), party.targetSize());
        int innerWidth = font.width(title);
        for (PartyStatePayload.Member member : party.members()) {
            // A row needs the 8 px face, a 4 px gap, the name, and 12 px for the ready mark; the
            // widest row or the title sets the width.
            innerWidth = Math.max(innerWidth, HEAD + 4 + font.width(member.name()) + 12);
        }
        int width = innerWidth + 12;
        // Example: with a line height of 9 and three members, 8 + 9 + 3 + 33 = 53 px, giving each
        // member an 11 px row.
        int height = 8 + font.lineHeight + 3 + party.members().size() * 11;

        graphics.fill(x, y, x + width, y + height, BACKGROUND);
        graphics.fill(x, y, x + width, y + 1, BORDER);
        graphics.fill(x, y + height - 1, x + width, y + height, BORDER);
        graphics.fill(x, y, x + 1, y + height, BORDER);
        graphics.fill(x + width - 1, y, x + width, y + height, BORDER);
        graphics.drawString(font, title, x + 6, y + 4, GOLD, false);

        // The first row starts just under the title, which is drawn at y + 4.
        int rowY = y + 5 + font.lineHeight + 2;
        for (PartyStatePayload.Member member : party.members()) {
            // With no connection or no tab-list entry for the member, the default skin for their
            // id is used.
            PlayerInfo info = minecraft.getConnection() == null ? null
                    : minecraft.getConnection().getPlayerInfo(member.id());
            PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(member.id());
            PlayerFaceRenderer.draw(graphics, skin, x + 6, rowY, HEAD);
            graphics.drawString(font, member.name(), x + 6 + HEAD + 4, rowY,
                    member.id().equals(party.leader()) ? GOLD : TEXT, false);
            // The ready mark is right-aligned 6 px in from the panel's right border.
            String mark = member.ready() ? "✔" : "…";
            graphics.drawString(font, mark, x + width - 6 - font.width(mark), rowY,
                    member.ready() ? OK : MUTED, false);
            rowY += 11;
        }
        // The panel's bottom edge, used by render to place the invite banner.
        return y + height;
    }
}
