/*
 * Scales spawn values by party size: each player after the first adds perExtraPlayer, while
 * negative rates and parties below two add nothing.
 */
package net.dorrarex.soulleveling.expedition;

public final class PartyScaling {

    private PartyScaling() {
    }

    public static double multiplier(int partySize, double perExtraPlayer) {
        return 1.0D + Math.max(0.0D, perExtraPlayer) * extraPlayers(partySize);
    }

    public static double eliteChance(double base, int partySize, double perExtraPlayer) {
        return Math.max(0.0D, Math.min(1.0D, base + Math.max(0.0D, perExtraPlayer) * extraPlayers(partySize)));
    }

    public static int squad(int count, int partySize, double perExtraPlayer) {
        // With perExtraPlayer 0.5 and a party of 3, the extra is 1.0, so a count of 4 becomes 5.
        // The 1e-9 keeps a nearly whole product from flooring one lower.
        return Math.max(0, count) + (int) Math.floor(Math.max(0.0D, perExtraPlayer) * extraPlayers(partySize) + 1.0E-9D);
    }

    private static int extraPlayers(int partySize) {
        return Math.max(0, partySize - 1);
    }
}
