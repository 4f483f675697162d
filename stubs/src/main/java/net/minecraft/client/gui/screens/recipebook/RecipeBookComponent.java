// Stand-in for Minecraft's RecipeBookComponent (not available here): whether the recipe book panel is open.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent {
    private boolean visible;

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
