package net.dorrarex.soulleveling.client.shop;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.dorrarex.soulleveling.entity.Merchant;

/**
 * The Soul Merchant: a hooded figure with a pack, leaning forward behind a small trade rug.
 * Pose is fully procedural: subtle breathing, a look-at head, and a slow trade gesture.
 */
public final class MerchantModel extends HierarchicalModel<Merchant> {
    /** Forward lean of the whole figure, radians about X. */
    private static final float LEAN = 0.7f;
    /** Hood/brow angle: <0 looks down at the offers. */
    private static final float HEAD_LIFT = -0.55f;
    /** Arms raised ~69°, folded forward in front of the body. */
    private static final float ARMS = -1.2f;
    /** Pointed hood tip dips forward. */
    private static final float HOOD_TIP = 0.6f;
    /**
     * Degrees-to-radians factor (pi / 180), used because netHeadYaw and headPitch arrive in
     * degrees while ModelPart rotations are radians.
     */
    private static final float DEG = 0.017453292f;

    private final ModelPart root;
    private final ModelPart body;
    private final ModelPart head;
    private final ModelPart hoodTip;
    private final ModelPart leftArm;
    private final ModelPart rightArm;

    public MerchantModel(ModelPart root) {
        this.root = root;
        // Child names must match the names given in createBodyLayer exactly; a mismatch fails here
        // when the model is baked, not at render time.
        this.body = root.getChild("body");
        // The head is a child of the body, so it inherits the body's lean and breathing and its
        // own xRot is relative to the leaned body.
        this.head = body.getChild("head");
        this.hoodTip = head.getChild("hood_tip");
        this.leftArm = body.getChild("left_arm");
        this.rightArm = body.getChild("right_arm");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Lower cloak and legs, then a flat trade rug in front (model-space y=24 is ground level).
        root.addOrReplaceChild("skirt", CubeListBuilder.create()
                        .texOffs(0, 20).addBox(-5.0f, -1.0f, -4.0f, 10.0f, 7.0f, 9.0f),
                PartPose.offset(0.0f, 18.0f, 1.0f));
        // Right-side parts use negative X and are texture-mirrored, so one set of UVs serves both
        // sides.
        leg(root, "left", 2.5f);
        leg(root, "right", -2.5f);
        // A zero-height box placed just above ground level (23.9 instead of 24) so the rug doesn't
        // z-fight with the block surface it lies on.
        root.addOrReplaceChild("rug", CubeListBuilder
                        .create().texOffs(0, 40).addBox(-9.0f, 0.0f, -19.0f, 18.0f, 0.0f, 10.0f),
                PartPose.offset(0.0f, 23.9f, 0.0f));

        // Figure: pivots at the hips and leans forward like a shopkeeper at a counter.
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4.5f, -11.0f, -3.0f, 9.0f, 11.0f, 6.0f)
                        // leather purse on the near hip
                        .texOffs(64, 40).addBox(1.0f, -3.0f, -4.0f, 3.0f, 3.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, 17.0f, 1.0f, LEAN, 0.0f, 0.0f));
        body.addOrReplaceChild("pack", CubeListBuilder.create()
                        .texOffs(90, 0).addBox(-4.0f, -10.0f, 3.0f, 8.0f, 8.0f, 5.0f)
                        .texOffs(90, 14).addBox(-5.5f, -12.0f, 3.5f, 11.0f, 3.0f, 3.0f),
                PartPose.ZERO);

        // Head is a player head stretched a touch wider so the hood hangs over the face.
        PartDefinition head = body.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(32, 0).addBox(-4.5f, -8.0f, -5.0f, 9.0f, 9.0f, 9.0f)
                        .texOffs(70, 8).addBox(-3.5f, -8.5f, -6.0f, 7.0f, 2.0f, 2.0f),
                PartPose.offsetAndRotation(0.0f, -10.5f, -1.5f, HEAD_LIFT, 0.0f, 0.0f));
        // The hood tip is a child of the head so it follows look-at turns; its own xRot only adds
        // the forward dip.
        head.addOrReplaceChild("hood_tip", CubeListBuilder.create()
                        .texOffs(70, 0).addBox(-2.0f, -2.0f, 0.0f, 4.0f, 3.0f, 4.0f),
                PartPose.offsetAndRotation(0.0f, -7.0f, 3.0f, HOOD_TIP, 0.0f, 0.0f));

        arm(body, "left", 5.5f);
        arm(body, "right", -5.5f);
        // Texture size 128x64 must match merchant.png; the highest offsets used (90 across, 40
        // down) rely on that width.
        return LayerDefinition.create(mesh, 128, 64);
    }

    /** A leg: a thigh box with a shin box attached at its knee end. */
    private static void leg(PartDefinition root, String side, float offsetX) {
        // Thighs point forward along -Z (sitting pose), and the shin hangs from the thigh's far
        // end at z = -6, the thigh's length.
        PartDefinition thigh = root.addOrReplaceChild(side + "_thigh", CubeListBuilder.create()
                        .texOffs(40, 20).mirror(offsetX < 0.0f)
                        .addBox(-1.5f, -1.5f, -6.0f, 3.0f, 3.0f, 6.0f),
                PartPose.offset(offsetX, 17.5f, -1.0f));
        thigh.addOrReplaceChild(side + "_shin", CubeListBuilder.create()
                        .texOffs(60, 20).mirror(offsetX < 0.0f)
                        .addBox(-1.5f, -1.5f, -1.5f, 3.0f, 8.0f, 3.0f),
                PartPose.offset(0.0f, 0.0f, -6.0f));
    }

    /**
     * A straight arm pivoting at the shoulder: the box hangs straight down from the pivot when
     * {@code xRot} is 0 and folds forward with it. The hand cuff sits low on the arm.
     */
    private static void arm(PartDefinition body, String side, float offsetX) {
        // Arms are tilted 0.1 rad outward on Z (negative for the left side at +X, positive for the
        // right) so they don't clip into the body.
        body.addOrReplaceChild(side + "_arm", CubeListBuilder.create()
                        .texOffs(74, 20).mirror(offsetX < 0.0f)
                        .addBox(-1.5f, -1.0f, -1.5f, 3.0f, 10.0f, 3.0f)
                        .texOffs(88, 22).mirror(offsetX < 0.0f)
                        .addBox(-2.0f, 6.0f, -2.0f, 4.0f, 3.0f, 4.0f),
                PartPose.offsetAndRotation(offsetX, -9.5f, -0.5f, ARMS, 0.0f, offsetX > 0 ? -0.1f : 0.1f));
    }

    public ModelPart root() {
        return root;
    }

    /**
     * Every rotation set here is absolute, not additive, which is why all parts are reset to the
     * baked pose first.
     */
    @Override
    public void setupAnim(Merchant merchant, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // Base pose doubles as the rest pose for every static part.
        root.getAllParts().forEach(ModelPart::resetPose);

        float breath = Mth.sin(ageInTicks * 0.07f);
        // Breathing is a small swing around LEAN: at most ±0.025 rad, about ±1.4°, with a period
        // of about 90 ticks (2π / 0.07).
        body.xRot = LEAN + breath * 0.025f;

        // Look-at: horizontal tracks the player, vertical stays near horizontal so the hood
        // shadows the face instead of exposing it.
        head.yRot = Mth.clamp(netHeadYaw, -70.0f, 70.0f) * DEG;
        // Pitch is scaled to 60% and added to the downward HEAD_LIFT, so looking straight up at
        // 30° only raises the head about 18° from its bowed pose.
        head.xRot = HEAD_LIFT + headPitch * DEG * 0.6f - breath * 0.02f;
        hoodTip.xRot = HOOD_TIP + breath * 0.05f;

        // Idle: arms sway slightly; hands rub for a moment every few seconds.
        float sway = Mth.sin(ageInTicks * 0.05f) * 0.03f;
        leftArm.xRot = ARMS + sway;
        rightArm.xRot = ARMS - sway;
        // Offsetting by the entity id times 37 staggers the 160-tick cycle so several merchants
        // don't rub their hands at once; the rub runs for the last 20 ticks of each cycle.
        float phase = (ageInTicks + merchant.getId() * 37) % 160.0f;
        // Outside the rub window zRot keeps its baked ±0.1 tilt from resetPose; inside it both
        // arms share the same rub offset, so the hands move together.
        if (phase > 140.0f) {
            float rub = Mth.sin(ageInTicks * 0.9f) * 0.12f;
            leftArm.zRot = 0.15f + rub;
            rightArm.zRot = -0.15f + rub;
        }
    }
}
