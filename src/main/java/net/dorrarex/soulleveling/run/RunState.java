package net.dorrarex.soulleveling.run;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.dorrarex.soulleveling.content.ContentRegistry;
import net.dorrarex.soulleveling.content.ShopDef;
import net.dorrarex.soulleveling.content.SoulContent;
import net.dorrarex.soulleveling.entity.Merchant;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.layout.Marker;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * Everything the run registers: locations, zones, graces, altars, merchants.
 */
public final class RunState {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<LocationInstance> locations = new ArrayList<>();
    private final List<SpawnZone> zones = new ArrayList<>();
    private final List<BlockPos> graces = new ArrayList<>();
    private final List<BlockPos> altars = new ArrayList<>();
    private final List<BlockPos> merchants = new ArrayList<>();
    /**
     * Starts true so the first check always sends a map.
     */
    private boolean mapDirty = true;
    /** Owner of the run, used to tag the entities this state creates; may be null. */
    private UUID owner;

    void add(LocationInstance location) {
        this.locations.add(location);
    }

    void addZone(SpawnZone zone) {
        this.zones.add(zone);
    }

    /** Ambient-pack zones in the run. */
    public List<SpawnZone> zones() {
        return Collections.unmodifiableList(this.zones);
    }

    /** True inside any location's footprint widened by {@code padding}. */
    public boolean insideLocation(double x, double z, int padding) {
        for (LocationInstance location : locations) {
            // Only X and Z are compared, so height never counts.
            if (ZoneRules.within(x, z, location.center().getX(), location.center().getZ(),
                    location.footprint(), padding)) {
                return true;
            }
        }
        return false;
    }

    /** True when closer than {@code radius} (horizontally) to any run grace. */
    public boolean nearGrace(double x, double z, double radius) {
        for (BlockPos grace : graces) {
            double dx = x - (grace.getX() + 0.5);
            double dz = z - (grace.getZ() + 0.5);
            // Squared distances avoid a square root; the grace is measured from its block center,
            // and exactly on the radius counts as outside.
            if (dx * dx + dz * dz < radius * radius) {
                return true;
            }
        }
        return false;
    }

    /** Passes a new day on to every zone. */
    public void newDay() {
        zones.forEach(SpawnZone::newDay);
    }

    int nextIndex() {
        // Index equals list size because locations are only appended, never removed.
        return this.locations.size();
    }

    public List<LocationInstance> locations() {
        return Collections.unmodifiableList(this.locations);
    }

    public List<BlockPos> graces() {
        return Collections.unmodifiableList(this.graces);
    }

