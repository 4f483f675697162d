/*
 * Sets up a solo run whose world has a data-pack loot table of one plain iron sword, then checks
 * run gear rarity from start to end. It rolls loot inside and outside the run's level, opens the
 * chests the run placed, and measures the effects of gear built by gear(). hit and hurtWearing
 * type the host's "attack" command against a fresh zombie or against the player himself, and
 * return the health lost. Each bonus is therefore checked as a ratio against a plain item under
 * the same conditions. All steps share one host and one player, so health, charge and souls carry
 * over from step to step, and each measurement takes its own baseline first. The last step reads
 * the client tooltip lines.
 */
package net.dorrarex.soulleveling.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.dorrarex.soulleveling.TestHost;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.hero.HeroService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.ArrayList;

import net.dorrarex.soulleveling.instance.MapInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Gear rarity in a solo run; the world has a data-pack loot table "test:plain" of one plain iron sword. */
class GearRarityTest {
    @TempDir
    static Path run;
    static TestHost host;

    /**
     * The loot table is written before TestHost is built, because the server loads the world's
     * data packs when it starts. The path puts the table at "test:plain".
     */
    @BeforeAll
    static void setOut() throws IOException {
        Path plain = run.resolve("world/datapacks/test/data/test/loot_table/plain.json");
        Files.createDirectories(plain.getParent());
        Files.writeString(plain, "{\"pools\": [{\"rolls\": 1, \"entries\": [{\"type\": \"minecraft:item\", \"name\": \"minecraft:iron_sword\"}]}]}");
        // Turns off the hawk flight and enemy spawning, sets the drop-in height to 0 and shortens
        // class selection to 5 seconds, so the run starts quickly and no roaming monster disturbs
        // the health measurements.
        host = new TestHost(run, "[limveld]\nhawkFlight = false\ndropInHeight = 0\n"
                + "[classes]\nclassSelectSeconds = 5\n[enemies]\nspawnEnemies = false\n");
        // Every later step needs the run to have been set out.
        assertTrue(host.setOut());
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Rolls the table once with the chest context and the player's position as origin. The level
     * argument decides whether the roll counts as inside the run's level or in the overworld.
     */
    private static List<ItemStack> roll(String table, ServerLevel level) {
        LootTable loot = host.server().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table)));
        return loot.getRandomItems(new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, host.player().position())
                .create(LootContextParamSets.CHEST));
    }

    /**
     * A null passive becomes Optional.empty, which is how armour and weapons without a passive are
     * built.
     */
    private static ItemStack gear(Item item, RunRarity rarity, WeaponPassive passive) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModLoot.RUN_GEAR.get(), new RunGear(rarity, Optional.ofNullable(passive)));
        return stack;
    }

    /** Dev hits a fresh zombie once with the stack and returns the damage it took. */
    private static float hit(ItemStack weapon, float health) {
        ServerPlayer player = host.player();
        Monster zombie = EntityType.ZOMBIE.create(player.level());
        // Raising the maximum health to 100 lets the caller start the zombie at any health up to
        // 100, as the 100 and 30 used below require.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(100);
        zombie.setHealth(health);
        zombie.moveTo(player.getX(), player.getY(), player.getZ() + 2, 0, 0);
        player.level().addFreshEntity(zombie);
        // Replaces the main hand item on each call, so the weapon from the previous call is not
        // kept.
        player.setItemSlot(EquipmentSlot.MAINHAND, weapon);
        host.type("attack " + zombie.getId());
        // If the zombie starts at 100 and ends at 93, the result is 7.
        return health - zombie.getHealth();
    }

    /** Dev, wearing the chestplate, hits himself once at 20 health and returns the damage he took. */
    private static float hurtWearing(ItemStack chestplate) {
        ServerPlayer player = host.player();
        player.setItemSlot(EquipmentSlot.CHEST, chestplate);
        // Resetting health to 20 on each call makes the plain and legendary measurements
        // comparable.
        player.setHealth(20);
        host.type("attack " + player.getId());
        return 20 - player.getHealth();
    }

    @Test
    void limveldLootGetsARarityWhoseBonusesAndPassivesActAndShowInTheTooltip() {
        ServerPlayer dev = host.player();
        // Loot rolled in Limveld gets a rarity (outside it none); the night boss's table gives rare or better, weapons a passive.
        assertNotNull(RunGear.of(roll("test:plain", dev.serverLevel()).get(0)));
        assertNull(RunGear.of(roll("test:plain", host.server().overworld()).get(0)));
        // Twenty rounds of the night-boss table make it unlikely that a COMMON roll slips through.
        // Every stack must also have a passive exactly when it is a weapon.
        for (int i = 0; i < 20; i++) {
            for (ItemStack stack : roll("soulleveling:run/night_boss", dev.serverLevel())) {
                assertNotEquals(RunRarity.COMMON, RunGear.of(stack).rarity());
                assertEquals(RunGear.isWeapon(stack), RunGear.of(stack).passive().isPresent(), stack.toString());
            }
        }

        // A chest the run placed fills from its table when opened, and its gear gets a rarity.
        ServerLevel level = dev.serverLevel();
        // The run's map instance gives the origin and size of the copy, which bound the chunk scan
        // below.
        MapInstance copy = ExpeditionManager.of(dev).orElseThrow().instance();
        List<RandomizableContainerBlockEntity> chests = new ArrayList<>();
        // Shifting right by 4 turns a block coordinate into a chunk coordinate, and the bound uses
        // origin plus size, so the chunk holding the far edge is included. With an origin x of
        // 1000 and a size of 100, the scan covers chunks 62 to 68.
        for (int x = copy.origin().getX() >> 4; x <= (copy.origin().getX() + copy.map().size().getX()) >> 4; x++) {
            for (int z = copy.origin().getZ() >> 4; z <= (copy.origin().getZ() + copy.map().size().getZ()) >> 4; z++) {
                level.blockEntitiesIn(new ChunkPos(x, z)).values().forEach(entity -> {
                    // Only containers that still hold a loot table, and so have not been filled
                    // yet, are collected.
                    if (entity instanceof RandomizableContainerBlockEntity chest && chest.getLootTable() != null) chests.add(chest);
                });
            }
        }
        List<ItemStack> found = new ArrayList<>();
        for (RandomizableContainerBlockEntity chest : chests) {
            BlockPos at = chest.getBlockPos();
            // The reply starting with "Opened: [" shows that the use took place, and the chest
            // should now hold its rolled items.
            assertTrue(host.type("use " + at.getX() + " " + at.getY() + " " + at.getZ()).startsWith("Opened: ["));
            found.addAll(chest.getItems());
        }
        // At least one gear item must turn up, and every gear item must carry a rarity.
        assertTrue(found.stream().anyMatch(RunGear::isGear), found.toString());
        assertTrue(found.stream().filter(RunGear::isGear).allMatch(stack -> RunGear.of(stack) != null), found.toString());

        // A legendary sword hits 25% harder, and 30% more again below 35% health with the executioner; legendary armour
        // takes 6% off a hit.
        float plain = hit(new ItemStack(Items.IRON_SWORD), 100);
        // A plain sword at 100 health gives the baseline; if it deals 6, the legendary sword must
        // deal 7.5.
        assertEquals(plain * 1.25, hit(gear(Items.IRON_SWORD, RunRarity.LEGENDARY, null), 100), 1e-4);
        // The zombie starts at 30 of 100, below the 35% threshold, so both multipliers apply: 6
        // becomes 6 × 1.25 × 1.3 = 9.75.
        assertEquals(plain * 1.25 * 1.3, hit(gear(Items.IRON_SWORD, RunRarity.LEGENDARY, WeaponPassive.EXECUTIONER), 30), 1e-4);
        // Both chestplates are measured the same way at 20 health, so the legendary one must let
        // through 94% of what plain leather lets through.
        assertEquals(hurtWearing(new ItemStack(Items.LEATHER_CHESTPLATE)) * 0.94,
                hurtWearing(gear(Items.LEATHER_CHESTPLATE, RunRarity.LEGENDARY, null)), 1e-4);

        // Lifesteal heals 8% of the hit, the ultimate charge passive adds 40% to the charge, soul gain pays 20% more.
        dev.setHealth(10);
        // Health was set to 10 just before, so if the hit lands 7.5, health must end at 10 + 0.6 =
        // 10.6.
        float landed = hit(gear(Items.IRON_SWORD, RunRarity.LEGENDARY, WeaponPassive.LIFESTEAL), 100);
        assertEquals(10 + landed * 0.08, dev.getHealth(), 1e-4);
        // Charge is read before the hit. The assertion expects that hit to add 1.4 times the
        // damage landed.
        double charge = HeroService.hero(dev).orElseThrow().charge();
        landed = hit(gear(Items.IRON_SWORD, RunRarity.LEGENDARY, WeaponPassive.ULTIMATE_CHARGE), 100);
        assertEquals(charge + landed * 1.4, HeroService.hero(dev).orElseThrow().charge(), 1e-4);
        long souls = dev.getData(ModAttachments.SOUL_PLAYER_DATA).souls();
        // A zombie at 1 health dies from this hit, so the change in souls is the kill reward with
        // a plain weapon.
        hit(new ItemStack(Items.IRON_SWORD), 1);
        long reward = dev.getData(ModAttachments.SOUL_PLAYER_DATA).souls() - souls;
        hit(gear(Items.IRON_SWORD, RunRarity.LEGENDARY, WeaponPassive.SOUL_GAIN), 1);
        // Subtracting the baseline and the first reward isolates the second kill, which must pay
        // the first reward × 1.2, rounded; a reward of 10 becomes 12.
        assertEquals(Math.round(reward * 1.2), dev.getData(ModAttachments.SOUL_PLAYER_DATA).souls() - souls - reward);

        // The tooltip names the rarity, its bonus and the passive.
        List<String> tooltip = Screen.getTooltipFromItem(Minecraft.getInstance(),
                gear(Items.IRON_SWORD, RunRarity.EPIC, WeaponPassive.LIFESTEAL)).stream().map(Component::getString).toList();
        // At EPIC rarity the tooltip shows +16% damage and a 6% lifesteal, while the legendary
        // lifesteal above heals 8%.
        assertEquals(List.of("Iron Sword", "Epic · +16% damage", "Lifesteal", "Heals you for 6% of the damage you deal"), tooltip);
        // Index 1 is the line right after the item name.
        assertEquals("Legendary · +6% protection", Screen.getTooltipFromItem(Minecraft.getInstance(),
                gear(Items.LEATHER_CHESTPLATE, RunRarity.LEGENDARY, null)).get(1).getString());
    }
}
