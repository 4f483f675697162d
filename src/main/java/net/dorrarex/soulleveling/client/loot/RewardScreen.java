/*
 * Shows the current reward offer as a row of equal-width cards and sends the player's pick to the
 * server. The constructor copies the offer once, and every layout, hit-test and draw step reads
 * that copy. Hit-testing in hovered uses the same cardX and cardWidth geometry that renderContent
 * draws with, so a click lands on the card under the cursor. Closing drops the stored offer only
 * while it is still the one shown. onOffer closes the screen when the offer empties, or swaps in a
 * fresh screen when the offer id changes.
 */
package net.dorrarex.soulleveling.client.loot;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.sound.ClientUiSoundService;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.loot.ModLoot;
import net.dorrarex.soulleveling.loot.RunGear;
import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.c2s.ChooseRewardPayload;
import net.dorrarex.soulleveling.network.s2c.RewardOfferPayload;
import net.dorrarex.soulleveling.perk.Blessing;

/** Shows the current reward offer as cards: pick one, or put it off for later. */
public final class RewardScreen extends EditorScreenBase {
    /**
     * MIN_WIDTH keeps the panel from shrinking for small offers; CARD_MIN is the card width that
     * panelWidth plans around once there are enough choices to exceed that minimum.
     */
    private static final int MIN_WIDTH = 380, CARD_MIN = 112, HEIGHT = 210;
    private static final int PAD = 14, GAP = 8, CARD_TOP = 50, CARD_HEIGHT = 122, LINE = 10;

    /**
     * Captured in the constructor; later offers never update it, which is why onOffer compares ids
     * and opens a new screen.
     */
    private final RewardOfferPayload offer;
    /**
     * Set on the first accepted click so a second click cannot send another choice for the same
     * offer.
     */
    private boolean picked;

    public RewardScreen() {
        super(Component.translatable("reward.soulleveling.screen"));
        this.offer = ClientRewards.offer();
    }

    /** No catalog request; this screen only shows the offer. */
    @Override
    protected boolean requestsCatalog() {
        return false;
    }

    @Override
    protected int panelWidth() {
        // An empty offer counts as one card, so the width never drops below the padding.
        int count = Math.max(1, this.offer.choices().size());
        // For example, 3 choices give 28 + 336 + 16 = 380, exactly MIN_WIDTH, while 4 choices give
        // 28 + 448 + 24 = 500.
        return Math.max(MIN_WIDTH, PAD * 2 + count * CARD_MIN + GAP * (count - 1));
    }

    @Override
    protected int panelHeight() {
        return HEIGHT;
    }

    @Override
    protected void build() {
        // The button's top sits 28 above the panel bottom; being 18 tall, it leaves 10 below and
        // lines up with the right padding.
        int y = this.panelY + HEIGHT - PAD * 2;
        this.addRenderableWidget(new SoulButton(this.panelX + this.panelWidth() - PAD - 80, y, 80, 18,
                Component.translatable("reward.soulleveling.later"), button -> this.onClose()));
    }

    /** Closes when the offer is gone, reopens when a different offer has arrived. */
    void onOffer() {
        RewardOfferPayload newer = ClientRewards.offer();
        if (newer.isEmpty()) {
            this.onClose();
        } else if (!newer.id().equals(this.offer.id()) && this.minecraft != null) {
            this.minecraft.setScreen(new RewardScreen());
        }
    }

    @Override
    public void onClose() {
        // The id check keeps closing from discarding a newer offer that arrived while this screen
        // was open.
        if (ClientRewards.offer().id().equals(this.offer.id())) {
            ClientRewards.dropOffer();
        }
        super.onClose();
    }

    /** A card for every choice, blessings and gear alike. */
    private List<ItemStack> choices() {
        return this.offer.choices();
    }

    private int cardWidth() {
        int count = Math.max(1, this.choices().size());
        // Any remainder after integer division is left as empty space on the right; with 2 choices
        // in a 380 panel, (380 - 28 - 8) / 2 = 172.
        return (this.panelWidth() - PAD * 2 - GAP * (count - 1)) / count;
    }

    private int cardX(int index) {
        return this.panelX + PAD + index * (this.cardWidth() + GAP);
    }

    private int hovered(double mouseX, double mouseY) {
        int top = this.panelY + CARD_TOP;
        for (int index = 0; index < this.choices().size(); index++) {
            int x = this.cardX(index);
            // Bounds are half-open, and the GAP between cards means a point in it matches no card.
            if (mouseX >= x && mouseX < x + this.cardWidth() && mouseY >= top && mouseY < top + CARD_HEIGHT) {
                return index;
            }
        }
        // -1 means no card is under the cursor.
        return -1;
    }

