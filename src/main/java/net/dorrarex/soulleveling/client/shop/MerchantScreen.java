/*
 * Trade panel sized to its offers: one row per offer, up to eight, each with item, name, stock
 * line, price and buy button, plus a leave button at the bottom. The screen's only state is the
 * latest MerchantOpenPayload. update swaps it in and rebuilds widgets only when some remaining
 * count changes, because each button's active state and style are fixed at build time.
 * renderContent reads shop every frame, so names and prices follow a new snapshot without a
 * rebuild. A buy button sends only the merchant's entity id and its row index.
 */
package net.dorrarex.soulleveling.client.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.ClientSoulData;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.loot.RunGear;
import net.dorrarex.soulleveling.network.c2s.MerchantBuyPayload;
import net.dorrarex.soulleveling.network.s2c.MerchantOpenPayload;

/**
 * Trade panel for a merchant. Shows the offers from a {@link MerchantOpenPayload}; each buy
 * button sends a {@link MerchantBuyPayload} for its slot.
 */
public final class MerchantScreen extends EditorScreenBase {
    private static final int WIDTH = 300;
    private static final int PAD = 14;
    private static final int ROW = 24;
    private static final int TOP = 44;
    private static final int MAX_ROWS = 8;

    private MerchantOpenPayload shop;
    /**
     * Key from the last build(). update compares against it to decide whether to rebuild.
     */
    private String shape = "";

    public MerchantScreen(MerchantOpenPayload shop) {
        super(shop.name());
        this.shop = shop;
    }

    /** Server pushed a fresh snapshot: take it, rebuilding rows only if shape changed. */
    void update(MerchantOpenPayload shop) {
        this.shop = shop;
        // For example, counts "3,1," becoming "3,0," trigger a rebuild so that row's button turns
        // inactive. A change in price alone does not rebuild.
        if (!shape.equals(shape())) {
            rebuildWidgets();
        }
    }

    /**
     * ShopClient uses this to tell whether an incoming snapshot is for the merchant already on
     * screen.
     */
    int merchant() {
        return shop.entity();
    }

    @Override
    protected boolean requestsCatalog() {
        return false;
    }

    @Override
    protected int panelWidth() {
        return WIDTH;
    }

    @Override
    protected int panelHeight() {
        // The lower bound of 1 keeps a row for the empty-stock message. Height is 44 + rows·24 +
        // 36: three offers give 152, and an empty shop gives 104. The 36-pixel footer holds the
        // leave button.
        int rows = Math.max(1, Math.min(MAX_ROWS, shop.offers().size()));
        return TOP + rows * ROW + 36;
    }

    /** Rebuild key: the remaining count of each offer, so any stock change re-creates the buttons. */
    private String shape() {
        StringBuilder key = new StringBuilder();
        // Every offer counts, even those past the eighth row. The key keeps a trailing comma, as
        // in "3,0,".
        shop.offers().forEach(offer -> key.append(offer.left()).append(','));
        return key.toString();
    }

    @Override
    protected void build() {
        // Stored here so that a later update can find out whether these buttons no longer match
        // the offers.
        shape = shape();
        List<MerchantOpenPayload.Offer> offers = shop.offers();
        for (int i = 0; i < Math.min(MAX_ROWS, offers.size()); i++) {
            MerchantOpenPayload.Offer offer = offers.get(i);
            final int slot = i;
            // x = panelX + 230 aligns the 56-wide button to the right padding. The +3 centres the
            // 18-high button in the 22-high row box.
            SoulButton buy = addRenderableWidget(new SoulButton(panelX + WIDTH - PAD - 56,
                    rowY(i) + 3, 56, 18, Component.translatable("gui.soulleveling.merchant.buy"),
                    button -> PacketDistributor.sendToServer(
                            new MerchantBuyPayload(shop.entity(), slot))));
            // A sold-out row keeps a disabled plain button. Only rows still in stock get the
            // primary style.
            buy.active = offer.left() > 0;
            if (offer.left() > 0) buy.variant(SoulButton.Variant.PRIMARY);
        }
        // Placed from panelHeight(), so the button moves down as rows are added.
        addRenderableWidget(new SoulButton(panelX + WIDTH - PAD - 70, panelY + panelHeight() - 26,
                70, 18, Component.translatable("gui.soulleveling.merchant.leave"), button -> onClose()));
    }

