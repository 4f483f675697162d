/*
 * The death and clone handlers work together through the KEPT_ITEMS attachment. onPlayerDeath
 * writes a stamped tag holding the inventory list. On a death clone, onPlayerClone reads that tag
 * from the old player, empties the attachment and merges the items into the fresh inventory.
 * Nothing is saved when the keepInventory rule is on, since the inventory then survives anyway, or
 * when the inventory is empty.
 */
package net.dorrarex.soulleveling.event;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.data.KeptItems;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.StoredItems;
import net.dorrarex.soulleveling.instance.Limveld;

/**
 * Keeps a player's items through death in Limveld, or anywhere when the keep-items option is enabled. On death the
 * inventory is saved to an attachment and cleared; on respawn the saved items are restored to the new player.
 */
public final class KeepItemsHandler {
    private KeepItemsHandler() {
    }

    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!Limveld.is(player.level()) && !SoulLevelConfig.KEEP_ITEMS_ON_DEATH.get()) {
            return;
        }
        if (player.isSpectator()) {
            return;
        }
        if (!player.serverLevel().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)
                && !player.getInventory().isEmpty()) {
            CompoundTag keptData = new CompoundTag();
            // The tag is stamped before the item list goes in, and StoredItems.read later reads
            // the same tag under the same "items" key.
            StoredItems.stamp(keptData);
            keptData.put("items", player.getInventory().save(new ListTag()));
            player.setData(ModAttachments.KEPT_ITEMS.get(), new KeptItems(Optional.of(keptData)));
            // Clearing after saving means the death leaves nothing in the inventory to drop.
            player.getInventory().clearContent();
        }
    }

    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Clones that are not deaths leave the attachment untouched.
        if (!event.isWasDeath()) {
            return;
        }
        if (!(event.getOriginal() instanceof ServerPlayer old) || !(event.getEntity() instanceof ServerPlayer fresh)) {
            return;
        }
        Optional<CompoundTag> keptData = old.getData(ModAttachments.KEPT_ITEMS.get()).data();
        if (keptData.isEmpty()) {
            return;
        }
        // The attachment is emptied before restoring, so the same saved items cannot be restored a
        // second time.
        old.setData(ModAttachments.KEPT_ITEMS.get(), KeptItems.EMPTY);

        // Loading into a scratch Inventory lets the saved items be walked slot by slot and matched
        // against what the fresh inventory already holds.
        Inventory saved = new Inventory(fresh);
        saved.load(StoredItems.read(keptData.get(), "items"));
        Inventory target = fresh.getInventory();
        for (int slot = 0; slot < saved.getContainerSize(); slot++) {
            ItemStack stack = saved.getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // An occupied slot keeps its item; the saved stack goes wherever it fits instead.
            if (target.getItem(slot).isEmpty()) {
                target.setItem(slot, stack);
            } else {
                // placeItemBackInInventory drops any part that does not fit at the player.
                target.placeItemBackInInventory(stack);
            }
        }
    }
}
