/*
 * Builds and animates a spectral hawk mesh. createBodyLayer defines a part tree under body: neck,
 * head, crest, beak, tail, legs, and two mirrored wing chains made by wing and leg. The
 * constructor then looks each part up again by the same string names. setupAnim does nothing; the
 * renderer calls pose each frame with the partial tick. pose resets every part to its baked pose,
 * then sets rotations from the hawk's flap phase, flap intensity, roll, pitch, cry, grip and
 * climb. poseWing applies one set of wing angles to both sides, mirrored by a sign.
 */
package net.dorrarex.soulleveling.client.render;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.entity.SpiritHawk;

/**
 * Hawk model with jointed wings.
 *
 * <p>Each wing is a chain:
 * <code>arm → forearm → hand → primaries</code>, with flat feather planes hanging behind
 * the arm and forearm. The right wing's cubes are mirrored and grow toward negative X.
 */
public final class SpiritHawkModel extends HierarchicalModel<SpiritHawk> {

    /**
     * Top of the baked tree; pose walks every part from here to reset it before setting any angle.
     */
    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart neck;
    private final ModelPart head;
    private final ModelPart crest;
    private final ModelPart beakUpper;
    private final ModelPart beakLower;
    private final ModelPart tail;
    private final ModelPart tailFan;
    /**
     * Right-leg pitch in radians that the leg blends toward as grip moves toward 1, down from its
     * tucked angle of about 1.25.
     */
    private static final float LEG_LOWERED = 0.25F;
    private final ModelPart leftLeg;
    private final ModelPart rightLeg;
    private final ModelPart leftTalons;
    private final ModelPart rightTalons;
    private final Wing left;
    private final Wing right;

    /**
     * Bundles one wing's six parts so poseWing can set a whole side in one call.
     */
    private record Wing(ModelPart arm, ModelPart armFeathers, ModelPart forearm,
            ModelPart forearmFeathers, ModelPart hand, ModelPart primaries) {

        /**
         * Walks body to side_wing to side_forearm to side_hand, then takes the feather planes and
         * primaries as children of arm, forearm and hand; getChild throws if a name here differs
         * from the one wing() creates.
         */
        static Wing of(ModelPart body, String side) {
            ModelPart arm = body.getChild(side + "_wing");
            ModelPart forearm = arm.getChild(side + "_forearm");
            ModelPart hand = forearm.getChild(side + "_hand");
            return new Wing(arm,
                    arm.getChild(side + "_wing_feathers"),
                    forearm,
                    forearm.getChild(side + "_forearm_feathers"),
                    hand,
                    hand.getChild(side + "_primaries"));
        }
    }

    public SpiritHawkModel(ModelPart root) {
        super(RenderType::entityTranslucent);
        this.root = root;

        // Every lookup below repeats a name from createBodyLayer, so renaming a part in only one
        // place makes construction fail.
        this.body = root.getChild("body");
        this.neck = body.getChild("neck");
        this.head = neck.getChild("head");
        this.crest = head.getChild("crest");
        this.beakUpper = head.getChild("beak_upper");
        this.beakLower = head.getChild("beak_lower");
        this.tail = body.getChild("tail");
        this.tailFan = tail.getChild("tail_fan");
        this.leftLeg = body.getChild("left_leg");
        this.rightLeg = body.getChild("right_leg");
        this.leftTalons = leftLeg.getChild("left_talons");
        this.rightTalons = rightLeg.getChild("right_talons");

        this.left = Wing.of(body, "left");
        this.right = Wing.of(body, "right");
    }

