// Stand-in for Minecraft's CreativeModeTabs (not available here): the keys of the vanilla tabs the mod names, registered with a few vanilla items.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> OP_BLOCKS = key("op_blocks");

    static {
        // Only two tabs, each with a handful of items, are registered here, unlike Minecraft's
        // full set of tabs and contents.
        register(COMBAT, CreativeModeTab.builder().title(Component.translatable("itemGroup.combat"))
                .icon(() -> new ItemStack(Items.IRON_SWORD))
                .displayItems((parameters, output) -> {
                    output.accept(Items.STONE_SWORD);
                    output.accept(Items.IRON_SWORD);
                    output.accept(Items.STONE_AXE);
                    output.accept(Items.MACE);
                    output.accept(Items.SHIELD);
                    output.accept(Items.BOW);
                    output.accept(Items.ARROW);
                    output.accept(Items.SPECTRAL_ARROW);
                    output.accept(Items.LEATHER_HELMET);
                    output.accept(Items.LEATHER_CHESTPLATE);
                    output.accept(Items.TOTEM_OF_UNDYING);
                }).build());
        register(OP_BLOCKS, CreativeModeTab.builder().title(Component.translatable("itemGroup.op"))
                .icon(() -> new ItemStack(Items.BARRIER))
                .displayItems((parameters, output) -> {
                    if (parameters.hasPermissions()) output.accept(Items.BARRIER);
                }).build());
    }

    private CreativeModeTabs() {
    }

    /** Every registered tab: the vanilla ones here and, once their RegisterEvent has run, the mods'. */
    public static List<CreativeModeTab> allTabs() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.stream().toList();
    }

    private static ResourceKey<CreativeModeTab> key(String name) {
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace(name));
    }

    private static void register(ResourceKey<CreativeModeTab> key, CreativeModeTab tab) {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key.location(), tab);
    }
}
