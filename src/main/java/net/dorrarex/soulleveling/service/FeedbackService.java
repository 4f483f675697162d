/*
 * Gives a level-up and a recovered Lost Soul their feedback at a server player's position. Each
 * method plays one sound through the player's server level, with null as the source player so that
 * player hears it too, then sends one particle burst centred a block above the feet.
 */
package net.dorrarex.soulleveling.service;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/** The sound and particles that mark a level-up and a recovered Lost Soul. */
public final class FeedbackService {

    private FeedbackService() {
    }

    public static void playLevelUpFeedback(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.PLAYER_LEVELUP,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        // Thirty totem particles spread 0.5, 0.8 and 0.5 blocks around the centre at speed 0.1;
        // the soul burst below uses twenty with a tighter spread and slower speed.
        level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0, player.getZ(),
                30, 0.5, 0.8, 0.5, 0.1);
    }

    public static void playSoulRecoveryFeedback(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Unlike PLAYER_LEVELUP, SOUL_ESCAPE is unwrapped with value() to get the sound event
        // itself.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1.0F, 1.0F);
        level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1.0, player.getZ(),
                20, 0.4, 0.6, 0.4, 0.05);
    }
}
