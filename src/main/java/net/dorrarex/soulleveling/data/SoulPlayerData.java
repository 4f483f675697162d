package net.dorrarex.soulleveling.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.UUID;

/**
 * The progression state stored per player as a NeoForge attachment.
 *
 * @param souls          souls the player holds right now
 * @param level          current level
 * @param lastCombatTime game time (ticks) of the last combat
 * @param activeLostSoulId the Lost Soul belonging to this player, if one exists
 * @param expeditionId   identifier of the current expedition; empty outside an expedition
 * @param returnGameMode the game mode to restore when the expedition ends; {@code -1} outside an expedition
 */
public record SoulPlayerData(long souls,
                              int level,
                              long lastCombatTime,
                              Optional<UUID> activeLostSoulId,
                              Optional<UUID> expeditionId,
                              int returnGameMode) {

    /**
     * Default souls and level for a fresh player.
     */
    public static final long DEFAULT_SOULS = 0L;
    /**
     * withLevel clamps to this value, so 1 is the lowest level a record built through the withers
     * can hold.
     */
    public static final int DEFAULT_LEVEL = 1;
    /** Default for {@link #lastCombatTime}: no combat has occurred yet. */
    public static final long DEFAULT_LAST_COMBAT_TIME = 0L;
    /** Default for {@link #returnGameMode}: no expedition in progress, so nothing to restore. */
    public static final int NO_GAME_MODE = -1;

    /**
     * UUIDs are stored as their canonical string form; a malformed string makes UUID::fromString
     * throw rather than yield an empty field.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    /**
     * Every field is optional with a default, so older saves missing newer keys decode to defaults
     * instead of failing.
     */
    public static final Codec<SoulPlayerData> CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                            Codec.LONG.optionalFieldOf("souls", DEFAULT_SOULS).forGetter(SoulPlayerData::souls),
                            Codec.INT.optionalFieldOf("level", DEFAULT_LEVEL).forGetter(SoulPlayerData::level),
                            Codec.LONG.optionalFieldOf("last_combat_time", DEFAULT_LAST_COMBAT_TIME)
                                    .forGetter(SoulPlayerData::lastCombatTime),
                            UUID_CODEC.optionalFieldOf("active_lost_soul_id").forGetter(SoulPlayerData::activeLostSoulId),
                            UUID_CODEC.optionalFieldOf("expedition_id").forGetter(SoulPlayerData::expeditionId),
                            Codec.INT.optionalFieldOf("return_game_mode", NO_GAME_MODE).forGetter(SoulPlayerData::returnGameMode))
                    .apply(instance, SoulPlayerData::new));

    /**
     * Creates the default state for a fresh player (level 1, 0 souls, no expedition).
     */
    public static SoulPlayerData createDefault() {
        return new SoulPlayerData(
                DEFAULT_SOULS,
                DEFAULT_LEVEL,
                DEFAULT_LAST_COMBAT_TIME,
                Optional.empty(),
                Optional.empty(),
                NO_GAME_MODE);
    }

    /** Returns a copy with a new, non-negative souls count. */
    public SoulPlayerData withSouls(long newSouls) {
        // Clamps negative input to 0, so souls built through withSouls never go below zero.
        return new SoulPlayerData(Math.max(DEFAULT_SOULS, newSouls), level, lastCombatTime, activeLostSoulId,
                expeditionId, returnGameMode);
    }

    /** Returns a copy with the given amount of souls added, saturating at {@link Long#MAX_VALUE}. */
    public SoulPlayerData addSouls(long amount) {
        // Zero or negative amounts return this unchanged; removal goes through removeSouls
        // instead.
        if (amount <= 0L) {
            return this;
        }
        long newSouls;
        try {
            // addExact throws on overflow, e.g. Long.MAX_VALUE - 1 plus 5, which is caught and
            // saturated below.
            newSouls = Math.addExact(souls, amount);
        } catch (ArithmeticException exception) {
            newSouls = Long.MAX_VALUE;
        }
        return withSouls(newSouls);
    }

    /** Returns a copy with up to the given amount of souls removed. */
    public SoulPlayerData removeSouls(long amount) {
        // A negative amount would otherwise add souls; it is ignored instead.
        if (amount <= 0L) {
            return this;
        }
        // Removing at least the current total empties the count, e.g. 30 souls minus 50 gives 0
        // rather than -20.
        if (amount >= souls) {
            return withSouls(DEFAULT_SOULS);
        }
        return withSouls(souls - amount);
    }

    /** Returns a copy with a new level, clamped to a minimum of {@value #DEFAULT_LEVEL}. */
    public SoulPlayerData withLevel(int newLevel) {
        // Values below 1 become 1, e.g. withLevel(0) gives level 1.
        return new SoulPlayerData(souls, Math.max(DEFAULT_LEVEL, newLevel), lastCombatTime, activeLostSoulId,
                expeditionId, returnGameMode);
    }

    /** Returns a copy with the given last-combat game time, clamped to a minimum of 0. */
    public SoulPlayerData withLastCombatTime(long newLastCombatTime) {
        return new SoulPlayerData(souls, level, Math.max(DEFAULT_LAST_COMBAT_TIME, newLastCombatTime),
                activeLostSoulId, expeditionId, returnGameMode);
    }

    /** Returns a copy with the active Lost Soul id set. */
    public SoulPlayerData withActiveLostSoulId(UUID newId) {
        // A null id clears the field, the same as withoutActiveLostSoulId.
        return new SoulPlayerData(souls, level, lastCombatTime, Optional.ofNullable(newId), expeditionId, returnGameMode);
    }

    /** Returns a copy with the active Lost Soul id cleared. */
    public SoulPlayerData withoutActiveLostSoulId() {
        return new SoulPlayerData(souls, level, lastCombatTime, Optional.empty(), expeditionId, returnGameMode);
    }

    /**
     * Returns a copy in a freshly-started expedition: souls reset to {@value #DEFAULT_SOULS} and level
     * to {@value #DEFAULT_LEVEL}, tied to the given expedition and storing the game mode to restore
     * when the expedition ends.
     * */
    public SoulPlayerData startExpedition(UUID newExpeditionId, int gameModeToRestore) {
        // Last combat time and the active Lost Soul are cleared too; a null expedition id leaves
        // expeditionId empty.
        return new SoulPlayerData(
                DEFAULT_SOULS,
                DEFAULT_LEVEL,
                DEFAULT_LAST_COMBAT_TIME,
                Optional.empty(),
                Optional.ofNullable(newExpeditionId),
                gameModeToRestore);
    }

    /**
     * Returns the state after the expedition has ended, back to the default state.
     */
    public SoulPlayerData finishExpedition() {
        // Drops every field, including souls earned during the expedition and the stored return
        // game mode.
        return createDefault();
    }

    /** {@code true} when no expedition state is present and resetting again would change nothing */
    public boolean isPristine() {
        // lastCombatTime is not compared, so a record differing from default only in combat time
        // still counts as pristine.
        return souls == DEFAULT_SOULS
                && level == DEFAULT_LEVEL
                && activeLostSoulId.isEmpty()
                && expeditionId.isEmpty()
                && returnGameMode == NO_GAME_MODE;
    }
}
