// Stand-in for Minecraft's Explosion (not available here): the stand-in game has no explosions; the type exists for the entities that ignore them.
package net.minecraft.world.level;

public class Explosion {
}
