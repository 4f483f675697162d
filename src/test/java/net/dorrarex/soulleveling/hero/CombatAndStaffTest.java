/*
 * Starts a run with the default config and waits for Dev to land in Limveld, then runs two tests
 * inside that shared run. One spawns a husk and a merchant beside Dev and checks which of them
 * HeroTargets treats as enemies. The other makes Dev a mage and fires the arcane staff, then has
 * Bob, who joins outside any run, try the same staff.
 */
package net.dorrarex.soulleveling.hero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.entity.ArcaneBolt;
import net.dorrarex.soulleveling.entity.Merchant;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.item.ModItems;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hero targets and the arcane staff, inside a run the operator has set out on. */
class CombatAndStaffTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() {
        host = new TestHost(run);
        host.type("/expedition start");
        // Waits up to 4000 ticks for Dev to be in Limveld and on the ground, so mobs spawned at
        // his height have footing.
        assertTrue(host.tickUntil(4000, () -> Limveld.is(host.player().level()) && host.player().onGround()));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Creates a mob of the given type dx blocks along X from Dev, at his height, adds it to his
     * level and returns it under its own type.
     */
    private static <T extends LivingEntity> T spawn(EntityType<T> type, double dx) {
        ServerPlayer player = host.player();
        T mob = type.create(player.level());
        mob.moveTo(player.getX() + dx, player.getY(), player.getZ(), 0, 0);
        player.level().addFreshEntity(mob);
        return mob;
    }

    @Test
    void enemiesAreHostileCreaturesOnly() {
        ServerLevel level = host.player().serverLevel();
        Monster husk = spawn(EntityType.HUSK, -3);
        Merchant merchant = spawn(ModEntities.MERCHANT.get(), 3);
        // A radius of 6 covers both mobs, each 3 blocks from Dev, so the merchant is left out by
        // the filter and not by distance.
        List<LivingEntity> enemies = HeroTargets.enemies(level, host.player().position(), 6);
        assertTrue(enemies.contains(husk));
        assertTrue(!enemies.contains(merchant) && !enemies.contains(host.player()));
    }

    @Test
    void theArcaneStaffFiresABoltForManaInARunAndRefusesOutsideOne() {
        ServerPlayer player = host.player();
        host.type("/expedition class set Dev soulleveling:mage");
        double mana = HeroService.hero(player).orElseThrow().mana();
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ARCANE_STAFF.get()));
        // Using the staff succeeds, costs mana and leaves exactly one arcane bolt within 8 blocks
        // of Dev.
        assertEquals("Use: success\n", host.type("useitem"));
        assertTrue(HeroService.hero(player).orElseThrow().mana() < mana);
        assertEquals(1, player.serverLevel().getEntitiesOfClass(ArcaneBolt.class, new AABB(player.blockPosition()).inflate(8)).size());

        // Bob joins now and belongs to no run, so the same staff gives a plain fail.
        host.type("join Bob");
        host.type("as Bob give soulleveling:arcane_staff");
        assertEquals("Use: fail\n", host.type("as Bob useitem"));
    }
}
