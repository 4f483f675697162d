// Stand-in for Minecraft's Projectile (not available here): something shot by an owner that flies along its motion and hits blocks and entities.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(Entity owner) {
        this.cachedOwner = owner;
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (cachedOwner == null && ownerId != null && level() instanceof ServerLevel server) cachedOwner = server.getEntity(ownerId);
        return cachedOwner;
    }

    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize()
                .add(random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy,
                        random.nextGaussian() * 0.0075 * inaccuracy)
                .scale(speed);
        setDeltaMovement(direction);
        setYRot((float) (Mth.RAD_TO_DEG * Math.atan2(direction.x, direction.z)));
        setXRot((float) (Mth.RAD_TO_DEG * Math.atan2(direction.y, direction.horizontalDistance())));
    }

    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float speed, float inaccuracy) {
        Vec3 look = Vec3.directionFromRotation(xRot, yRot);
        shoot(look.x, look.y + -Mth.sin((xRot + roll) * Mth.DEG_TO_RAD) - look.y, look.z, speed, inaccuracy);
        // The shooter's vertical motion is never added, unlike Minecraft, which adds it when the
        // shooter is off the ground.
        setDeltaMovement(getDeltaMovement().add(shooter.getDeltaMovement().x, 0, shooter.getDeltaMovement().z));
    }

    protected boolean canHitEntity(Entity target) {
        return !target.isSpectator() && target.isAlive() && target.isPickable() && target != getOwner();
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    /** One step along the motion: the first entity or solid block on the way is hit. */
    protected void moveAndHit() {
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        AABB sweep = getBoundingBox().expandTowards(motion.x, motion.y, motion.z).inflate(1.0);
        Entity hitEntity = null;
        double best = Double.MAX_VALUE;
        for (Entity target : level().getEntities(this, sweep, this::canHitEntity)) {
            AABB box = target.getBoundingBox().inflate(0.3);
            for (int step = 0; step <= 8; step++) {
                Vec3 point = from.lerp(to, step / 8.0);
                if (box.contains(point) && from.distanceToSqr(point) < best) {
                    best = from.distanceToSqr(point);
                    hitEntity = target;
                    break;
                }
            }
        }
        // Entities are tested before blocks, so an entity behind a wall on the path is still hit,
        // unlike Minecraft, which ends the entity search at the first block struck.
        if (hitEntity != null) {
            onHit(new EntityHitResult(hitEntity));
            return;
        }
        int steps = Math.max(1, (int) Math.ceil(motion.length() * 4));
        for (int step = 1; step <= steps; step++) {
            Vec3 point = from.lerp(to, (double) step / steps);
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (!level().getBlockState(pos).isAir() && level().getBlockState(pos).isSolid()) {
                setPos(point);
                // The hit face is always UP here, unlike Minecraft, which reports the face
                // actually struck.
                onHit(new BlockHitResult(point, net.minecraft.core.Direction.UP, pos, false));
                return;
            }
        }
        setPos(to);
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !isRemoved()) moveAndHit();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("Owner", ownerId);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
    }
}
