// Stand-in for Minecraft's MaceItem (not available here): the item class, known by its type.
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }
}
