package net.dorrarex.soulleveling.client.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.dorrarex.soulleveling.item.ModItems;

/**
 * Which structure block the staff is pointed at, and where a new marker would go.
 * Updated once per client tick.
 */
public final class StaffTargeting {
    public enum Mode { NONE, EDIT, NEW, OTHER_STRUCTURE, BLOCKED }

    /** How far the staff reaches. */
    public static final double REACH = 128.0;

    private static Mode mode = Mode.NONE;
    private static BlockHitResult hit;
    private static BlockPos markerPos;
    private static String markerText = "";

    private StaffTargeting() {}

    /** Whether the player holds the staff in the main hand. */
    public static boolean holdingStaff() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && ModItems.isCartographerStaff(minecraft.player.getMainHandItem());
    }

    /**
     * Reset to NONE whenever there is no player, level, held staff or block hit, so stale targets
     * never survive a tick.
     */
    static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || !holdingStaff()) {
            mode = Mode.NONE;
            hit = null;
            // markerText is left as it was here; callers read it only in EDIT mode.
            markerPos = null;
            return;
        }
        // Picks at 128 blocks, far beyond normal reach, using a partial tick of 1 and ignoring
        // fluids.
        HitResult result = minecraft.player.pick(REACH, 1.0F, false);
        if (!(result instanceof BlockHitResult block) || result.getType() != HitResult.Type.BLOCK) {
            mode = Mode.NONE;
            hit = null;
            markerPos = null;
            return;
        }
        hit = block;
        BlockPos pos = block.getBlockPos();
        if (minecraft.level.getBlockEntity(pos) instanceof StructureBlockEntity existing) {
            markerPos = pos;
            markerText = existing.getMetaData();
            // A structure block in any mode other than DATA is not a marker and is left to vanilla.
            mode = existing.getMode() == StructureMode.DATA ? Mode.EDIT : Mode.OTHER_STRUCTURE;
            return;
        }
        // A new marker goes into the clicked block if it is replaceable, otherwise next to the
        // clicked face; a data block already there is edited instead.
        BlockState on = minecraft.level.getBlockState(pos);
        // Replaceable blocks such as grass are taken over by the marker; a solid block pushes it
        // out by one toward the clicked face.
        BlockPos slot = on.canBeReplaced() ? pos : pos.relative(block.getDirection());
        if (minecraft.level.getBlockEntity(slot) instanceof StructureBlockEntity structure
                && structure.getMode() == StructureMode.DATA) {
            markerPos = slot;
            markerText = structure.getMetaData();
            mode = Mode.EDIT;
            return;
        }
        BlockState state = minecraft.level.getBlockState(slot);
        markerPos = slot;
        markerText = "";
        // A slot that is neither air nor replaceable is reported as BLOCKED so use shows the
        // no-room notice.
        mode = state.isAir() || state.canBeReplaced() ? Mode.NEW : Mode.BLOCKED;
    }

    public static Mode mode() {
        return mode;
    }

    public static BlockHitResult hit() {
        return hit;
    }

    public static BlockPos markerPos() {
        return markerPos;
    }

    public static String markerText() {
        return markerText;
    }
}
