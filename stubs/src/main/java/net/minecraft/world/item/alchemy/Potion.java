// Stand-in for Minecraft's Potion (not available here): a kind of potion.
package net.minecraft.world.item.alchemy;

public class Potion {
}
