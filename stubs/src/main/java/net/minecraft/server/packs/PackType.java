// Stand-in for Minecraft's PackType (not available here): resource packs or data packs.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES, SERVER_DATA
}
