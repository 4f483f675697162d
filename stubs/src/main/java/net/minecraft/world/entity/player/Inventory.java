// Stand-in for Minecraft's Inventory (not available here): a player's 36 slots, armour and offhand, with its NBT form.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] ARMOR = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};

    public final Player player;
    public int selected;
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    /** A scratch inventory (not the player's own) keeps every slot here and leaves the player's equipment alone. */
    private final List<ItemStack> scratch = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE + ARMOR.length + 1, ItemStack.EMPTY));

    /** The hotbar's slot count. */
    public static int getSelectionSize() {
        return 9;
    }

    public Inventory(Player player) {
        this.player = player;
    }

    /** Slots 0-35 the main inventory, 36-39 armour (feet first), 40 the offhand. */
    public int getContainerSize() {
        return INVENTORY_SIZE + ARMOR.length + 1;
    }

    public ItemStack getItem(int slot) {
        if (player.getInventory() != this) return scratch.get(slot);
        // The hand, armour and offhand slots read the player's equipment here, while in the game
        // the player's equipment reads them from the inventory; any slot above 40 gives the
        // offhand, where the game gives an empty stack.
        if (slot < INVENTORY_SIZE) return slot == selected ? player.getItemBySlot(EquipmentSlot.MAINHAND) : items.get(slot);
        if (slot < INVENTORY_SIZE + ARMOR.length) return player.getItemBySlot(ARMOR[slot - INVENTORY_SIZE]);
        return player.getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public void setItem(int slot, ItemStack stack) {
        if (player.getInventory() != this) scratch.set(slot, stack);
        else if (slot < INVENTORY_SIZE) {
            if (slot == selected) player.setItemSlot(EquipmentSlot.MAINHAND, stack);
            else items.set(slot, stack);
        } else if (slot < INVENTORY_SIZE + ARMOR.length) {
            player.setItemSlot(ARMOR[slot - INVENTORY_SIZE], stack);
        } else {
            player.setItemSlot(EquipmentSlot.OFFHAND, stack);
        }
    }

    public int size() {
        return getContainerSize();
    }

    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    public boolean hasAnyMatching(Predicate<ItemStack> test) {
        for (int i = 0; i < getContainerSize(); i++) {
            if (test.test(getItem(i))) return true;
        }
        return false;
    }

    /** Into the selected slot if empty, else the first empty main slot; false when full. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // A stack merges only when all of it fits and the items match, without comparing
        // components, whereas the game's add also fills partial stacks and tries the offhand.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            int slot = (selected + i) % INVENTORY_SIZE;
            ItemStack current = getItem(slot);
            if (!current.isEmpty() && current.getItem() == stack.getItem() && current.getMaxStackSize() > 1
                    && current.getCount() + stack.getCount() <= current.getMaxStackSize()) {
                current.setCount(current.getCount() + stack.getCount());
                stack.setCount(0);
                return true;
            }
        }
        // Empty slots are searched from the selected slot, whereas the game takes the first empty
        // slot from 0.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            int slot = (selected + i) % INVENTORY_SIZE;
            if (getItem(slot).isEmpty()) {
                setItem(slot, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        return false;
    }

    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    public ListTag save(ListTag list) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack stack = getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putByte("Slot", (byte) (i < INVENTORY_SIZE ? i : i < INVENTORY_SIZE + ARMOR.length ? 100 + i - INVENTORY_SIZE : 150));
            list.add(stack.save(player.registryAccess(), tag));
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), tag);
            if (slot < INVENTORY_SIZE) setItem(slot, stack);
            else if (slot >= 100 && slot < 100 + ARMOR.length) setItem(INVENTORY_SIZE + slot - 100, stack);
            else if (slot == 150) setItem(INVENTORY_SIZE + ARMOR.length, stack);
        }
    }
}