    private int rowY(int i) {
        // Row 0 starts at panelY + 44, just below the divider at +38.
        return panelY + TOP + i * ROW;
    }

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY,
                                 float deltaTick, float enter) {
        int left = panelX + PAD;
        int right = panelX + WIDTH - PAD;
        graphics.drawString(font, title, left, panelY + 12, AnimationUtil.withTextAlpha(0xFFE09A, enter), false);
        graphics.drawString(font, Component.translatable("gui.soulleveling.merchant.tagline"),
                left, panelY + 24, AnimationUtil.withTextAlpha(0xAAA394, enter), false);

        // Current purse, with the shared soul glyph.
        String purse = Long.toString(ClientSoulData.getSouls());
        // Right-aligns the purse. The soul icon sits 12 pixels to its left.
        int purseX = right - font.width(purse);
        graphics.drawString(font, purse, purseX, panelY + 14, AnimationUtil.withTextAlpha(0xE7DFD0, enter), false);
        SoulGuiTextures.SOUL.drawIcon(graphics, purseX - 12, panelY + 12, 10, enter);

        SoulPanelPainter.drawDivider(graphics, left, right, panelY + 38, enter);

        List<MerchantOpenPayload.Offer> offers = shop.offers();
        // Uses row 0's spot, which panelHeight keeps even when there are no offers.
        if (offers.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.soulleveling.merchant.empty"),
                    left, rowY(0) + 8, AnimationUtil.withTextAlpha(0x706B62, enter), false);
        }
        for (int i = 0; i < Math.min(MAX_ROWS, offers.size()); i++) {
            MerchantOpenPayload.Offer offer = offers.get(i);
            ItemStack stack = offer.stack();
            int y = rowY(i);
            // Compares against the client's cached soul count. This only picks the price colour
            // and does not gate the buy button.
            boolean affordable = ClientSoulData.getSouls() >= offer.price();
            RunGear gear = RunGear.of(stack);

            // Width is 300 − 28 − 62 = 210, which leaves a 62-pixel column for the buy button. A
            // height of 22 leaves a 2-pixel gap between rows.
            SoulDraw.inset(graphics, left, y, WIDTH - PAD * 2 - 62, ROW - 2, enter);
            graphics.renderItem(stack, left + 3, y + 3);
            graphics.renderItemDecorations(font, stack, left + 3, y + 3);

            // Grey when sold out. Otherwise the rarity colour when RunGear.of finds gear data, and
            // plain text colour when it returns null.
            int nameColor = offer.left() <= 0 ? 0x706B62 : (gear != null ? gear.rarity().color() : 0xE7DFD0);
            graphics.drawString(font, SoulDraw.ellipsize(font, stack.getHoverName().getString(), 130),
                    left + 24, y + 3, AnimationUtil.withTextAlpha(nameColor, enter), false);

            Component stock = offer.left() <= 0
                    ? Component.translatable("gui.soulleveling.merchant.sold_out")
                    : Component.translatable("gui.soulleveling.merchant.left", offer.left());
            graphics.drawString(font, stock, left + 24, y + 13,
                    AnimationUtil.withTextAlpha(0x706B62, enter), false);

            // Price with soul glyph, gold when the purse covers it, red otherwise.
            String price = Long.toString(offer.price());
            // Right-aligns the price 68 pixels in from the right padding, clear of the button
            // column. The icon sits 11 pixels before the text.
            int priceX = right - 62 - 6 - font.width(price);
            graphics.drawString(font, price, priceX, y + 8,
                    AnimationUtil.withTextAlpha(affordable ? 0xE2BC70 : 0xD56759, enter), false);
            SoulGuiTextures.SOUL.drawIcon(graphics, priceX - 11, y + 6, 9, enter);

            // Screen.minecraft is null until the screen is initialised.
            if (minecraft != null) {
                // Copied into an ArrayList so the price line can be appended.
                List<Component> tooltip = new ArrayList<>(Screen.getTooltipFromItem(minecraft, stack));
                tooltip.add(Component.translatable("gui.soulleveling.merchant.price", offer.price()));
                // Uses the same rectangle as the inset, so hovering anywhere on the row card shows
                // the tooltip.
                tooltipRegion(left, y, WIDTH - PAD * 2 - 62, ROW - 2, tooltip);
            }
        }
    }
}
