package net.dorrarex.soulleveling.client.hud;

import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.config.SoulClientConfig;

/**
 * The whole expedition presentation, drawn as one.
 *
 * <p>While it is active, the vanilla layers it replaces (health, armour,
 * food, vehicle health, breath, experience, jump bar, hotbar and effects)
 * are cancelled; every other layer passes through untouched.
 */
public final class RunHud {
    /** The dungeon overlay layer id. */
    public static final ResourceLocation LAYER = ResourceLocation.fromNamespaceAndPath(
            "soulleveling", "run_hud");

    private static final Set<ResourceLocation> REPLACED = Set.of(
            VanillaGuiLayers.PLAYER_HEALTH, VanillaGuiLayers.ARMOR_LEVEL,
            VanillaGuiLayers.FOOD_LEVEL, VanillaGuiLayers.VEHICLE_HEALTH,
            VanillaGuiLayers.AIR_LEVEL, VanillaGuiLayers.EXPERIENCE_BAR,
            VanillaGuiLayers.EXPERIENCE_LEVEL, VanillaGuiLayers.JUMP_METER,
            VanillaGuiLayers.HOTBAR, VanillaGuiLayers.EFFECTS
    );

    private RunHud() {
    }

    /**
     * @param minecraft the game instance
     * @return whether the dungeon presentation is in scope
     */
    public static boolean isActive(Minecraft minecraft) {
        // Every condition must hold: not hidden, enabled in config, an expedition past
        // preparation, and the player inside the expedition dimension.
        return minecraft.player != null
                && !minecraft.options.hideGui
                && SoulClientConfig.HUD_ENABLED.get()
                && ClientExpeditionData.isActive()
                && !ClientExpeditionData.isPreparing()
                && ClientExpeditionData.isInExpeditionDimension(minecraft);
    }

    /**
     * Draws the whole dungeon presentation.
     *
     * @param graphics the GUI graphics
     * @param deltaTracker the frame delta
     */
    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive(minecraft)) {
            return;
        }
        float partial = deltaTracker.getGameTimeDeltaPartialTick(false);
        // While the debug screen is open the top-left group and compass are skipped so they don't
        // overlap it.
        if (!minecraft.getDebugOverlay().showDebugScreen()) {
            int statusRight = HudStatus.render(graphics, minecraft, partial);
            HudCompass.render(graphics, minecraft, partial, statusRight);
        }
        // In watch mode only the status group and compass are shown; equipment, hotbar and souls
        // belong to your own body.
        if (ClientExpeditionData.isWatching()) {
            return;
        }
        HudEquipment.render(graphics, minecraft, partial);
        HudHotbar.render(graphics, minecraft);
        HudSouls.render(graphics, minecraft);
    }

    /** Cancels the replaced layers and rewinds the boss-bar cache. */
    public static void onGuiLayer(RenderGuiLayerEvent.Pre event) {
        // The boss overlay layer is never cancelled; it only marks the start of the boss-bar
        // frame, so that happens whether or not the run HUD is active.
        if (event.getName().equals(VanillaGuiLayers.BOSS_OVERLAY)) {
            HudBossBars.beginFrame();
            return;
        }
        // Layers not listed pass straight through.
        if (!REPLACED.contains(event.getName())) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (!isActive(minecraft)) {
            return;
        }
        // A spectator outside watch mode keeps the vanilla hotbar.
        if (event.getName().equals(VanillaGuiLayers.HOTBAR) && minecraft.player.isSpectator()
                && !ClientExpeditionData.isWatching()) {
            return;
        }
        event.setCanceled(true);
    }

    /** Replaces boss bars with the dungeon banner bars. */
    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        if (!isActive(Minecraft.getInstance())) {
            return;
        }
        event.setCanceled(true);
        // The banner bars lay themselves out; vanilla reserves no spacing for them.
        event.setIncrement(0);
        HudBossBars.draw(event.getGuiGraphics(), event.getBossEvent());
    }

    /** Keeps chat clear of the dungeon's bottom-left corner. */
    public static void onChat(CustomizeGuiOverlayEvent.Chat event) {
        // In watch mode the bottom HUD isn't drawn, so chat stays in its usual place.
        if (!isActive(Minecraft.getInstance()) || ClientExpeditionData.isWatching()) {
            return;
        }
        // Lift the whole chat box clear of the bottom HUD elements.
        event.setPosY(event.getGuiGraphics().guiHeight() - HudEquipment.HEIGHT - 16);
    }

    /** Drops every piece of animation and cached state. */
    public static void reset() {
        HudStatus.reset();
        HudHotbar.reset();
        HudSouls.reset();
        HudBossBars.reset();
    }
}
