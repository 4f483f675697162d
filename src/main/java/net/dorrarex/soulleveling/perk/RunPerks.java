package net.dorrarex.soulleveling.perk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.dorrarex.soulleveling.loot.RunRarity;

/**
 * The blessings a participant has taken this expedition: a sum per perk and the order they were taken.
 */
public final class RunPerks {

    /** One blessing taken: the perk and the rarity it carried. */
    public record Taken(RunPerk perk, RunRarity rarity) {
    }

    private final Map<RunPerk, Double> sums = new EnumMap<>(RunPerk.class);
    private final List<Taken> taken = new ArrayList<>();

    /** Takes a blessing: adds its rarity-scaled value to the perk's running total. */
    public void add(RunPerk perk, RunRarity rarity) {
        // Sums stay unclamped; the cap is applied on read, so takings past the cap are remembered
        // but give nothing.
        sums.merge(perk, perk.value(rarity), Double::sum);
        // Every taking is recorded in order, duplicates included, for syncing to the client.
        taken.add(new Taken(perk, rarity));
    }

    /** The perk's running total, clamped to its cap. */
    public double get(RunPerk perk) {
        Double sum = sums.get(perk);
        // A perk never taken reads as zero.
        return sum == null ? 0.0D : perk.total(sum);
    }

    public List<Taken> taken() {
        // Read-only view; additions go through add only.
        return Collections.unmodifiableList(taken);
    }

    public boolean isEmpty() {
        return taken.isEmpty();
    }
}
