/*
 * Mixin at the start of the server's per-level time synchronization. LimveldTime.synchronize is
 * asked about each level, and the vanilla sync for that level is skipped only when it returns
 * true.
 */
package net.dorrarex.soulleveling.mixin;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.dorrarex.soulleveling.expedition.LimveldTime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * LimveldTime 接管该维度的时间同步时，取消原版 synchronizeTime。
 * require=0：找不到目标方法时注入不生效。
 */
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {

    @Inject(method = "synchronizeTime", at = @At("HEAD"), cancellable = true, require = 0)
    private void soulleveling$runClocks(ServerLevel level, CallbackInfo callback) {
        // On false, the vanilla method continues, so levels that LimveldTime does not take over
        // keep the normal time sync.
        if (LimveldTime.synchronize(level)) {
            callback.cancel();
        }
    }
}
