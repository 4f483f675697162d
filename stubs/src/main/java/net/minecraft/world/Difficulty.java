// Stand-in for Minecraft's Difficulty (not available here): the four difficulties.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