    /**
     * Part positions are in model units, and the finished layer maps a 128 by 64 texture, which
     * every texOffs below must fit inside.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The body box spans x -4 to 4 and z -8 to 8, so the neck pivot at z -8 sits on its front
        // face and the tail pivot at z 8 on its back face.
        PartDefinition body = root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4.0F, -3.0F, -8.0F, 8.0F, 6.0F, 16.0F),
                PartPose.ZERO);

        body.addOrReplaceChild("chest",
                CubeListBuilder.create().texOffs(48, 0)
                        .addBox(-3.0F, -1.0F, -9.5F, 6.0F, 5.0F, 3.0F),
                PartPose.ZERO);

        PartDefinition neck = body.addOrReplaceChild("neck",
                CubeListBuilder.create().texOffs(66, 0)
                        .addBox(-2.5F, -2.5F, -4.0F, 5.0F, 5.0F, 4.0F),
                PartPose.offset(0.0F, -1.0F, -8.0F));

        // The head pivot sits 4 units ahead of the neck pivot, matching the neck box's depth of 4,
        // so the head hinges at the neck's front end.
        PartDefinition head = neck.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(84, 0)
                        .addBox(-3.0F, -3.5F, -6.0F, 6.0F, 6.0F, 6.0F),
                PartPose.offset(0.0F, -0.5F, -4.0F));

        // A zero-width vertical plane; pose overwrites crest.xRot every frame with -0.30 plus a
        // small sway, so this baked -0.3 is only its resting centre.
        head.addOrReplaceChild("crest",
                CubeListBuilder.create().texOffs(84, 12)
                        .addBox(0.0F, -3.0F, 0.0F, 0.0F, 3.0F, 7.0F),
                PartPose.offsetAndRotation(0.0F, -3.5F, -2.0F, -0.3F, 0.0F, 0.0F));

        PartDefinition beakUpper = head.addOrReplaceChild("beak_upper",
                CubeListBuilder.create().texOffs(108, 0)
                        .addBox(-1.5F, -0.5F, -4.0F, 3.0F, 2.0F, 4.0F),
                PartPose.offset(0.0F, -1.0F, -6.0F));
        beakUpper.addOrReplaceChild("beak_hook",
                CubeListBuilder.create().texOffs(108, 6)
                        .addBox(-0.5F, 0.0F, -1.0F, 1.0F, 2.0F, 1.0F),
                PartPose.offset(0.0F, 0.5F, -3.0F));

        // The lower beak hangs from the head's front face, so a positive xRot from cry swings it
        // down and opens the mouth.
        head.addOrReplaceChild("beak_lower",
                CubeListBuilder.create().texOffs(112, 6)
                        .addBox(-1.0F, 0.0F, -3.0F, 2.0F, 1.0F, 3.0F),
                PartPose.offset(0.0F, 1.0F, -6.0F));

        // Side 1 builds the left wing toward +X; side -1 builds the right wing toward -X with
        // mirrored UVs.
        wing(body, "left", 1.0F);
        wing(body, "right", -1.0F);

        PartDefinition tail = body.addOrReplaceChild("tail",
                CubeListBuilder.create().texOffs(50, 40)
                        .addBox(-2.5F, -1.0F, 0.0F, 5.0F, 2.0F, 5.0F),
                PartPose.offset(0.0F, -1.0F, 8.0F));
        // A flat plane 14 units wide and centred on the tail; pose widens it through xScale while
        // flapping.
        tail.addOrReplaceChild("tail_fan",
                CubeListBuilder.create().texOffs(0, 50)
                        .addBox(-7.0F, 0.0F, 0.0F, 14.0F, 0.0F, 12.0F),
                PartPose.offset(0.0F, 0.0F, 4.0F));

        leg(body, "left", 2.0F);
        leg(body, "right", -2.0F);

        return LayerDefinition.create(mesh, 128, 64);
    }

    /**
     * side multiplies every X pivot offset and, through box, picks each cube's x origin, so the
     * chain grows outward on its own side. For the right wing, the arm pivots at x -4 and its box
     * spans -11 to 0, so the forearm pivot at -11 lands on the arm's outer end.
     */
    private static void wing(PartDefinition body, String name, float side) {
        boolean mirror = side < 0.0F;

        PartDefinition arm = body.addOrReplaceChild(name + "_wing",
                CubeListBuilder.create().texOffs(0, 22).mirror(mirror)
                        .addBox(box(side, 11), -1.0F, 0.0F, 11.0F, 2.0F, 8.0F),
                PartPose.offset(4.0F * side, -1.5F, -4.0F));
        // The z offset of 8 equals the arm box's depth, so the feather plane hangs from the arm's
        // back edge; the forearm feathers use 7 for the same reason.
        arm.addOrReplaceChild(name + "_wing_feathers",
                CubeListBuilder.create().texOffs(0, 32).mirror(mirror)
                        .addBox(box(side, 11), 0.0F, 0.0F, 11.0F, 0.0F, 7.0F),
                PartPose.offset(0.0F, 0.0F, 8.0F));

        // The pivot at 11 times side is the arm box's outer end, so the forearm hinges at the arm
        // tip; the hand at 10 times side does the same on the forearm.
        PartDefinition forearm = arm.addOrReplaceChild(name + "_forearm",
                CubeListBuilder.create().texOffs(38, 22).mirror(mirror)
                        .addBox(box(side, 10), -0.5F, 0.0F, 10.0F, 1.0F, 7.0F),
                PartPose.offset(11.0F * side, 0.0F, 0.0F));
        forearm.addOrReplaceChild(name + "_forearm_feathers",
                CubeListBuilder.create().texOffs(36, 32).mirror(mirror)
                        .addBox(box(side, 10), 0.0F, 0.0F, 10.0F, 0.0F, 7.0F),
                PartPose.offset(0.0F, 0.0F, 7.0F));

        PartDefinition hand = forearm.addOrReplaceChild(name + "_hand",
                CubeListBuilder.create().texOffs(72, 22).mirror(mirror)
                        .addBox(box(side, 8), -0.5F, 0.0F, 8.0F, 1.0F, 5.0F),
                PartPose.offset(10.0F * side, 0.0F, 0.0F));
        // The primaries are the longest plane, at 15 units, set 0.6 lower and 1 further back than
        // the hand pivot.
        hand.addOrReplaceChild(name + "_primaries",
                CubeListBuilder.create().texOffs(0, 40).mirror(mirror)
                        .addBox(box(side, 15), 0.0F, 0.0F, 15.0F, 0.0F, 10.0F),
                PartPose.offset(0.0F, 0.6F, 1.0F));
    }

