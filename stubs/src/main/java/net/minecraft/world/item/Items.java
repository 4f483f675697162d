// Stand-in for Minecraft's Items (not available here): the vanilla items the mod names, registered by id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Registers a few vanilla items with Minecraft's durability, stack sizes and weapon modifiers, but
 * unlike Minecraft the swords, the axe, the ender pearl and the potion are plain Item, and no
 * rarity or food is set, so the golden apple is not edible.
 */
public final class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item ARROW = register("arrow", new Item(new Item.Properties()));
    public static final Item BARRIER = register("barrier", new Item(new Item.Properties()));
    public static final Item BOW = register("bow", new ProjectileWeaponItem(new Item.Properties().durability(384)));
    public static final Item ENDER_PEARL = register("ender_pearl", new Item(new Item.Properties().stacksTo(16)));
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye", new Item(new Item.Properties()));
    public static final Item FIRE_CHARGE = register("fire_charge", new Item(new Item.Properties()));
    public static final Item GOAT_HORN = register("goat_horn", new Item(new Item.Properties().stacksTo(1)));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item(new Item.Properties()));
    public static final Item INK_SAC = register("ink_sac", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties().durability(250).attributes(weapon(5, -2.4))));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new ArmorItem(EquipmentSlot.CHEST, new Item.Properties().durability(80)));
    public static final Item LEATHER_HELMET = register("leather_helmet", new ArmorItem(EquipmentSlot.HEAD, new Item.Properties().durability(55)));
    public static final Item MACE = register("mace", new MaceItem(new Item.Properties().durability(500)));
    public static final Item POTION = register("potion", new Item(new Item.Properties().stacksTo(1)));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().durability(336)));
    public static final Item SPECTRAL_ARROW = register("spectral_arrow", new Item(new Item.Properties()));
    public static final Item STONE_AXE = register("stone_axe", new Item(new Item.Properties().durability(131).attributes(weapon(8, -3.2))));
    public static final Item STONE_SWORD = register("stone_sword", new Item(new Item.Properties().durability(131).attributes(weapon(4, -2.4))));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item(new Item.Properties().stacksTo(1)));

    private Items() {
    }

    /** A melee weapon's attack damage and speed, added to the player's own in the main hand. */
    private static ItemAttributeModifiers weapon(double damage, double speed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, speed, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static Item register(String path, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, path, item);
    }
}