    @Override
    protected boolean contentClicked(double mouseX, double mouseY, int button) {
        int index = this.hovered(mouseX, mouseY);
        // Only the primary button counts, and nothing is sent for an empty offer or after a pick.
        if (button != 0 || index < 0 || this.offer.isEmpty() || this.picked) {
            return false;
        }
        this.picked = true;
        ClientUiSoundService.playOpen();
        // The server receives the offer id along with the index, so it can tell which offer the
        // pick belongs to.
        PacketDistributor.sendToServer(new ChooseRewardPayload(this.offer.id(), index));
        return true;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, float alpha) {
        int left = this.panelX + PAD;
        int right = this.panelX + this.panelWidth() - PAD;
        RunRarity mapRarity = this.offer.rarity();
        graphics.drawString(this.font, this.offer.title(), left, this.panelY + PAD - 2,
                AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
        Component subtitle = Component.translatable("reward.soulleveling.pick", Component.translatable(
                mapRarity.translationKey()).withColor(mapRarity.color()));
        graphics.drawString(this.font, subtitle, left, this.panelY + PAD + 10,
                AnimationUtil.withTextAlpha(0xAAA394, alpha), false);
        SoulPanelPainter.drawDivider(graphics, left, right, this.panelY + 38, alpha);
        List<ItemStack> choices = this.choices();
        int hovered = this.hovered(mouseX, mouseY);
        int cardY = this.panelY + CARD_TOP;
        int width = this.cardWidth();
        for (int index = 0; index < choices.size(); index++) {
            ItemStack choice = choices.get(index);
            Blessing blessing = choice.get(ModLoot.BLESSING.get());
            RunGear gear = RunGear.of(choice);
            // Cards that hold neither a blessing nor gear get a fixed fallback colour.
            int rarityColor = blessing != null ? blessing.rarity().color()
                    : gear != null ? gear.rarity().color() : 0x716040;
            int x = this.cardX(index);
            int centre = x + width / 2;
            SoulDraw.card(graphics, x, cardY, width, CARD_HEIGHT, rarityColor, index == hovered ? 1.0F : 0, alpha);
            graphics.pose().pushPose();
            // Items render 16 pixels wide; scaled by 2 they span 32, so shifting left by 16
            // centres the icon. It covers cardY + 10 to cardY + 42.
            graphics.pose().translate(centre - 16F, cardY + 10, 0);
            graphics.pose().scale(2.0F, 2.0F, 1.0F);
            graphics.renderItem(choice, 0, 0);
            graphics.pose().popPose();
            if (blessing != null) {
                graphics.pose().pushPose();
                // Raising z by 200 draws the perk icon over the item rendered just before it, at
                // the icon's lower right.
                graphics.pose().translate(0, 0, 200);
                PerkIcons.draw(graphics, blessing.perk(), centre + 8, cardY + 30, 12, alpha);
                graphics.pose().popPose();
            }
            // Names run long; wrap to two lines and centre.
            int textWidth = width - 8;
            int textY = this.wrapped(graphics, choice.getHoverName().getString(), centre, cardY + 48, textWidth, 2,
                    AnimationUtil.withTextAlpha(rarityColor, alpha));
            if (blessing != null) {
                textY = this.wrapped(graphics, Component.translatable("reward.soulleveling.blessing").getString(),
                        centre, textY + 2, textWidth, 1, AnimationUtil.withTextAlpha(0x706B62, alpha));
                this.wrapped(graphics, Component.translatable(blessing.perk().translationKey() + ".desc",
                        blessing.perk().format(blessing.value())).getString(), centre, textY + 2, textWidth, 3,
                        AnimationUtil.withTextAlpha(0xE2BC70, alpha));
            } else if (gear != null) {
                textY = this.wrapped(graphics, Component.translatable(gear.rarity().translationKey()).getString(),
                        centre, textY + 2, textWidth, 1, AnimationUtil.withTextAlpha(0x706B62, alpha));
                // Copied into a separate local because textY is reassigned and the lambda below
                // needs a value that never changes.
                int passiveY = textY + 2;
                gear.passive().ifPresent(passive -> this.wrapped(graphics,
                        Component.translatable(passive.translationKey()).getString(), centre, passiveY, textWidth, 2,
                        AnimationUtil.withTextAlpha(0xE2BC70, alpha)));
            }
            if (this.minecraft != null) {
                // The tooltip area is registered for every card on every frame, using the same
                // rectangle the card is drawn in.
                tooltipRegion(x, cardY, width, CARD_HEIGHT,
                        Screen.getTooltipFromItem(this.minecraft, choice));
            }
        }
        graphics.drawString(this.font, Component.translatable("reward.soulleveling.hint"), left,
                this.panelY + HEIGHT - 23,
                AnimationUtil.withTextAlpha(0x706B62, alpha), false);
    }

    /**
     * Draws name centred on centre over at most maxLines lines of width pixels each and returns
     * the y just below the last line drawn. If the text splits into no lines, y comes back
     * unchanged.
     */
    private int wrapped(GuiGraphics graphics, String name, int centre, int y, int width, int maxLines, int color) {
        List<FormattedCharSequence> lines = this.font.split(Component.literal(name), width);
        int shown = Math.min(maxLines, lines.size());
        for (int index = 0; index < shown; index++) {
            if (index == shown - 1 && lines.size() > shown) {
                StringBuilder rest = new StringBuilder();
                for (int more = index; more < lines.size(); more++) {
                    rest.append(more > index ? " " : "").append(plain(lines.get(more)).strip());
                }
                graphics.drawCenteredString(this.font, SoulDraw.ellipsize(this.font, rest.toString(), width),
                        centre, y, color);
            } else {
                graphics.drawCenteredString(this.font, lines.get(index), centre, y, color);
            }
            y += LINE;
        }
        return y;
    }

    /**
     * Rebuilds a split line as plain text, dropping its styles, so overflow lines can be joined as
     * strings.
     */
    private static String plain(FormattedCharSequence line) {
        StringBuilder text = new StringBuilder();
        line.accept((index, style, codePoint) -> {
            text.appendCodePoint(codePoint);
            return true;
        });
        return text.toString();
    }
}
