/*
 * Writes a data-pack class file into the world before the host starts, forms an open party of Dev
 * and Bob and sets out, then works through every class's skill and ultimate by pressing their
 * keys. The become helper switches Dev's class and throws away the mobs spawned for the previous
 * class, and the ultimate helper fills the charge with the admin command before the key press, so
 * each ultimate fires on demand. A second test reuses the same run to check the Holy Staff's heal,
 * its cooldown, its mana check and its refusal for a player outside the run.
 */
package net.dorrarex.soulleveling.hero;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.entity.ArcaneBolt;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.item.HolyStaffItem;
import net.dorrarex.soulleveling.item.ModItems;
import net.dorrarex.soulleveling.network.c2s.UseAbilityPayload;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The heroes' abilities and the Holy Staff in a run of two, Dev and Bob, set out without roaming enemies or the hawk flight; the world
 * has a data-pack class "test:brute" that hits twice as hard in melee.
 */
class HeroAbilitiesTest {
    @TempDir
    static Path run;
    static TestHost host;

    @BeforeAll
    static void setOut() throws IOException {
        // The file lies under the world's datapacks folder, in namespace test and path
        // soulleveling/class, giving the class id test:brute; it has to exist before the host is
        // created.
        Path brute = run.resolve("world/datapacks/test/data/test/soulleveling/class/brute.json");
        Files.createDirectories(brute.getParent());
        Files.writeString(brute, "{\"damage\": {\"melee\": 2.0}, \"skill\": {\"ability\": \"soulleveling:war_cry\"},"
                + " \"ultimate\": {\"ability\": \"soulleveling:earth_shatter\"}}");
        host = new TestHost(run, "[limveld]\nhawkFlight = false\ndropInHeight = 0\n"
                + "[classes]\nclassSelectSeconds = 5\n[enemies]\nspawnEnemies = false\n");
        host.type("join Bob");
        host.type("/party create 3 open");
        host.type("as Bob /party join Dev");
        // setOut on the host must report success; Dev and Bob depart together as one party.
        assertTrue(host.setOut());
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Places a zombie at the given X and Z offsets from Dev at his height; with Dev facing yaw 0,
     * which is +Z, a positive dz puts it ahead of him.
     */
    private static Monster zombie(double dx, double dz) {
        ServerPlayer player = host.player();
        Monster zombie = EntityType.ZOMBIE.create(player.level());
        zombie.moveTo(player.getX() + dx, player.getY(), player.getZ() + dz, 0, 0);
        player.level().addFreshEntity(zombie);
        return zombie;
    }

    /**
     * Returns -1 when the effect is absent, so an amplifier of 0 can be told apart from having no
     * effect.
     */
    private static int amplifier(LivingEntity entity, Holder<MobEffect> effect) {
        return entity.hasEffect(effect) ? entity.getEffect(effect).getAmplifier() : -1;
    }

    /** Sets Dev's class, faces him along +Z at the given pitch, and clears the mobs of the last class. */
    private static void become(String heroClass, float pitch, List<Monster> mobs) {
        mobs.forEach(LivingEntity::discard);
        mobs.clear();
        host.type("/expedition class set Dev " + heroClass);
        host.player().setYRot(0);
        host.player().setXRot(pitch);
    }

    private static String skill() {
        return host.type("key key.soulleveling.skill");
    }

    private static String ultimate() {
        // With no name given, the charge command fills Dev's own ultimate, so the key press that
        // follows fires at once.
        host.type("/expedition class charge");
        return host.type("key key.soulleveling.ultimate");
    }

    @Test
    void theSkillAndUltimateKeysRunEachClassAbilityOnTheMobsAndAlliesAround() {
        ServerPlayer dev = host.player();
        ServerPlayer bob = host.player("Bob");
        List<Monster> mobs = new ArrayList<>();

        // Warrior: War Cry strengthens both members and pushes a close zombie away; Earth Shatter hurts and stuns it.
        become("soulleveling:warrior", 0, mobs);
        Monster zombie = zombie(0, 3);
        mobs.add(zombie);
        assertEquals("", skill());
        assertTrue(dev.hasEffect(MobEffects.DAMAGE_BOOST) && bob.hasEffect(MobEffects.DAMAGE_BOOST) && bob.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        // War Cry pushes the zombie 3 blocks ahead along +Z at more than 1 block per tick.
        assertTrue(zombie.getDeltaMovement().z > 1);
        // The hud shows the skill item with a 12 second countdown, which matches the refusal text
        // printed on the next press.
        assertTrue(host.type("hud").contains("\n35,165 [item] Goat Horn\n37,169 12\n"));
        assertEquals("[action bar] Skill ready in 12 s.\n", skill());
        // Without charge the ultimate key only reports 0%; ultimate() then fills the charge and
        // fires.
        assertEquals("[action bar] Ultimate charging: 0%\n", host.type("key key.soulleveling.ultimate"));
        assertEquals("[action bar] Earth Shatter!\n", ultimate());
        // Earth Shatter takes the zombie from its 20 health to 8 and slows it with amplifier 3.
        assertEquals(8, zombie.getHealth());
        assertEquals(3, amplifier(zombie, MobEffects.MOVEMENT_SLOWDOWN));

        // Damage dealt charges the ultimate; the brute's melee multiplier of 2 doubles a hit.
        become("soulleveling:warrior", 0, mobs);
        Monster first = zombie(0, 2);
        mobs.add(first);
        host.type("attack " + first.getId());
        // The hit is measured as health lost; the warrior's charge then equals exactly that
        // damage, and the brute's melee multiplier makes the same attack cost twice the health.
        float hit = first.getMaxHealth() - first.getHealth();
        assertEquals(hit, HeroService.hero(dev).orElseThrow().charge(), 1e-4);
        become("test:brute", 0, mobs);
        Monster second = zombie(0, 2);
        mobs.add(second);
        host.type("attack " + second.getId());
        assertEquals(2 * hit, second.getMaxHealth() - second.getHealth(), 1e-4);

        // Mage: Blink moves Dev ahead; Starfall drops ten meteors around where he looks (down), hurting the zombies there.
        become("soulleveling:mage", 0, mobs);
        Vec3 before = dev.position();
        assertEquals("", skill());
        assertTrue(dev.position().z - before.z > 1);
        dev.setXRot(90);
        // The grid steps by 3 from -6 to 6 on both axes and keeps points with dx² + dz² ≤ 36,
        // which gives 13 zombies: the centre, four at distance 3 on the axes, four at (±3, ±3) and
        // four at distance 6 on the axes.
        for (int dx = -6; dx <= 6; dx += 3) {
            for (int dz = -6; dz <= 6; dz += 3) {
                if (dx * dx + dz * dz <= 36) mobs.add(zombie(dx, dz));
            }
        }
        assertEquals("[action bar] Starfall!\n", ultimate());
        int meteors = 0;
        // Each meteor is counted once, on the tick its tickCount is 1, by scanning 30 blocks
        // around Dev for 40 ticks; exactly ten are expected.
        for (int tick = 0; tick < 40; tick++) {
            host.type("tick");
            meteors += dev.serverLevel().getEntitiesOfClass(ArcaneBolt.class, dev.getBoundingBox().inflate(30),
                    bolt -> bolt.isMeteor() && bolt.tickCount == 1).size();
        }
        assertEquals(10, meteors);
        assertTrue(mobs.stream().anyMatch(mob -> mob.getHealth() < mob.getMaxHealth()));

        // Archer: Volley fires five arrows that strike a zombie ahead; Arrow Rain drops 36 arrows over three seconds.
        become("soulleveling:archer", 0, mobs);
        Monster target = zombie(0, 4);
        mobs.add(target);
        assertEquals("", skill());
        // Right after Volley five arrows owned by Dev sit within 2 blocks of him, and three ticks
        // later the zombie 4 blocks ahead has lost health.
        assertEquals(5, dev.serverLevel().getEntitiesOfClass(Arrow.class, dev.getBoundingBox().inflate(2), arrow -> arrow.getOwner() == dev).size());
        host.type("tick 3");
        assertTrue(target.getHealth() < target.getMaxHealth());
        dev.setXRot(90);
        assertEquals("[action bar] Arrow Rain!\n", ultimate());
        int arrows = 0;
        // An arrow counts once, at tickCount 1, only if it is owned by Dev and falling faster than
        // 1 block per tick, in a box 8 wide and 30 tall around him; over 70 ticks exactly 36 are
        // expected.
        for (int tick = 0; tick < 70; tick++) {
            host.type("tick");
            arrows += dev.serverLevel().getEntitiesOfClass(Arrow.class, dev.getBoundingBox().inflate(8, 30, 8),
                    arrow -> arrow.getOwner() == dev && arrow.tickCount == 1 && arrow.getDeltaMovement().y < -1).size();
        }
        assertEquals(36, arrows);

        // Rogue: Shadow Step dashes Dev ahead unseen and makes a zombie drop him; Blade Fan cuts, poisons and slows it.
        become("soulleveling:rogue", 0, mobs);
        Monster stalker = zombie(0, 3);
        mobs.add(stalker);
        // The zombie is given Dev as its target first, so the test can see Shadow Step clear it.
        stalker.setTarget(dev);
        assertEquals("", skill());
        assertTrue(dev.hasEffect(MobEffects.INVISIBILITY) && dev.hasEffect(MobEffects.MOVEMENT_SPEED) && HeroService.isStealthed(dev));
        // The dash leaves Dev with a horizontal speed of exactly 1.8.
        assertEquals(1.8, dev.getDeltaMovement().horizontalDistance(), 1e-3);
        assertNull(stalker.getTarget());
        assertEquals("[action bar] Blade Fan!\n", ultimate());
        // Blade Fan takes the zombie from 20 health to 10 and adds poison and slowness, each at
        // amplifier 1.
        assertEquals(10, stalker.getHealth());
        assertEquals(1, amplifier(stalker, MobEffects.POISON));
        assertEquals(1, amplifier(stalker, MobEffects.MOVEMENT_SLOWDOWN));

        // Priest: Blessing gives both members regeneration and absorption; Divine Intervention raises knocked-down Bob.
        become("soulleveling:priest", 0, mobs);
        assertEquals("", skill());
        assertTrue(amplifier(dev, MobEffects.REGENERATION) == 1 && amplifier(bob, MobEffects.REGENERATION) == 1);
        assertTrue(amplifier(dev, MobEffects.ABSORPTION) == 0 && amplifier(bob, MobEffects.ABSORPTION) == 0);
        // 100 generic damage leaves Bob knocked down inside the run instead of dead.
        bob.hurt(bob.damageSources().generic(), 100);
        assertTrue(ExpeditionManager.isKnockedDown(bob));
        // The raise message comes before the ultimate's name, then Bob's notice; afterwards Bob
        // stands at full health with resistance at amplifier 1.
        assertEquals("[action bar] You raised Bob.\n[action bar] Divine Intervention!\n[Bob] [action bar] Dev raised you.\n", ultimate());
        assertFalse(ExpeditionManager.isKnockedDown(bob));
        assertEquals(bob.getMaxHealth(), bob.getHealth());
        assertEquals(1, amplifier(bob, MobEffects.DAMAGE_RESISTANCE));

        // Knocked down, Dev is refused; a player outside the run gets nothing.
        dev.hurt(dev.damageSources().generic(), 100);
        assertTrue(skill().startsWith("[action bar] You cannot use that now.\n"));
        // Bob raises Dev, so both are standing for the other test.
        ExpeditionManager.raise(dev, bob);
        host.type("join Cid");
        // The payload is handled as if Cid had sent it; the empty command's output must be empty
        // and Cid gains no effects.
        NetworkRegistry.handleServerbound(host.player("Cid"), new UseAbilityPayload(UseAbilityPayload.Slot.SKILL));
        assertEquals("", host.type(""));
        assertTrue(host.player("Cid").getActiveEffects().isEmpty());
    }

    @Test
    void theHolyStaffHealsTheMembersAroundForManaAndRefusesWithoutManaOrOutsideARun() {
        ServerPlayer dev = host.player();
        ServerPlayer bob = host.player("Bob");
        host.type("/expedition class set Dev soulleveling:priest");
        dev.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HOLY_STAFF.get()));
        // Bob stands 2 blocks from Dev and both lose their effects, so regeneration left from
        // earlier abilities cannot change the health numbers.
        bob.moveTo(dev.getX() + 2, dev.getY(), dev.getZ(), 0, 0);
        bob.removeAllEffects();
        dev.removeAllEffects();
        bob.setHealth(10);
        dev.setHealth(12);
        HeroState priest = HeroService.hero(dev).orElseThrow();
        double mana = priest.mana();
        assertEquals("Use: success\n", host.type("useitem"));
        assertEquals(mana - HolyStaffItem.MANA_COST, priest.mana(), 1e-6);
        // Both gain 6 health, Bob from 10 to 16 and Dev from 12 to 18; a second use within the
        // cooldown only passes.
        assertEquals(16, bob.getHealth());
        assertEquals(18, dev.getHealth());
        assertEquals("Use: pass\n", host.type("useitem"));

        // The cooldown is waited out and mana drained to zero, so the refusal comes from mana
        // alone and Bob's health stays as it was.
        host.type("tick " + HolyStaffItem.COOLDOWN_TICKS);
        priest.spendMana(priest.mana());
        float health = bob.getHealth();
        assertEquals("Use: fail\n[action bar] Not enough mana.\n", host.type("useitem"));
        assertEquals(health, bob.getHealth());

        // Eve joins outside the run, so her staff use fails without any message.
        host.type("join Eve");
        host.type("as Eve give soulleveling:holy_staff");
        assertEquals("Use: fail\n", host.type("as Eve useitem"));
    }
}
