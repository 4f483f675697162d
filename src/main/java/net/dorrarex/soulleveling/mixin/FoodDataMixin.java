/*
 * Mixin at the head of the food data tick: when Limveld.suspendsHunger reports the player's level,
 * food is pinned at 20, saturation and exhaustion go to zero, and the vanilla tick is cancelled;
 * in every other level the vanilla tick runs unchanged.
 */
package net.dorrarex.soulleveling.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.dorrarex.soulleveling.instance.Limveld;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Limveld 挂起饥饿时：饱食度保持满值、饱和度与消耗清零，并跳过原版的饥饿 tick。
 */
@Mixin(FoodData.class)
public abstract class FoodDataMixin {

    @Inject(method = "tick(Lnet/minecraft/world/entity/player/Player;)V", at = @At("HEAD"), cancellable = true)
    private void soulleveling$noHungerInLimveld(Player player, CallbackInfo callback) {
        if (!Limveld.suspendsHunger(player.level())) {
            return;
        }
        // The double cast reaches FoodData's own setters, because the mixin class is not a
        // FoodData at compile time.
        FoodData self = (FoodData) (Object) this;
        self.setFoodLevel(20);
        self.setSaturation(0.0F);
        self.setExhaustion(0.0F);
        callback.cancel();
    }
}
