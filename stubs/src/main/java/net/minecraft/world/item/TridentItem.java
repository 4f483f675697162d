// Stand-in for Minecraft's TridentItem (not available here): the item class, known by its type.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