    /** The cube x origin that makes a part grow outward from its pivot on the given side. */
    private static float box(float side, int width) {
        // For side 1 the cube spans 0 to width; for side -1 with width 11 this gives -11, so the
        // cube spans -11 to 0 and ends at the pivot.
        return side > 0.0F ? 0.0F : -width;
    }

    /**
     * Legs pivot under the rear of the body with a baked pitch of 1.25 radians that tucks them
     * back; pose later replaces that pitch, and the talons sit at the leg tip, 5 units down.
     */
    private static void leg(PartDefinition body, String name, float x) {
        PartDefinition leg = body.addOrReplaceChild(name + "_leg",
                CubeListBuilder.create().texOffs(70, 40).mirror(x < 0.0F)
                        .addBox(-1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offsetAndRotation(x, 2.5F, 3.0F, 1.25F, 0.0F, 0.0F));
        leg.addOrReplaceChild(name + "_talons",
                CubeListBuilder.create().texOffs(78, 40).mirror(x < 0.0F)
                        .addBox(-1.5F, 0.0F, -2.0F, 3.0F, 0.0F, 4.0F),
                PartPose.offsetAndRotation(0.0F, 5.0F, 0.0F, 0.4F, 0.0F, 0.0F));
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(SpiritHawk hawk, float limbSwing, float limbSwingAmount,
            float ageInTicks, float netHeadYaw, float headPitch) {
        // All animation is driven from pose() with the partial-tick context.
    }

    /**
     * Must run before each renderToBuffer. Because it resets first, every value below is set from
     * the baked pose, and a part not touched here shows its baked angles rather than last frame's.
     */
    public void pose(SpiritHawk hawk, float partialTick) {
        root.getAllParts().forEach(ModelPart::resetPose);

        // Time includes the partial tick, so the idle sways move smoothly between ticks.
        float time = hawk.tickCount + partialTick;
        float flap = hawk.flapPhase(partialTick);
        float intensity = hawk.flapIntensity(partialTick);
        // glide is the complement of flapping: at intensity 0 only the fixed resting offsets
        // remain, and at intensity 1 only the flap terms.
        float glide = 1.0F - intensity;
        // Roll arrives in degrees and pitch is interpolated between the previous and current xRot;
        // both are converted to radians for the part rotations.
        float roll = hawk.roll(partialTick) * Mth.DEG_TO_RAD;
        float pitch = Mth.lerp(partialTick, hawk.xRotO, hawk.getXRot()) * Mth.DEG_TO_RAD;
        float cry = hawk.cry(partialTick);
        float grip = hawk.grip(partialTick);
        float climb = hawk.climb();

        // --- wings ---------------------------------------------------------
        float humerus = Mth.sin(flap);
        // The forearm lags the arm by 0.6 radians of phase and the hand by 1.2, so each stroke
        // ripples outward along the wing.
        float forearm = Mth.sin(flap - 0.6F);
        float hand = Mth.sin(flap - 1.2F);
        // The cosine clamped at zero is positive for only half the cycle, so the hand and forearm
        // fold in only during that half.
        float upstroke = Math.max(0.0F, Mth.cos(flap));

        // Scaled by glide, this small trimming wobble fades to nothing at full flapping intensity.
        float trimmer = Mth.sin(time * 0.37F) * 0.06F * glide;

        // Example: intensity 0.5 and flap of pi/2 give humerus 1 and glide 0.5, so armFlap is 0.10
        // × 0.5 + 0.62 × 0.5 × 1 = 0.36.
        float armFlap = 0.10F * glide + 0.62F * intensity * humerus;
        float forearmFlap = -0.08F * glide + 0.38F * intensity * forearm;
        float handFlap = 0.14F * glide + 0.45F * intensity * hand;
        float handFold = 0.12F + 0.40F * intensity * upstroke;
        float forearmFold = 0.10F * intensity * upstroke;
        float fan = trimmer + 0.15F * intensity * Mth.cos(flap);

        poseWing(left, 1.0F, armFlap, forearmFlap, handFlap, handFold, forearmFold, fan, trimmer);
        poseWing(right, -1.0F, armFlap, forearmFlap, handFlap, handFold, forearmFold, fan, trimmer);

        // --- body, head, tail ----------------------------------------------
        body.xRot = 0.04F * intensity * Mth.sin(flap + 1.0F);

        // The neck and head pitch against the body's pitch, at 0.45 and 0.35 of it, so the head
        // dips less than the body on a dive.
        neck.xRot = -0.45F * pitch + 0.04F * Mth.sin(time * 0.05F);
        neck.yRot = 0.25F * roll;

        head.xRot = -0.35F * pitch;
        // The product of two slow sines with unrelated rates gives an irregular looking-around yaw
        // on top of the roll term.
        head.yRot = 0.35F * roll + 0.3F * Mth.sin(time * 0.021F) * Mth.sin(time * 0.013F);
        head.zRot = 0.50F * roll;

        crest.xRot = -0.30F + 0.08F * Mth.sin(time * 0.25F);

        beakUpper.xRot = -0.12F * cry;
        beakLower.xRot = 0.55F * cry;

        // A positive climb makes the tail xRot more negative.
        tail.xRot = 0.05F * Mth.sin(time * 0.10F) - 0.25F * climb;
        tail.yRot = -0.25F * roll;
        tailFan.zRot = 0.30F * roll;
        tailFan.xScale = 1.0F + 0.15F * intensity;

        // --- legs ----------------------------------------------------------
        leftLeg.xRot = 1.25F + 0.05F * Mth.sin(time * 0.07F);
        // The left leg always stays tucked with a sway. The right leg blends from that tucked sway
        // to LEG_LOWERED as grip goes from 0 to 1, while its talons curl from 0.4 to 1.3.
        rightLeg.xRot = Mth.lerp(grip, 1.25F + 0.05F * Mth.sin(time * 0.07F + 1.3F), LEG_LOWERED);
        leftTalons.xRot = 0.40F;
        rightTalons.xRot = Mth.lerp(grip, 0.4F, 1.3F);
    }

    /**
     * Applies the shared wing angles to one wing; {@code side} flips the rotations so both
     * wings move symmetrically.
     */
    private static void poseWing(Wing wing, float side, float armFlap, float forearmFlap, float handFlap,
            float handFold, float forearmFold, float fan, float trimmer) {
        // Negating by side mirrors the z and y rotations. With armFlap 0.36, the left arm gets
        // zRot -0.36 and the right +0.36. The feather and primaries xRot is not mirrored, because
        // pitching is the same on both sides.
        wing.arm().zRot = -side * armFlap;
        wing.forearm().zRot = -side * forearmFlap;
        wing.forearm().yRot = side * forearmFold;
        wing.hand().zRot = -side * handFlap;
        wing.hand().yRot = -side * handFold;
        wing.primaries().xRot = fan;
        wing.primaries().yRot = -side * 0.08F;
        wing.armFeathers().xRot = 0.5F * trimmer;
        wing.forearmFeathers().xRot = 0.8F * trimmer;
    }
}