    /**
     * Lights a campfire grace at {@code pos}, or at a nearby safe spot when
     * {@code pos} can't take a block, and registers it. Returns where it went.
     */
    public Optional<BlockPos> lightGrace(ServerLevel level, BlockPos pos) {
        SafePlacement.ensureLoaded(level, pos);
        // An empty result means no spot was found; then no grace is placed or recorded.
        Optional<BlockPos> spot = SafePlacement.canPlaceBlockAt(level, pos)
                ? Optional.of(pos)
                : SafePlacement.findBlockPlacement(level, pos);
        spot.ifPresent(position -> {
            level.setBlock(position, Blocks.CAMPFIRE.defaultBlockState(), Block.UPDATE_ALL);
            // The spot actually used is stored, which may differ from the requested pos.
            this.graces.add(position.immutable());
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    position.getX() + 0.5, position.getY() + 0.6, position.getZ() + 0.5,
                    20, 0.4, 0.7, 0.4, 0.02);
            level.playSound(null, position, SoundEvents.RESPAWN_ANCHOR_SET_SPAWN, SoundSource.BLOCKS, 0.8F, 1.1F);
            mapDirty = true;
        });
        return spot;
    }

    /** Sets the run's owner, which is stamped onto the merchants this state creates. */
    void setOwner(UUID owner) {
        this.owner = owner;
    }

    public UUID owner() {
        return owner;
    }

    public List<BlockPos> merchants() {
        return Collections.unmodifiableList(this.merchants);
    }

    /**
     * One merchant from its marker: {@code stock} picks the shop, {@code facing}
     * turns it (the placement rotation turns the authored value), and the shop's
     * name, if any, becomes its name.
     */
    public void placeMerchant(ServerLevel level, Marker marker, BlockPos pos,
                              Rotation rotation) {
        Optional<ResourceLocation> stock =
                marker.param("stock").map(ResourceLocation::tryParse);
        // A missing or malformed stock id gives no merchant.
        if (stock.isEmpty()) {
            LOGGER.warn("SoulLeveling: merchant marker without stock= at {}", pos);
            return;
        }
        Direction facing = marker.param("facing").map(Direction::byName)
                .filter(direction -> direction.getAxis().isHorizontal()).orElse(Direction.SOUTH);
        // The authored facing is turned by the structure rotation, then converted to yaw.
        float yaw = rotation.rotate(facing).toYRot();
        SafePlacement.ensureLoaded(level, pos);
        Merchant merchant = ModEntities.MERCHANT.get().create(level);
        // Creating the entity can fail; then nothing is recorded and no camp is built.
        if (merchant == null) {
            return;
        }
        merchant.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        merchant.setYHeadRot(yaw);
        merchant.setYBodyRot(yaw);
        merchant.setShop(stock.get());
        merchant.setCustomName(ContentRegistry.get().shop(stock.get())
                .flatMap(ShopDef::name)
                .map(Component::translatable)
                .orElseGet(() -> Component.translatable(
                        "entity.soulleveling.merchant")));
        merchant.setCustomNameVisible(true);
        if (owner != null) {
            ExpeditionSpawner.tagOwned(merchant, owner);
        }
        if (level.addFreshEntity(merchant)) {
            // The merchant is recorded only once it has joined the level, and the camp is built
            // only then.
            merchants.add(pos.immutable());
            mapDirty = true;
            // Builds the camp around the merchant's front unless the marker sets camp=off.
            if (!"off".equals(marker.param("camp", "on"))) {
                MerchantCamp.build(level, pos, rotation.rotate(facing));
            }
        }
    }

    public List<BlockPos> altars() {
        return Collections.unmodifiableList(this.altars);
    }

    public boolean isAltar(BlockPos pos) {
        // A list lookup by block position equality, so its cost grows with the number of altars.
        return altars.contains(pos);
    }

    /** Places the configured flask altar block and registers it. */
    public void placeAltar(ServerLevel level, BlockPos pos) {
        SafePlacement.ensureLoaded(level, pos);
        // The block is set and registered without checking the spot, unlike graces.
        level.setBlock(pos, LocationPlacer.altarState(), Block.UPDATE_ALL);
        altars.add(pos.immutable());
        mapDirty = true;
    }

    /** Ticks every location and zone; a location reporting a change marks the map dirty. */
    public void tick(Expedition expedition, ServerLevel level,
                     SoulContent content) {
        for (LocationInstance location : this.locations) {
            if (location.tick(expedition, level, content, this)) {
                mapDirty = true;
            }
        }
        for (SpawnZone zone : zones) {
            zone.tick(expedition, level, content, this);
        }
    }

    /** An entity died in this run; if it guards a location, that location checks the clear. */
    public void onEntityDeath(LivingEntity entity) {
        OptionalInt index = ExpeditionSpawner.locationOf(entity);
        // The index comes from the entity's tag and is range-checked, so a stale or foreign tag is
        // ignored.
        if (index.isPresent() && index.getAsInt() >= 0 && index.getAsInt() < this.locations.size()) {
            this.locations.get(index.getAsInt()).onGuardianDeath(entity);
        }
    }

    /** Returns whether the map changed since the last call, and clears the flag. */
    public boolean consumeMapDirty() {
        boolean dirty = this.mapDirty;
        this.mapDirty = false;
        return dirty;
    }

    /** Removes a player from every location's viewers. */
    public void removeViewer(ServerPlayer player) {
        this.locations.forEach(location -> location.removeViewer(player));
    }

    /** Removes every location's boss bar. */
    public void finish() {
        this.locations.forEach(LocationInstance::removeBossBar);
    }
}
