package net.dorrarex.soulleveling.expedition;

import com.mojang.logging.LogUtils;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.dorrarex.soulleveling.compat.CuriosCompat;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.KitDef;
import net.dorrarex.soulleveling.data.ExpeditionStash;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.StoredItems;
import net.dorrarex.soulleveling.entity.SpiritHawk;

import org.slf4j.Logger;

/**
 * Moves players between Limveld and everywhere else, keeping inventories isolated when
 * configured.
 * <p>
 * Isolation works by stashing each player's inventory into their
 * {@link net.dorrarex.soulleveling.data.ExpeditionStash} attachment and handing out the run's
 * kit. On return the stash is restored and the attachment cleared.
 */
public final class PartyTransfer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** How long the slow falling lasts when the configured drop is high enough to matter. */
    private static final int SLOW_FALL_TICKS = 400;

    private PartyTransfer() {
    }

    /**
     * Sends a player into the run's dimension, dropping in above the landing position.
     *
     * @param landing the block position the player drops in above
     * @param kit     the run's kit to equip when inventories are isolated, or empty for none
     */
    public static void depart(ServerPlayer player, ServerLevel limveld, BlockPos landing, Optional<KitDef> kit) {
        // The stash is written before the teleport so the return address is the player's position
        // outside Limveld.
        stashAndEquip(player, kit);

        int height = SoulLevelConfig.DROP_IN_HEIGHT.get();
        // Keep the player's yaw and tilt the view slightly downward.
        LimveldBorder.teleport(player, limveld, landing.getX() + 0.5D, landing.getY() + height, landing.getZ() + 0.5D,
                player.getYRot(), 20.0F);
        player.resetFallDistance();
        // Drops of three blocks or fewer get no slow falling.
        if (height > 3) {
            // Slow falling softens drops from a height.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, SLOW_FALL_TICKS, 0, false, false, true));
        }
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Departs and seats the player on the given hawk.
     *
     * @return whether the player started riding the hawk
     */
    public static boolean departOnto(ServerPlayer player, ServerLevel limveld, SpiritHawk hawk,
                                     Optional<KitDef> kit) {
        stashAndEquip(player, kit);

        Vec3 seat = hawk.hangPosition();
        LimveldBorder.teleport(player, limveld, seat.x, seat.y, seat.z, hawk.getYRot(), 15.0F);
        player.resetFallDistance();
        // The hawk is mounted after the teleport so both are in the same level; the result tells
        // the caller whether seating worked.
        boolean riding = player.startRiding(hawk, true);
        player.inventoryMenu.broadcastChanges();
        return riding;
    }

    /**
     * Departs to the given position in mid-air.
     */
    public static void departAirborne(ServerPlayer player, ServerLevel limveld, Vec3 position, Optional<KitDef> kit) {
        stashAndEquip(player, kit);

        LimveldBorder.teleport(player, limveld, position.x, position.y, position.z, player.getYRot(), 30.0F);
        player.resetFallDistance();
        player.inventoryMenu.broadcastChanges();
    }

    /**
     * Records the return address, then, when isolating, saves and clears inventory, effects,
     * curios and experience before giving out the kit. The attachment is always written, even when
     * not isolating, so returnHome still knows where to send the player.
     */
    private static void stashAndEquip(ServerPlayer player, Optional<KitDef> kit) {
        // Close any open container before the inventory is stashed.
        player.closeContainer();
        CompoundTag stash = whereFrom(player);
        boolean isolate = SoulLevelConfig.ISOLATE_INVENTORY.get();
        // Stored per stash so the return follows the setting at departure, not any later change.
        stash.putBoolean("isolated", isolate);

        if (isolate) {
            ListTag inventory = player.getInventory().save(new ListTag());
            LOGGER.info("SoulLeveling: stashing {} stacks of {} for an expedition.", inventory.size(),
                    player.getGameProfile().getName());
            stash.put("inventory", inventory);

            // Status effects are stashed too and cleared for the run.
            ListTag effects = new ListTag();
            for (MobEffectInstance effect : player.getActiveEffects()) {
                effects.add(effect.save());
            }
            stash.put("effects", effects);

            CuriosCompat.saveAndClear(player).ifPresent(tag -> stash.put("curios", tag));

            // Experience is stashed and reset to zero for the run.
            stash.putInt("xpLevel", player.experienceLevel);
            stash.putFloat("xpProgress", player.experienceProgress);
            stash.putInt("xpTotal", player.totalExperience);

            // Clearing happens only after every part has been saved into the stash; reversing the
            // order would lose items.
            player.getInventory().clearContent();
            player.removeAllEffects();
            setExperience(player, 0, 0.0F, 0);

            kit.ifPresent(value -> giveKit(player, value));
        }

        player.setData(ModAttachments.EXPEDITION_STASH.get(), new ExpeditionStash(Optional.of(stash)));

        // Survival players go into adventure mode for the run when configured.
        if (SoulLevelConfig.ADVENTURE_MODE.get() && player.gameMode.getGameModeForPlayer() == GameType.SURVIVAL) {
            player.setGameMode(GameType.ADVENTURE);
        }
    }

    /**
     * Records where a watcher will be taken back to, and their game mode, without stashing their
     * belongings.
     */
    public static void stashForWatching(ServerPlayer player) {
        player.closeContainer();
        CompoundTag stash = whereFrom(player);
        stash.putBoolean("isolated", false);
        stash.putBoolean("watcher", true);
        // Stored so returnHome restores the watcher's game mode; expedition stashes leave it out.
        stash.putInt("gameMode", player.gameMode.getGameModeForPlayer().getId());
        player.setData(ModAttachments.EXPEDITION_STASH.get(), new ExpeditionStash(Optional.of(stash)));
        LOGGER.info("SoulLeveling: {} starts watching a run.", player.getGameProfile().getName());
    }

    /** The return address shared by both kinds of departure. */
    private static CompoundTag whereFrom(ServerPlayer player) {
        CompoundTag stash = new CompoundTag();
        // StoredItems.read later reads the inventory using this stamp.
        StoredItems.stamp(stash);
        stash.putString("dimension", player.level().dimension().location().toString());
        stash.putDouble("x", player.getX());
        stash.putDouble("y", player.getY());
        stash.putDouble("z", player.getZ());
        stash.putFloat("yaw", player.getYRot());
        stash.putFloat("pitch", player.getXRot());
        return stash;
    }

    /**
     * Progress and total are set before the level, so the level change is applied on top of the
     * given values.
     */
    private static void setExperience(ServerPlayer player, int level, float progress, int total) {
        player.experienceProgress = progress;
        player.totalExperience = total;
        player.setExperienceLevels(level);
    }

    /** @return true when the player is away on an expedition and waiting to be returned */
    public static boolean hasStash(ServerPlayer player) {
        return !player.getData(ModAttachments.EXPEDITION_STASH.get()).isEmpty();
    }

    /**
     * Returns a player from Limveld: restores their stashed inventory and sends them back to where
     * they came from.
     *
     * @return true when a stash was present
     */
    public static boolean returnHome(ServerPlayer player) {
        // Returns false with no side effects when there is no stash, letting callers choose a
        // fallback.
        Optional<CompoundTag> stored = player.getData(ModAttachments.EXPEDITION_STASH.get()).data();
        if (stored.isEmpty()) {
            return false;
        }
        CompoundTag stash = stored.get();
        player.closeContainer();
        // The attachment is cleared before restoring, so a failure partway cannot hand the same
        // stash back twice.
        player.setData(ModAttachments.EXPEDITION_STASH.get(), ExpeditionStash.EMPTY);

        if (stash.getBoolean("isolated")) {
            ListTag inventory = StoredItems.read(stash, "inventory");
            LOGGER.info("SoulLeveling: giving {} back {} stashed stacks.",
                    player.getGameProfile().getName(), inventory.size());
            // Clearing first removes kit items, so they do not mix with the restored inventory.
            player.getInventory().clearContent();
            player.getInventory().load(inventory);

            if (stash.get("curios") instanceof ListTag curios) {
                CuriosCompat.restore(player, curios);
            }
            // Experience is restored only when it was saved as an int.
            if (stash.contains("xpLevel", Tag.TAG_INT)) {
                setExperience(player, stash.getInt("xpLevel"), stash.getFloat("xpProgress"),
                        stash.getInt("xpTotal"));
            }

            // Effects gained during the run are removed before the stashed ones are reapplied;
            // entries that fail to load are skipped.
            player.removeAllEffects();
            ListTag effects = stash.getList("effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < effects.size(); i++) {
                MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
                if (effect != null) {
                    player.addEffect(effect);
                }
            }
            player.inventoryMenu.broadcastChanges();
        }

        // An unparsable or no longer loaded dimension falls back to the overworld spawn.
        ServerLevel level = resolveLevel(player.getServer(), stash.getString("dimension"));
        if (level == null) {
            sendToWorldSpawn(player);
        } else {
            LimveldBorder.teleport(player, level, stash.getDouble("x"),
                    stash.getDouble("y"), stash.getDouble("z"),
                    stash.getFloat("yaw"), stash.getFloat("pitch"));
        }

        // Restore the game mode recorded in the stash, if any.
        if (stash.contains("gameMode", Tag.TAG_INT)) {
            net.minecraft.world.level.GameType mode = net.minecraft.world.level.GameType.byId(stash.getInt("gameMode"));
            if (player.gameMode.getGameModeForPlayer() != mode) {
                player.setGameMode(mode);
            }
        }

        player.resetFallDistance();
        return true;
    }

    /**
     * Sends a player to the overworld spawn, the last resort when their stashed destination is gone
     * or they have no stash to return to.
     */
    public static void sendToWorldSpawn(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) {
            return;
        }

        ServerLevel overworld = server.overworld();
        net.minecraft.core.BlockPos spawn = overworld.getSharedSpawnPos();
        LimveldBorder.teleport(player, overworld, spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D,
                player.getYRot(), player.getXRot());
    }

    /**
     * Returns null on a missing server, a malformed id or a dimension that is not loaded.
     */
    private static ServerLevel resolveLevel(MinecraftServer server, String dimension) {
        ResourceLocation id = server == null ? null : ResourceLocation.tryParse(dimension);
        if (id == null) {
            return null;
        }
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }

    private static void giveKit(ServerPlayer player, KitDef kit) {
        for (ItemStack original : kit.items()) {
            ItemStack stack = original.copy();
            EquipmentSlot slot = player.getEquipmentSlotForItem(stack);
            // Armour and offhand items go straight into their slot only when it is empty;
            // everything else, including items bumped from a filled slot, goes into the inventory.
            if ((slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR
                    || slot == EquipmentSlot.OFFHAND)
                    && player.getItemBySlot(slot).isEmpty()) {
                player.setItemSlot(slot, stack);
            } else {
                player.getInventory().placeItemBackInInventory(stack);
            }
        }
    }
}
