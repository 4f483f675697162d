/*
 * Registers the mod's three staffs, the blessing item and a custom creative tab through NeoForge
 * deferred registers. None of them exists in the game until register attaches both registers to
 * the mod event bus. Creative listings come from two places: the custom tab's display list, and
 * onBuildCreativeTabs, which also puts the staffs into vanilla tabs. When the config allows it,
 * makeDurableItemsUnbreakable edits the default components of durable items.
 */
package net.dorrarex.soulleveling.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Unbreakable;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.dorrarex.soulleveling.config.SoulCommonConfig;

/**
 * Items and the mod's creative tab.
 */
public final class ModItems {

    private ModItems() {}

    /**
     * Every item here is registered under the soulleveling namespace.
     */
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("soulleveling");

    public static final DeferredItem<CartographerStaffItem> CARTOGRAPHER_STAFF = ITEMS.registerItem(
            "cartographer_staff", CartographerStaffItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    public static final DeferredItem<ArcaneStaffItem> ARCANE_STAFF = ITEMS.registerItem("arcane_staff",
            ArcaneStaffItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)
                    .attributes(staffAttributes(3.0, -2.6)));

    public static final DeferredItem<HolyStaffItem> HOLY_STAFF = ITEMS.registerItem("holy_staff",
            HolyStaffItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON)
                    .attributes(staffAttributes(4.0, -2.8)));

    /**
     * Both modifiers reuse the vanilla base attack ids and add to the player's base values, which
     * are 1.0 damage and 4.0 speed in vanilla. For the arcane staff, 3.0 and -2.6 give 4.0 damage
     * and 1.4 attacks per second. They apply only in the main hand.
     */
    private static ItemAttributeModifiers staffAttributes(double damage, double speed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID,
                        damage, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(Item.BASE_ATTACK_SPEED_ID,
                        speed, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "soulleveling");

    // The cartographer staff is only listed for players with operator permissions.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register(
            "soulleveling", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.soulleveling"))
                    .icon(() -> new ItemStack(ARCANE_STAFF.get()))
                    .displayItems((parameters, output) -> {
                        // The blessing item is not listed here or in onBuildCreativeTabs.
                        output.accept(ARCANE_STAFF.get());
                        output.accept(HOLY_STAFF.get());
                        if (parameters.hasPermissions())
                            output.accept(CARTOGRAPHER_STAFF.get());
                    })
                    .build());

    public static final DeferredItem<BlessingItem> BLESSING = ITEMS.registerItem("blessing",
            BlessingItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));

    public static void onBuildCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // The cartographer staff goes into the vanilla operator tab only when the viewer has
        // operator permissions, the same check the custom tab makes.
        if (event.getTabKey() == CreativeModeTabs.OP_BLOCKS && event.hasPermissions())
            event.accept(CARTOGRAPHER_STAFF);
        // Both combat staffs are also offered in the vanilla combat tab, in addition to the mod's
        // own tab.
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept(ARCANE_STAFF);
            event.accept(HOLY_STAFF);
        }
    }

    /**
     * When the unbreakable-items config option is on, every durable item (anything with a<br>
     * max-damage component) becomes unbreakable.
     */
    public static void makeDurableItemsUnbreakable(ModifyDefaultComponentsEvent event) {
        // The config value is read when the event fires; with the option off, default components
        // stay untouched.
        if (!SoulCommonConfig.unbreakableItems()) return;
        // Unbreakable(false) hides the tooltip line announcing the item as unbreakable; items
        // without MAX_DAMAGE are left as they are.
        event.modifyMatching(
                item -> item.components().has(DataComponents.MAX_DAMAGE),
                components -> components.set(DataComponents.UNBREAKABLE, new Unbreakable(false)));
    }

    /**
     * Both registers have to be attached to the mod bus before registration fires. The tab's icon
     * and display list resolve the item holders lazily, so they work once the items exist.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        TABS.register(modBus);
    }

    /**
     * Compares the stack's item with the registered holder, so it only works after registration
     * has run.
     */
    public static boolean isCartographerStaff(ItemStack stack) {
        return stack.is(CARTOGRAPHER_STAFF.get());
    }
}
