// Stand-in for Minecraft's Mob (not available here): a living entity with a target, goals, a brain, a leash area and persistence; no AI runs.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private final Brain<?> brain = new Brain<>();
    private final BodyRotationControl bodyRotationControl;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean persistenceRequired;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1.0f;

    /**
     * Goals are registered here even on a client level, whereas the game's Mob skips registerGoals
     * there.
     */
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.bodyRotationControl = createBodyControl();
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this);
    }

    public LivingEntity getTarget() {
        return target;
    }

    /** Sets the target through NeoForge's change-target event, which may change or veto it. */
    public void setTarget(LivingEntity newTarget) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, newTarget));
        if (!event.isCanceled()) {
            target = event.getNewAboutToBeSetTarget();
            getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, target);
        }
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /**
     * The game's Mob returns true here and checks persistence elsewhere, but this stub folds that
     * check in.
     */
    public boolean removeWhenFarAway(double distance) {
        return !persistenceRequired;
    }

    public void restrictTo(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /**
     * The pitch is fixed here, whereas the game randomises it around 1, and higher for babies.
     */
    public float getVoicePitch() {
        return 1.0f;
    }

    protected SoundEvent getAmbientSound() {
        return null;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    protected SoundEvent getDeathSound() {
        return null;
    }

    protected void doPush(Entity entity) {
    }

    /** A player's click on the mob. */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /**
     * The reward is a fixed 5 here, whereas the game's Mob derives it from its reward value and
     * equipment.
     */
    @Override
    protected int getExperienceReward() {
        return 5;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }
}
