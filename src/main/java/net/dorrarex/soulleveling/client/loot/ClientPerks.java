/*
 * Rebuilds the list of perks taken this run from each perk-sync payload, with one entry per
 * distinct perk, and replaces the previous list as a whole. The list is a static immutable
 * snapshot that the inventory panel reads. Reset empties it.
 */
package net.dorrarex.soulleveling.client.loot;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.dorrarex.soulleveling.loot.RunRarity;
import net.dorrarex.soulleveling.network.s2c.PerkSyncPayload;
import net.dorrarex.soulleveling.perk.RunPerk;
import net.dorrarex.soulleveling.perk.RunPerks;

/** The perks the player has taken this run, resolved into sheet-ready entries. */
public final class ClientPerks {
    /** One row: the perk at its strongest rarity, its combined total and how many were taken. */
    public record Entry(RunPerk perk, double total, RunRarity rarity, int count) {}

    private static List<Entry> entries = List.of();

    private ClientPerks() {
    }

    public static void apply(PerkSyncPayload payload) {
        RunPerks perks = new RunPerks();
        Map<RunPerk, RunRarity> rarest = new EnumMap<>(RunPerk.class);
        Map<RunPerk, Integer> counts = new EnumMap<>(RunPerk.class);
        for (RunPerks.Taken taken : payload.taken()) {
            perks.add(taken.perk(), taken.rarity());
            // Keeps the rarity with the higher ordinal, and keeps the stored one on a tie, so a
            // perk taken at two rarities shows the one declared later in RunRarity.
            rarest.merge(taken.perk(), taken.rarity(), (a, b) -> a.ordinal() >= b.ordinal() ? a : b);
            counts.merge(taken.perk(), 1, Integer::sum);
        }
        List<Entry> built = new ArrayList<>();
        // Entries come out in the EnumMap's key order, which is the perk enum's declaration order
        // rather than the order perks were taken. The total is whatever RunPerks accumulated over
        // every add.
        rarest.forEach((perk, rarity) -> built.add(new Entry(perk, perks.get(perk), rarity, counts.get(perk))));
        // The finished list is published in a single assignment, so readers never see a partly
        // built list.
        entries = List.copyOf(built);
    }

    public static List<Entry> entries() {
        return entries;
    }

    public static void reset() {
        entries = List.of();
    }
}
