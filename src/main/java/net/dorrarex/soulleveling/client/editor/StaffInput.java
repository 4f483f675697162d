package net.dorrarex.soulleveling.client.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.InputEvent;
import net.dorrarex.soulleveling.client.editor.screen.MarkerEditorScreen;
import net.dorrarex.soulleveling.client.editor.screen.WorkshopScreen;
import net.dorrarex.soulleveling.editor.spec.RegionMath;

/**
 * Eats the staff's input so the held item never takes effect.
 *
 * <p>This cancels the <i>interaction</i>, not the key: use opens the editor screens, attack sets
 * a region corner.
 */
public final class StaffInput {
    /** Minimum time between two refusal notices. */
    private static final long NOTICE_INTERVAL_MS = 1500L;

    /** Attack fires once per press — holding the button does not set corner after corner. */
    private static boolean attackArmed = true;
    /**
     * Time of the last shown notice in epoch milliseconds; it starts at 0, so the first notice
     * always shows.
     */
    private static long lastNotice;

    private StaffInput() {}

    /**
     * Handles main-hand interactions while the staff is held; other hands are left alone.
     */
    static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || event.getHand() != InteractionHand.MAIN_HAND
                || !StaffTargeting.holdingStaff()) {
            return;
        }
        if (event.isPickBlock()) {
            // Pick-block keeps its vanilla behaviour.
            return;
        }
        if (event.isUseItem() && StaffTargeting.mode() == StaffTargeting.Mode.OTHER_STRUCTURE
                && !Screen.hasShiftDown()) {
            // A non-marker structure block keeps its own right click unless shift is held.
            return;
        }
        // From here the interaction is always consumed, even when the player lacks operator rights
        // and nothing else happens.
        event.setCanceled(true);
        event.setSwingHand(false);
        // canUseGameMasterBlocks gates all editing; a refused player sees a notice at most once
        // every 1.5 seconds.
        if (!minecraft.player.canUseGameMasterBlocks()) {
            notice(Component.translatable("hud.soulleveling.editor.need_op"));
            return;
        }
        if (event.isUseItem()) {
            use(minecraft);
        } else if (event.isAttack()) {
            attack(minecraft);
        }
    }

    /** Use on a target edits or places a marker; with shift or no target it opens the workshop. */
    private static void use(Minecraft minecraft) {
        StaffTargeting.Mode mode = StaffTargeting.mode();
        // Shift takes priority over the target, so shift-use always opens the workshop on the
        // last-used tab.
        if (Screen.hasShiftDown() || mode == StaffTargeting.Mode.NONE) {
            WorkshopScreen.open(ClientEditorState.lastTab());
            return;
        }
        // NEW opens with no text, so the editor starts empty.
        switch (mode) {
            case EDIT -> minecraft.setScreen(
                    new MarkerEditorScreen(new MarkerEditorScreen.Target(StaffTargeting.markerPos(), StaffTargeting.markerText())));
            case NEW -> minecraft.setScreen(
                    new MarkerEditorScreen(new MarkerEditorScreen.Target(StaffTargeting.markerPos(), null)));
            case BLOCKED -> notice(Component.translatable("hud.soulleveling.editor.no_room"));
            // OTHER_STRUCTURE reaches here only with shift held, which already returned above.
            default -> {}
        }
    }

    private static void attack(Minecraft minecraft) {
        // The arm flag is cleared on the first attack and restored by tick() only after the key is
        // released.
        if (!attackArmed || StaffTargeting.hit() == null || minecraft.level == null) {
            return;
        }
        attackArmed = false;
        // Plain attack sets corner A; shift-attack sets corner B, played at a higher pitch.
        boolean second = Screen.hasShiftDown();
        BlockPos corner = StaffTargeting.hit().getBlockPos();
        ClientEditorState.setCorner(second, corner, minecraft.level.dimension());

        minecraft.player.swing(InteractionHand.MAIN_HAND);
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, second ? 1.25F : 1.0F));

        Component where = Component.literal(corner.getX() + " " + corner.getY() + " " + corner.getZ());
        // Once both corners form a region the message adds its size and cell count; otherwise it
        // shows only the corner.
        Component message = ClientEditorState.region().map(region -> Component.translatable(
                second ? "hud.soulleveling.editor.corner_b.region" : "hud.soulleveling.editor.corner_a.region",
                where, size(region), Long.toString(region.cellCount())))
                .orElseGet(() -> Component.translatable(
                        second ? "hud.soulleveling.editor.corner_b" : "hud.soulleveling.editor.corner_a", where));
        minecraft.player.displayClientMessage(message, true);
    }

    /**
     * Formats a region as X×Y×Z, for example 5×3×7.
     */
    static String size(RegionMath region) {
        return region.sizeX() + "\u00d7" + region.sizeY() + "\u00d7" + region.sizeZ();
    }

    /**
     * Must run every client tick so attackArmed resets after release.
     */
    static void tick() {
        if (!Minecraft.getInstance().options.keyAttack.isDown()) {
            attackArmed = true;
        }
    }

    private static void notice(Component message) {
        long now = System.currentTimeMillis();
        // Notices closer than 1500 ms to the last one are dropped, and a dropped one does not
        // restart the interval.
        if (now - lastNotice > NOTICE_INTERVAL_MS && Minecraft.getInstance().player != null) {
            lastNotice = now;
            Minecraft.getInstance().player.displayClientMessage(message, true);
        }
    }
}
