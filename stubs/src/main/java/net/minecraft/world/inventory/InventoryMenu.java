// Stand-in for Minecraft's InventoryMenu (not available here): the player's own inventory screen.
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
