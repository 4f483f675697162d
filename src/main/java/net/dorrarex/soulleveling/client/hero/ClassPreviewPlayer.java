package net.dorrarex.soulleveling.client.hero;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.dorrarex.soulleveling.client.widget.SoulDraw;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * A "fake player" for the hero panel: a real {@link RemotePlayer}, never added to the level, whose only
 * job is to be drawn by the genuine player renderer. It shows the player's own body and skin while
 * wearing the selected track's signature equipment.
 *
 * <p>It is built from the *live* local player, so the slim/classic arms follow the player's skin, and it
 * copies the player's displayed skin-part options (the player model customisation).
 *
 * <p>The equipment is set on the instance with {@code setItemSlot}, directly on this client-side copy.
 */
public final class ClassPreviewPlayer extends RemotePlayer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Flipped the first time the figure fails to draw; after that the panel stops trying rather than
     * failing and logging again every frame.
     */
    private static boolean broken;

    /**
     * The equipment slots filled from the given list, in this order.
     */
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
    };

    private ClassPreviewPlayer(ClientLevel level, LocalPlayer self, List<ItemStack> equipment) {
        super(level, self.getGameProfile());
        // Mirror the part against the live player's own flags, so the figure keeps whichever hat/jacket
        // layers that player displays.
        this.entityData.set(DATA_PLAYER_MODE_CUSTOMISATION, self.getEntityData().get(DATA_PLAYER_MODE_CUSTOMISATION));
        this.setMainArm(self.getMainArm());
        // Never added to the level, but still moved clear of the world rather than left at 0,0,0.
        this.setPos(self.getX(), self.getY() + 4096, self.getZ());
        // Stops at whichever runs out first: a shorter list leaves the remaining slots empty and
        // extra entries are ignored.
        for (int index = 0; index < SLOTS.length && index < equipment.size(); index++) {
            // Copied so the figure never shares a stack with the caller's list.
            this.setItemSlot(SLOTS[index], equipment.get(index).copy());
        }
    }

    /** The preview figure, or {@code null} when there is no world or player to draw yet, or drawing failed before. */
    static ClassPreviewPlayer of(List<ItemStack> equipment) {
        Minecraft minecraft = Minecraft.getInstance();
        // Returning null here lets the caller skip the figure before a world exists or after it
        // once failed.
        if (broken || minecraft.level == null || minecraft.player == null) {
            return null;
        }
        return new ClassPreviewPlayer(minecraft.level, minecraft.player, equipment);
    }

    /**
     * Draw the figure into the rectangle ({@code x1, y1} .. {@code x2, y2}).
     *
     * <p>{@code yaw} turns the body about the vertical and {@code pitch} tilts the figure and its
     * camera forward.
     */
    void render(GuiGraphics graphics, int x1, int y1, int x2, int y2, float scale, float yaw, float pitch) {
        if (broken) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // The figure gets its OWN GuiGraphics on the panel's buffer source, with the panel's current
        // pose and normal matrices copied in.
        GuiGraphics own = new GuiGraphics(minecraft, graphics.bufferSource());
        // Copying only the last pose entry places the figure where the panel currently draws
        // without touching the panel's own stack.
        own.pose().last().pose().set(graphics.pose().last().pose());
        own.pose().last().normal().set(graphics.pose().last().normal());
        SoulDraw.pushScissor(own, x1, y1,x2, y2);
        // A half turn about Z flips the figure upright, since GUI y grows downward.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        // Pitch is scaled by 20 degrees per unit, then converted to radians; a pitch of 1 tilts
        // the camera 20 degrees. The same factor drives the head pitch below, so the two stay in
        // step.
        Quaternionf camera = new Quaternionf().rotateX(pitch * 20.0F * ((float) Math.PI / 180F));
        pose.mul(camera);

        // Orient body and head from the given yaw and pitch; the previous rotation is restored afterwards.
        float savedBody = this.yBodyRot;
        float savedYaw = this.getYRot();
        float savedPitch = this.getXRot();
        float savedHeadRotO = this.yHeadRotO;
        float savedHeadRot = this.yHeadRot;
        this.yBodyRot = 180.0F + yaw;
        this.setYRot(180.0F + yaw);
        this.setXRot(-pitch * 20.0F);
        // Both current and previous head yaw are set, so interpolation between them yields the
        // same angle and the head does not swing.
        this.yHeadRot = this.getYRot();
        this.yHeadRotO = this.getYRot();
        // Half the bounding-box height plus one sixteenth lifts the model so its middle sits at
        // the rectangle centre; for a standing player of height 1.8 that is 0.9625.
        Vector3f translate = new Vector3f(0.0F, this.getBbHeight() / 2.0F + 0.0625F, 0.0F);
        try {
            InventoryScreen.renderEntityInInventory(own,
                    (x1 + x2) / 2.0F, (y1 + y2) / 2.0F, scale, translate, pose, camera, this);
        } catch (RuntimeException | LinkageError error) {
            // Stop trying after the first failure; the panel falls back to its emblems.
            broken = true;
            LOGGER.error("SoulLeveling: could not draw the class preview figure; showing emblems instead", error);
            // The interrupted render never restored the shadow and item lighting, so restore them here.
            minecraft.getEntityRenderDispatcher().setRenderShadow(true);
            Lighting.setupFor3DItems();
        } finally {
            // Restored whether or not drawing threw, so the shared instance keeps its own rotation
            // for the next frame and the scissor push and pop stay paired.
            this.yBodyRot = savedBody;
            this.setYRot(savedYaw);
            this.setXRot(savedPitch);
            this.yHeadRotO = savedHeadRotO;
            this.yHeadRot = savedHeadRot;
            SoulDraw.popScissor(own);
        }
    }

    /** Whether {@link #render} threw before -- the panel's cue to show its emblems instead. */
    static boolean isBroken() {
        return broken;
    }
}
