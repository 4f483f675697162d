/*
 * Caches the player's soul progression from server sync payloads so client screens can read it.
 * apply copies and clamps a payload and marks the cache initialized, and reset restores the
 * defaults and clears that flag. Both raise revision, so a reader can compare it with the revision
 * it last saw to detect a change.
 */
package net.dorrarex.soulleveling.client;

import net.dorrarex.soulleveling.network.s2c.SyncSoulDataPayload;

/**
 * Client-side cache of the authoritative server progression snapshot.
 */
public final class ClientSoulData {
    private static long souls = 0L;
    private static int level = 1;
    private static long nextLevelCost = 100L;
    private static int maxLevel = 100;
    private static double currentMaxHealth = 20.0D;
    private static double nextMaxHealth = 21.0D;
    private static double currentAttackDamage = 1.0D;
    private static double nextAttackDamage = 1.15D;
    private static boolean initialized = false;
    private static long revision = 0L;

    private ClientSoulData() {
    }

    public static void apply(SyncSoulDataPayload payload) {
        // Souls and level cost are kept at 0 or more, and level and max level at 1 or more; the
        // health and damage values are copied unchanged.
        souls = Math.max(0L, payload.souls());
        level = Math.max(1, payload.level());
        nextLevelCost = Math.max(0L, payload.nextLevelCost());
        maxLevel = Math.max(1, payload.maxLevel());
        currentMaxHealth = payload.currentMaxHealth();
        nextMaxHealth = payload.nextMaxHealth();
        currentAttackDamage = payload.currentAttackDamage();
        nextAttackDamage = payload.nextAttackDamage();
        initialized = true;
        // Raised on every apply, even when the payload repeats the previous values.
        revision++;
    }

    public static void reset() {
        souls = 0L;
        level = 1;
        nextLevelCost = 100L;
        maxLevel = 100;
        currentMaxHealth = 20.0D;
        nextMaxHealth = 21.0D;
        currentAttackDamage = 1.0D;
        nextAttackDamage = 1.15D;
        // initialized stays false after a reset, so readers can tell that the defaults are not
        // server data.
        initialized = false;
        revision++;
    }

    public static long getSouls() {
        return souls;
    }

    public static int getLevel() {
        return level;
    }

    public static long getNextLevelCost() {
        return nextLevelCost;
    }

    public static int getMaxLevel() {
        return maxLevel;
    }

    public static double getCurrentMaxHealth() {
        return currentMaxHealth;
    }

    public static double getNextMaxHealth() {
        return nextMaxHealth;
    }

    public static double getCurrentAttackDamage() {
        return currentAttackDamage;
    }

    public static double getNextAttackDamage() {
        return nextAttackDamage;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static long getRevision() {
        return revision;
    }
}
