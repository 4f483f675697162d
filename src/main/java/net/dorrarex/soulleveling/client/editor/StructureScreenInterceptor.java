package net.dorrarex.soulleveling.client.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.StructureBlockEditScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.dorrarex.soulleveling.client.editor.screen.MarkerEditorScreen;
import net.dorrarex.soulleveling.config.SoulClientConfig;

/**
 * Opens the marker editor instead of the vanilla structure block screen when a data-mode
 * structure block is targeted and the config option is enabled.
 */
public final class StructureScreenInterceptor {
    /** Set while {@link #openVanilla} opens the vanilla screen, so it is not intercepted. */
    private static boolean bypass;

    private StructureScreenInterceptor() {}

    /**
     * Swaps the vanilla screen for the marker editor only for a data-mode block under the
     * crosshair; every other case opens normally.
     */
    static void onScreenOpening(ScreenEvent.Opening event) {
        if (bypass || !(event.getNewScreen() instanceof StructureBlockEditScreen)
                || !SoulClientConfig.INTERCEPT_STRUCTURE_SCREEN.get()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        HitResult hit = minecraft.hitResult;
        // The screen event carries no position, so the crosshair target decides which block is
        // meant.
        if (minecraft.level == null || !(hit instanceof BlockHitResult block) || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }
        if (minecraft.level.getBlockEntity(block.getBlockPos()) instanceof StructureBlockEntity structure
                && structure.getMode() == StructureMode.DATA) {
            event.setNewScreen(new MarkerEditorScreen(
                    new MarkerEditorScreen.Target(block.getBlockPos(), structure.getMetaData())));
            return;
        }
    }

    /** Opens the vanilla screen for the structure block at {@code pos}. */
    public static void openVanilla(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        // A position without a structure block entity does nothing.
        if (minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof StructureBlockEntity structure) {
            // The flag is cleared in finally so a failing screen open cannot leave interception
            // disabled for good.
            bypass = true;
            try {
                minecraft.setScreen(new StructureBlockEditScreen(structure));
            } finally {
                bypass = false;
            }
        }
    }
}
