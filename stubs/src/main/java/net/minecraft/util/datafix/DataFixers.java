// Stand-in for Minecraft's DataFixers (not available here): the one data fixer; the stand-in game has no older data versions to upgrade.
package net.minecraft.util.datafix;

public final class DataFixers {
    private static final DataFixer FIXER = new DataFixer();

    private DataFixers() {
    }

    public static DataFixer getDataFixer() {
        return FIXER;
    }

    public static final class DataFixer {
        private DataFixer() {
        }
    }
}
