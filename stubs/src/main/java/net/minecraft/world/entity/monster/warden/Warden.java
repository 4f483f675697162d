// Stand-in for Minecraft's Warden (not available here): a monster whose anger at an entity makes it the target.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private int anger;

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    public void increaseAngerAt(Entity entity, int amount, boolean playSound) {
        // This keeps one shared anger, while Minecraft's is kept per entity.
        anger = Math.min(150, anger + amount);
        if (anger >= AngerLevel.ANGRY.getMinimumAnger() && entity instanceof LivingEntity living) setTarget(living);
    }
}
