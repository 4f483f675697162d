/*
 * Connects the loot loop to the client. install points the networking handlers at ClientRewards
 * and ClientPerks. It also registers listeners for a HUD hint layer, the rift renderer, the
 * blessing item tint, the gear tooltip and the inventory background. The hint and the rift
 * renderer read ClientRewards, and the inventory panel reads ClientPerks entries. install adds
 * mod-bus registration listeners, so it must be called while the mod bus is still accepting
 * listeners. reset clears both state holders.
 */
package net.dorrarex.soulleveling.client.loot;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.dorrarex.soulleveling.client.hud.HudDraw;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.entity.RewardRift;
import net.dorrarex.soulleveling.item.ModItems;
import net.dorrarex.soulleveling.loot.ModLoot;
import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.ModNetworking;
import net.dorrarex.soulleveling.perk.Blessing;

/** Client wiring for the loot loop: payload sinks, the reminder HUD, the rift renderer, the tooltip. */
public final class LootClient {
    private static final ResourceLocation HINT_LAYER =
            ResourceLocation.fromNamespaceAndPath("soulleveling", "reward_hint");
    /**
     * Plain RGB with no alpha; withTextAlpha supplies the alpha.
     */
    private static final int REMINDER = 0xF0C66F;

    private LootClient() {
    }

    public static void install(IEventBus modBus) {
        // Each handler ignores the context and passes the payload straight to its state holder.
        ModNetworking.rewardOfferHandler = (payload, context) -> ClientRewards.apply(payload);
        ModNetworking.rewardRiftsHandler = (payload, context) -> ClientRewards.apply(payload);
        ModNetworking.perkSyncHandler = (payload, context) -> ClientPerks.apply(payload);

        modBus.addListener(LootClient::registerGuiLayers);
        modBus.addListener(LootClient::registerRenderers);
        modBus.addListener(LootClient::registerItemColors);
        // Game-time events go on NeoForge.EVENT_BUS, while registration events go on the mod bus
        // above.
        NeoForge.EVENT_BUS.addListener(GearTooltip::onTooltip);
        NeoForge.EVENT_BUS.addListener(LootClient::onInventoryBackground);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(HINT_LAYER, LootClient::renderHint);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.REWARD_RIFT.get(), RewardRiftRenderer::new);
    }

    private static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, tintIndex) -> {
            // Only tint layer 0 is coloured. Other layers return opaque white, which leaves them
            // untinted.
            if (tintIndex != 0) {
                return 0xFFFFFFFF;
            }
            Blessing blessing = stack.get(ModLoot.BLESSING.get());
            // OR-ing in 0xFF000000 makes the rarity RGB fully opaque. A blessing item without a
            // blessing component falls back to EPIC's colour.
            return 0xFF000000 | (blessing != null ? blessing.rarity().color() : RunRarity.EPIC.color());
        }, ModItems.BLESSING.get());
    }

    /** The hint: names the rift under the crosshair, or a pulsing reminder while any offer still waits. */
    private static void renderHint(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        // Hidden while the GUI is toggled off, while any screen is open, or before a player
        // exists.
        if (minecraft.options.hideGui || minecraft.screen != null || minecraft.player == null) {
            return;
        }
        String text;
        int tint;
        // A rift under the crosshair takes priority over the general reminder.
        if (minecraft.crosshairPickEntity instanceof RewardRift rift) {
            boolean open = ClientRewards.waitsIn(rift.getUUID());
            text = Component.translatable(open ? "reward.soulleveling.touch" : "reward.soulleveling.rift.taken",
                    minecraft.options.keyUse.getTranslatedKeyMessage()).getString();
            // Rifts not waiting on this player are drawn in a fixed grey rather than their rarity
            // colour.
            tint = open ? rift.rarity().color() : 0xA09A90;
        } else if (ClientRewards.waiting()) {
            text = Component.translatable("reward.soulleveling.reminder").getString();
            tint = REMINDER;
        } else {
            return;
        }
        // Swings between 0.4 and 1.0 with a period of about 1.57 seconds (2π × 250 ms).
        float pulse = 0.7F + 0.3F * (float) Math.sin(System.currentTimeMillis() / 250.0);
        int width = minecraft.font.width(text);
        // Centres the text: a GUI width of 480 and text width of 100 give x = 240 - 50 = 190.
        int x = graphics.guiWidth() / 2 - width / 2;
        int y = graphics.guiHeight() - 72;
        // The band reaches 24 pixels past each side of the text and starts 3 pixels above it. For
        // the example above it spans x 166 to 314.
        HudDraw.fadedBand(graphics, x - 24, y - 3, width + 48, 13, 0x2A2008, 0.6F, 0.6F);
        HudDraw.centeredText(graphics, minecraft.font, text, graphics.guiWidth() / 2.0F, y,
                AnimationUtil.withTextAlpha(tint, pulse), 1.0F);
    }

    /** The blessings panel left of the inventory; right of it when the recipe book shows or there is no room. */
    private static void onInventoryBackground(ContainerScreenEvent.Render.Background event) {
        List<ClientPerks.Entry> entries = ClientPerks.entries();
        if (!(event.getContainerScreen() instanceof InventoryScreen screen) || entries.isEmpty()) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        String title = Component.translatable("gui.soulleveling.blessings").getString();
        int width = font.width(title);
        for (ClientPerks.Entry entry : entries) {
            // Each row needs 12 pixels for the icon column plus its text.
            width = Math.max(width, 12 + font.width(line(entry)));
        }
        // Adds 6 pixels of padding on each side; the title and icons start at x + 6.
        width += 12;
        // 18 pixels for the title area plus 11 per row, so three entries give a height of 51.
        int height = 18 + entries.size() * 11;

        boolean recipes = screen.getRecipeBookComponent().isVisible();
        // Places the panel 4 pixels left of the inventory. If that would start left of x = 2, it
        // goes to the right side instead.
        int x = screen.getGuiLeft() - width - 4;
        if (recipes || x < 2) {
            x = screen.getGuiLeft() + screen.getXSize() + 4;
        }
        int y = screen.getGuiTop();
        graphics.fill(x, y, x + width, y + height, 0xE00E0D0B);
        SoulDraw.frame(graphics, x, y, width, height, 0xFFB38A45);
        graphics.drawString(font, title, x + 6, y + 5, 0xFFF0C66F, false);
        // The first row starts 17 pixels below the panel top, under the title drawn at y + 5.
        int row = y + 17;
        for (ClientPerks.Entry entry : entries) {
            PerkIcons.draw(graphics, entry.perk(), x + 6, row, 9, 1.0F);
            // The text sits one pixel lower than the 9-pixel icon and is drawn in its rarity
            // colour, made opaque.
            graphics.drawString(font, line(entry), x + 18, row + 1, 0xFF000000 | entry.rarity().color(), false);
            row += 11;
        }
    }

    private static String line(ClientPerks.Entry entry) {
        String text = Component.translatable(entry.perk().translationKey()).getString()
                + " +" + entry.perk().format(entry.total());
        // The count suffix appears only for a perk taken more than once, for example "(×3)".
        return entry.count() > 1 ? text + " (×" + entry.count() + ")" : text;
    }

    /** Clears all client-side reward and perk state. */
    public static void reset() {
        ClientRewards.reset();
        ClientPerks.reset();
    }
}
