package net.dorrarex.soulleveling.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.ShopDef;
import net.dorrarex.soulleveling.shop.MerchantService;

/**
 * The store NPC. It stands still, turns its body directly with its head rotation, shows a soul-fire
 * lantern flame and opens its shop when used.
 */
public class Merchant extends PathfinderMob {
    /**
     * Lantern offset in the entity's local frame; rotated by body yaw in tick to place the flame.
     */
    public static final float LANTERN_X = 0.62f;
    public static final float LANTERN_Z = -0.35f;

    private static final String DATA_SHOP = "Shop";

    /** How many stocked items the NPC shows. */
    private static final int WARES = 3;
    /** One synced slot per shown ware: clients read the stock, the catalogue stays server-side. */
    private static final List<EntityDataAccessor<ItemStack>> WARE_DATA = List.of(
            SynchedEntityData.defineId(Merchant.class, EntityDataSerializers.ITEM_STACK),
            SynchedEntityData.defineId(Merchant.class, EntityDataSerializers.ITEM_STACK),
            SynchedEntityData.defineId(Merchant.class, EntityDataSerializers.ITEM_STACK));

    /**
     * Null until a shop is assigned or loaded; null leaves all wares empty.
     */
    private ResourceLocation shop;

    public Merchant(EntityType<? extends Merchant> type, Level level) {
        super(type, level);
        // The merchant is never despawned, and setInvulnerable turns away ordinary damage.
        setPersistenceRequired();
        setInvulnerable(true); // a permanent vendor
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        for (EntityDataAccessor<ItemStack> ware : WARE_DATA) {
            builder.define(ware, ItemStack.EMPTY);
        }
    }

    /** The stocked wares, for the renderer — empty until a shop is assigned. */
    public List<ItemStack> wares() {
        // Always returns exactly three stacks; empty slots hold ItemStack.EMPTY.
        List<ItemStack> wares = new ArrayList<>(WARES);
        for (EntityDataAccessor<ItemStack> ware : WARE_DATA) {
            wares.add(entityData.get(ware));
        }
        return wares;
    }

    /** Loads the costliest stocked offers into the synced slots. */
    private void refreshWares() {
        if (level().isClientSide() || shop == null) {
            return; // the client reads what the server syncs
        }
        // An unknown shop id gives an empty list, which clears every slot below.
        List<ItemStack> goods = ContentRegistry.get().shop(shop).map(def -> def.offers().stream()
                        .filter(offer -> offer.item().isPresent()) // only offers with an item can be shown
                        .sorted(Comparator.comparingLong(ShopDef.Offer::price).reversed()) // costliest first
                        .map(offer -> offer.item().get().copyWithCount(1))
                        .limit(WARES)
                        .toList()) // resolve fully before mutating any synced slot
                .orElse(List.of());
        // Every slot is written, so wares from an earlier shop never linger past the new list.
        for (int index = 0; index < WARE_DATA.size(); index++) {
            entityData.set(WARE_DATA.get(index), index < goods.size() ? goods.get(index) : ItemStack.EMPTY);
        }
    }

    @Override
    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this) {
            @Override
            public void clientTick() {
                // The body rotation is set directly in tick(), so vanilla's lagging body turn is skipped.
            }
        };
    }

    @Override
    public void tick() {
        super.tick();
        // Body yaw is pinned to head yaw each tick, and the old value matches too, so there is no
        // turn to blend.
        yBodyRot = getYHeadRot();
        yBodyRotO = yBodyRot;
        // Roughly one flame every 18 client ticks; the server does not spawn it.
        if (!level().isClientSide() || random.nextInt(18) != 0) {
            return;
        }
        // Rotates the local lantern offset into world space; the 180 degree shift lines the
        // model's facing up with Minecraft yaw.
        double radians = Math.toRadians(180f - yBodyRot);
        double sin = Math.sin(radians);
        double cos = Math.cos(radians);
        double x = getX() + LANTERN_X * cos + LANTERN_Z * sin;
        double z = getZ() - LANTERN_X * sin + LANTERN_Z * cos;
        level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, x, getY() + 0.45d,
                z, 0, 0.01 + random.nextDouble() * 0.01, 0);
    }

    @Override
    public float getVoicePitch() {
        return 0.65f + random.nextFloat() * 0.1f;
    }

    /** Rooted — zero movement speed. */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20d)
                .add(Attributes.MOVEMENT_SPEED, 0d);
    }

    @Override
    protected void registerGoals() {
        // No panic, no wandering — just look at whoever is near.
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(2, new RandomLookAroundGoal(this));
    }

    /** Which shop this NPC sells from, if one has been assigned. */
    public Optional<ResourceLocation> shop() {
        return Optional.ofNullable(shop);
    }

    /** Binds this NPC to a shop and loads its goods into the shown wares. */
    public void setShop(ResourceLocation shop) {
        this.shop = shop;
        // Reloads the shown wares at once; this does nothing on the client.
        refreshWares();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand counts, so one click does not open the shop twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            MerchantService.open(serverPlayer, this);
        }
        // Reports success on both sides so the client swings the hand while only the server opens
        // the shop.
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Only damage tagged as bypassing invulnerability can hurt it.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        // An immovable vendor — walking into it must never shove it across the floor.
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // the merchant is a fixture
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WANDERING_TRADER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WANDERING_TRADER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WANDERING_TRADER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (shop != null) {
            tag.putString(DATA_SHOP, shop.toString());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing or malformed id leaves shop null, which shows no wares.
        shop = tag.contains(DATA_SHOP) ? ResourceLocation.tryParse(tag.getString(DATA_SHOP)) : null;
        // The synced wares are not saved, so reload them from the shop.
        refreshWares();
    }
}
