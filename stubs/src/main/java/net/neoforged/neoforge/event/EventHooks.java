// Stand-in for NeoForge's EventHooks (not available here): the hooks the mod calls; the stand-in mob has no spawn-time setup to run.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;

public final class EventHooks {
    private EventHooks() {
    }

    /**
     * Finishes a freshly created mob's spawn. The stand-in's mobs pick no random equipment or
     * variants, so this only marks the point and hands back the group data.
     */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevel level, DifficultyInstance difficulty,
            MobSpawnType spawnType, SpawnGroupData spawnData) {
        return spawnData;
    }
}
