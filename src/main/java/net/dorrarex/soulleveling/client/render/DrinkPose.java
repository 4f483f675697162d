package net.dorrarex.soulleveling.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Pose applied to an entity drinking.
 *
 * <p>Raises the main arm toward the mouth with a slight inward angle and tips the head back.
 */
public final class DrinkPose {

    private static final float ARM_UP = -1.95F;
    private static final float ARM_IN = 0.55F;
    private static final float HEAD_BACK = -0.3F;

    private DrinkPose() {
    }

    /**
     * Only a player's main arm can be left; every other entity drinks with the right arm.
     */
    public static void apply(HumanoidModel<?> model, LivingEntity holder) {
        boolean left = holder instanceof Player player
                && player.getMainArm() == HumanoidArm.LEFT;

        if (left) {
            model.leftArm.xRot = ARM_UP;
            model.leftArm.yRot = ARM_IN;
            model.leftArm.zRot = 0.0F;
        } else {
            model.rightArm.xRot = ARM_UP;
            // The right arm mirrors the inward angle, so its yaw is negated.
            model.rightArm.yRot = -ARM_IN;
            model.rightArm.zRot = 0.0F;
        }

        // Clamping to zero first drops any downward look, so the head always ends tipped back by
        // at least 0.3.
        model.head.xRot = Math.min(model.head.xRot, 0.0F) + HEAD_BACK;
        // The hat layer must follow the head, or it stays at the old angle.
        model.hat.copyFrom(model.head);
    }
}
