package net.dorrarex.soulleveling.layout;

import java.util.List;

/**
 * The solver's pick/bind decisions for one run.
 */
public record RunLayout(long seed, int spawn, List<Integer> graces,
                        List<SlotFill> slots, int arenaDayOne,
                        int arenaDayTwo, int nightlordArena,
                        String nightBossDayOne, String nightBossDayTwo,
                        String nightlord, List<FieldBoss> fieldBosses) {

    /** One variable scaffold point: its index, the bound pool entry, and rotation. */
    public record SlotFill(int marker, String location, int rotation) {
    }

    /** One field-boss arena: the scaffold point and the boss id. */
    public record FieldBoss(int marker, String boss) {
    }

    public RunLayout {
        // The lists are copied so a layout cannot change after it is built; nulls in them throw
        // here.
        graces = List.copyOf(graces);
        slots = List.copyOf(slots);
        fieldBosses = List.copyOf(fieldBosses);
    }

    /** Arena index for a day; past day 2 repeats the last pin. */
    public int arenaFor(int day) {
        // Day 0 or negative counts as day one, and every day after 2 uses the day-two arena.
        return day <= 1 ? arenaDayOne : arenaDayTwo;
    }

    /** Night-boss id for a day; same last-pin rule as the arenas. */
    public String nightBossFor(int day) {
        // Follows the same rule as arenaFor, so arena and night boss always pair by day.
        return day <= 1 ? nightBossDayOne : nightBossDayTwo;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder("seed=").append(seed)
                .append(" spawn=#").append(spawn)
                .append(" graces=").append(graces)
                .append(" arenas=#").append(arenaDayOne).append("/#")
                .append(arenaDayTwo)
                .append(" nightlordArena=#").append(nightlordArena)
                .append(" nightBosses=").append(nightBossDayOne)
                .append('/').append(nightBossDayTwo)
                .append(" nightlord=").append(nightlord);
        for (SlotFill slot : slots) {
            sb.append("\n  slot #").append(slot.marker())
                    .append(" -> ").append(slot.location())
                    .append(" rot=").append(slot.rotation() * 90);
        }
        for (FieldBoss boss : fieldBosses) {
            sb.append("\n  field boss #").append(boss.marker())
                    .append(" -> ").append(boss.boss());
        }
        return sb.toString();
    }
}
