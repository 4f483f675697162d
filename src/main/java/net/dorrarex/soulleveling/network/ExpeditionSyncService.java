/*
 * Builds one ExpeditionSyncPayload and sends it to a single player. The payload carries a live
 * expedition's day, phase, pair of rain circles, counts, preparation and landing state,
 * conclusion, and two config flags. sendInactive sends the shared INACTIVE payload instead. The
 * participant may be null, and then the player-specific fields take spectator values.
 */
package net.dorrarex.soulleveling.network;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.network.s2c.ExpeditionSyncPayload;

/** 远征状态同步到客户端（S2C）。 */
public final class ExpeditionSyncService {

    private ExpeditionSyncService() {}

    public static void send(ServerPlayer player, Expedition expedition, Expedition.Participant participant) {
        // 观战者没有 Participant，按观战态发送（未倒地、复活次数为 0、不强制第三人称）。
        boolean watching = participant == null;
        // Both rain circles are flattened into x, z and radius values, so a null circle would
        // throw here before anything is sent.
        RainCircle from = expedition.phaseFrom();
        RainCircle to = expedition.phaseTo();
        // Phase and outcome travel as ordinals, with -1 meaning no concluded outcome, so
        // reordering either enum changes what the client decodes. The third-person flag is forced
        // off for spectators, while the hunger flag is sent to everyone.
        PacketDistributor.sendToPlayer(player, new ExpeditionSyncPayload(
                true,
                expedition.dimension().location().toString(),
                expedition.day(),
                expedition.phase().ordinal(),
                expedition.phaseTicks(),
                expedition.phaseDuration(),
                from.x(), from.z(), from.radius(),
                to.x(), to.z(), to.radius(),
                expedition.standingCount(),
                expedition.participants().size(),
                !watching && participant.isFallen(),
                watching ? 0 : participant.revivesLeft(),
                expedition.isPreparing(),
                expedition.preparationProgress(),
                expedition.isLanding(),
                expedition.landedCount(),
                !watching && SoulLevelConfig.THIRD_PERSON_ONLY.get(),
                SoulLevelConfig.NO_HUNGER.get(),
                expedition.concludedOutcome() == null ? -1 : expedition.concludedOutcome().ordinal(),
                expedition.conclusionSeconds(),
                watching,
                expedition.watcherCount()));
    }

    /** 发送非活动态同步。 */
    public static void sendInactive(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, ExpeditionSyncPayload.INACTIVE);
    }
}
