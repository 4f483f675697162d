// Stand-in for Minecraft's ProjectileWeaponItem (not available here): the item class, known by its type.
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
