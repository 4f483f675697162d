// Stand-in for NeoForge SPI's IModInfo (not available here): a mod's metadata, here only its display name.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getDisplayName();
}
