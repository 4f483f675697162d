// Stand-in for Minecraft's FoodData (not available here): a player's food level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;
    private float exhaustionLevel;

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    public void setExhaustion(float exhaustion) {
        this.exhaustionLevel = exhaustion;
    }

    /** One tick: exhaustion wears saturation, then food, away. */
    public void tick(net.minecraft.world.entity.player.Player player) {
        // No healing or starving here, unlike Minecraft.
        if (exhaustionLevel > 4.0f) {
            exhaustionLevel -= 4.0f;
            if (saturationLevel > 0.0f) saturationLevel = Math.max(0.0f, saturationLevel - 1.0f);
            else foodLevel = Math.max(0, foodLevel - 1);
        }
    }
}
