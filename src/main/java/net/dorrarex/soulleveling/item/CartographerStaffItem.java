package net.dorrarex.soulleveling.item;

import net.minecraft.world.item.Item;

/**
 * The Cartographer's Staff: the editor's marker tool. A plain item on the server; the client's
 * staff input and targeting handle its clicks.
 */
public class CartographerStaffItem extends Item {

    /**
     * It has no behaviour of its own; only the item properties are passed on.
     */
    public CartographerStaffItem(Properties properties) {
        super(properties);
    }
}
