// Stand-in for Minecraft's LivingEntity (not available here): health, attributes, effects, equipment and the damage and death pipeline with NeoForge's events.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private int airSupply = 300;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private Player lastHurtByPlayer;
    private DamageSource lastDamageSource;
    public float yBodyRot;
    public float yBodyRotO;
    public int hurtTime;
    public boolean swinging;

    @SuppressWarnings("unchecked")
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type) : createLivingAttributes().build());
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.JUMP_STRENGTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // --- health ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0f, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0f) setHealth(getHealth() + amount);
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float absorption) {
        this.absorption = Math.max(0.0f, absorption);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0f;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    // --- attributes ---

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // --- effects ---

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance current = effects.get(effect.getEffect());
        // A weaker effect is refused and no effect event is posted, unlike Minecraft, which merges
        // the two instances and posts NeoForge's effect events; the source is ignored.
        if (current != null && current.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), new MobEffectInstance(effect));
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    public boolean removeAllEffects() {
        boolean any = !effects.isEmpty();
        effects.clear();
        return any;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(effects.values());
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    /** Puts a stack in a slot; the attribute modifiers of the old stack leave and the new one's apply. */
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = equipment.put(slot, stack);
        if (old != null) {
            old.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().forEach(entry -> {
                AttributeInstance instance = getAttribute(entry.attribute());
                if (instance != null && entry.slot().test(slot)) instance.removeModifier(entry.modifier().id());
            });
        }
        stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().forEach(entry -> {
            AttributeInstance instance = getAttribute(entry.attribute());
            if (instance != null && entry.slot().test(slot)) instance.addOrUpdateTransientModifier(entry.modifier());
        });
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public HumanoidArm getMainArm() {
        // Always right-handed here, while Minecraft takes a mob's handedness from its left-handed
        // flag and a player's from its settings.
        return HumanoidArm.RIGHT;
    }

    public void swing(InteractionHand hand) {
        // This only sets a flag that tick clears; the hand is ignored and no swing animation is
        // sent, unlike Minecraft.
        swinging = true;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swing(hand);
    }

    /** The slot an item is worn in: its own for armour and shields, else the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        net.minecraft.world.item.Equipable equipable = net.minecraft.world.item.Equipable.get(stack);
        return equipable != null ? equipable.getEquipmentSlot() : EquipmentSlot.MAINHAND;
    }

    public void stopUsingItem() {
    }

    public boolean onClimbable() {
        return false;
    }

    public boolean isFallFlying() {
        return false;
    }

    // --- combat ---

    /** Incoming-damage event, health falls (absorption first), post-damage event, then death at zero health. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled() || incoming.getAmount() <= 0.0f) return false;
        // No armour, protection, resistance, invulnerability ticks or knockback are applied here,
        // unlike Minecraft's hurt.
        float damage = incoming.getAmount();
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, damage));
        float dealt = Math.max(0.0f, pre.getNewDamage());
        float absorbed = Math.min(absorption, dealt);
        absorption -= absorbed;
        setHealth(getHealth() - (dealt - absorbed));
        hurtTime = 10;
        lastDamageSource = source;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            if (attacker instanceof Player player) lastHurtByPlayer = player;
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage, dealt));
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Killing a living entity is damage past its health that bypasses invulnerability, so it dies as from any hit. */
    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Death: the death event (cancelling it keeps the entity alive), then drops and experience. */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (getHealth() <= 0.0f) setHealth(1.0f);
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : getDrops()) {
            if (!stack.isEmpty()) drops.add(new ItemEntity(level(), getX(), getY(), getZ(), stack));
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lastHurtByPlayer != null)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
        int experience = getExperienceReward();
        if (experience > 0 && lastHurtByPlayer != null) {
            // Only the event is posted, and no experience orbs are spawned, unlike Minecraft.
            NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(this, lastHurtByPlayer, experience));
        }
        onDeath();
    }

    /** What the stand-in drops on death: the equipment. */
    protected List<ItemStack> getDrops() {
        // Minecraft drops loot-table items and equipment by drop chance; here every equipped stack
        // drops and its slot is emptied.
        List<ItemStack> drops = new ArrayList<>();
        for (Iterator<ItemStack> it = equipment.values().iterator(); it.hasNext(); ) {
            drops.add(it.next());
            it.remove();
        }
        return drops;
    }

    protected int getExperienceReward() {
        return 0;
    }

    /** After a death that was not cancelled: mobs are removed; players wait for the respawn. */
    protected void onDeath() {
        remove(RemovalReason.KILLED);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        swinging = false;
        effects.values().removeIf(effect -> !effect.tick(this));
    }

    // --- saving ---

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health is saved, unlike Minecraft, which also saves effects, absorption, attributes
        // and more.
        tag.putFloat("Health", health);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
