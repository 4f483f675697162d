package net.dorrarex.soulleveling.client.render;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Pose applied to an entity riding a hawk: the right arm raised overhead, the left arm
 * hanging out to the side and the legs trailing behind, all with a slight sway.
 */
public final class HawkRiderPose {

    private static final float ARM_UP = -3.0415928F;
    private static final float ARM_IN = 0.25F;
    private static final float LEGS_TRAIL = 0.22F;

    private HawkRiderPose() {
    }

    public static void apply(HumanoidModel<?> model, LivingEntity rider, float ageInTicks) {
        // Adding the entity id offsets the phase, so riders side by side do not bob in unison.
        float bob = Mth.sin(ageInTicks * 0.09F + rider.getId());
        float sway = Mth.sin(ageInTicks * 0.13F + rider.getId() * 0.7F);

        // Pi minus 0.1 points the arm nearly straight up; the bob adds only ±0.03 on top.
        model.rightArm.xRot = ARM_UP + 0.03F * bob;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = ARM_IN;

        model.leftArm.xRot = 0.15F * sway;
        model.leftArm.yRot = 0.0F;
        // The left arm hangs outward at -0.3, swinging between -0.22 and -0.38 with the bob.
        model.leftArm.zRot = -0.3F - 0.08F * bob;

        model.body.xRot = 0.0F;
        model.rightLeg.xRot = LEGS_TRAIL + 0.14F * bob;
        model.rightLeg.yRot = 0.0F;
        model.rightLeg.zRot = 0.05F;
        model.leftLeg.xRot = LEGS_TRAIL - 0.10F * sway;
        model.leftLeg.yRot = 0.0F;
        model.leftLeg.zRot = -0.05F;
    }
}
