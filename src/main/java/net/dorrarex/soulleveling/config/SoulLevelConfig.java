/*
 * Declares the mod's server-tunable settings as one NeoForge ModConfigSpec, built once in a static
 * initializer when the class is first loaded. Each public constant is a typed handle whose current
 * value comes from the loaded config file. The builder groups keys into named sections through
 * paired push and pop calls, so a key's full path is its section plus its name. Numeric ranges,
 * per-element list checks and the two private validators decide which file values the spec
 * accepts. The finished spec is kept in SPEC, which has to be registered with the mod loader
 * before any handle can be read.
 */
package net.dorrarex.soulleveling.config;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static handles. The private constructor keeps it from being instantiated, and every
 * constant is assigned exactly once in the static block below.
 */
public final class SoulLevelConfig {
    /**
     * Assigned last, by builder.build(), after every handle has been defined, so all handles below
     * belong to this one spec.
     */
    public static final ModConfigSpec SPEC;

    /**
     * The section a key lands in depends only on which push is active when it is defined, not on
     * the order of these fields. REST_RADIUS, REST_DELAY_SECONDS and CAMPFIRE_MENUS are declared
     * among the death handles but are defined under "general".
     */
    public static final ModConfigSpec.IntValue COMBAT_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue MAX_LEVEL;
    public static final ModConfigSpec.LongValue BASE_SOUL_REWARD;
    public static final ModConfigSpec.DoubleValue SOULS_PER_MOB_HEALTH;
    public static final ModConfigSpec.BooleanValue SHARE_SOULS;
    public static final ModConfigSpec.LongValue BASE_LEVEL_COST;
    public static final ModConfigSpec.LongValue LEVEL_COST_INCREASE;
    public static final ModConfigSpec.DoubleValue HEALTH_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue ATTACK_DAMAGE_PER_LEVEL;
    public static final ModConfigSpec.BooleanValue DROP_SOULS_ON_DEATH;
    public static final ModConfigSpec.BooleanValue DELETE_OLD_SOULS_ON_SECOND_DEATH;
    public static final ModConfigSpec.BooleanValue KEEP_ITEMS_ON_DEATH;
    public static final ModConfigSpec.IntValue DEATH_LEVEL_PENALTY;
    public static final ModConfigSpec.IntValue REST_RADIUS;
    public static final ModConfigSpec.IntValue REST_DELAY_SECONDS;
    public static final ModConfigSpec.BooleanValue CAMPFIRE_MENUS;

    /**
     * Handles defined under "expedition", except BOSS_REWARDS, BOSS_REWARD_CHOICES and
     * RIFT_BLESSING_CHANCE, which are defined under "bosses", and GEAR_RARITY, which is defined
     * under "limveld".
     */
    public static final ModConfigSpec.IntValue PARTY_INVITE_SECONDS;
    public static final ModConfigSpec.IntValue PARTY_COUNTDOWN_SECONDS;
    public static final ModConfigSpec.IntValue MAX_PARTY_SIZE;
    public static final ModConfigSpec.IntValue ARENA_RADIUS;
    public static final ModConfigSpec.IntValue NIGHTLORD_ARENA_RADIUS;
    public static final ModConfigSpec.IntValue EXPLORE_ONE_SECONDS;
    public static final ModConfigSpec.IntValue CLOSE_ONE_SECONDS;
    public static final ModConfigSpec.IntValue EXPLORE_TWO_SECONDS;
    public static final ModConfigSpec.IntValue CLOSE_TWO_SECONDS;
    public static final ModConfigSpec.IntValue PREPARATION_SECONDS;
    public static final ModConfigSpec.DoubleValue RAIN_DAMAGE_PERCENT;
    public static final ModConfigSpec.BooleanValue CONTROL_TIME_OF_DAY;
    public static final ModConfigSpec.IntValue SOLO_REVIVES_PER_NIGHT;
    public static final ModConfigSpec.BooleanValue THIRD_PERSON_ONLY;
    public static final ModConfigSpec.BooleanValue KNOCKDOWNS;
    public static final ModConfigSpec.BooleanValue KNOCKDOWN_DURING_DAY;
    public static final ModConfigSpec.IntValue KNOCKDOWN_SECONDS;
    public static final ModConfigSpec.IntValue KNOCKDOWN_HITS;
    public static final ModConfigSpec.IntValue KNOCKDOWN_EXTRA_HITS;
    public static final ModConfigSpec.DoubleValue REVIVE_HEALTH_PERCENT;
    public static final ModConfigSpec.BooleanValue NO_HUNGER;
    /**
     * List handles are typed as List<? extends String>, so the value read back is a read-only view
     * of strings. Each element has already passed the validator given in its define call.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PARTICIPANT_COMMANDS;
    public static final ModConfigSpec.IntValue RECONNECT_SECONDS;
    public static final ModConfigSpec.IntValue AFK_SECONDS;
    public static final ModConfigSpec.IntValue START_COOLDOWN_SECONDS;
    public static final ModConfigSpec.BooleanValue ALLOW_WATCHING;
    public static final ModConfigSpec.BooleanValue BOSS_REWARDS;
    public static final ModConfigSpec.IntValue BOSS_REWARD_CHOICES;
    public static final ModConfigSpec.DoubleValue RIFT_BLESSING_CHANCE;
    public static final ModConfigSpec.BooleanValue GEAR_RARITY;
    public static final ModConfigSpec.IntValue MAX_WATCHERS_PER_RUN;
    public static final ModConfigSpec.BooleanValue WATCHER_CHAT_ISOLATED;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WATCHER_COMMANDS;

    /**
     * Handles defined under "enemies". OUTCOME_SECONDS is declared here but defined in the
     * expedition section, and BOSS_DAMAGE_PER_EXTRA_PLAYER in the bosses section.
     */
    public static final ModConfigSpec.BooleanValue SPAWN_ENEMIES;
    public static final ModConfigSpec.IntValue AGGRO_RADIUS;
    public static final ModConfigSpec.IntValue LEASH_RADIUS;
    public static final ModConfigSpec.IntValue ZONE_ACTIVATION_DISTANCE;
    public static final ModConfigSpec.DoubleValue ELITE_SOUL_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue ENEMY_HEALTH_PER_DAY;
    public static final ModConfigSpec.DoubleValue ENEMY_DAMAGE_PER_DAY;
    public static final ModConfigSpec.BooleanValue VANILLA_DROPS;
    public static final ModConfigSpec.DoubleValue ENEMY_HEALTH_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.DoubleValue ENEMY_DAMAGE_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.DoubleValue ELITE_CHANCE_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.DoubleValue SQUAD_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.DoubleValue BOSS_DAMAGE_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.IntValue OUTCOME_SECONDS;

    /**
     * Each entry of these three lists must pass isBossSpec: three semicolon-separated parts, an
     * id, a positive health and a non-negative multiplier.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DAY_ONE_BOSSES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DAY_TWO_BOSSES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> NIGHTLORDS;
    public static final ModConfigSpec.DoubleValue BOSS_HEALTH_PER_EXTRA_PLAYER;
    public static final ModConfigSpec.DoubleValue BOSS_SOUL_MULTIPLIER;

    public static final ModConfigSpec.IntValue INSTANCE_POOL;
    public static final ModConfigSpec.IntValue BUILD_BUDGET_MS;
    public static final ModConfigSpec.BooleanValue ISOLATE_INVENTORY;
    public static final ModConfigSpec.BooleanValue ADVENTURE_MODE;
    public static final ModConfigSpec.IntValue DROP_IN_HEIGHT;
    public static final ModConfigSpec.BooleanValue HAWK_FLIGHT;
    public static final ModConfigSpec.DoubleValue HAWK_SPEED;
    public static final ModConfigSpec.IntValue HAWK_CRUISE_HEIGHT;
    public static final ModConfigSpec.IntValue LANDING_TIMEOUT_SECONDS;
    public static final ModConfigSpec.IntValue GLIDE_TIMEOUT_SECONDS;
    /**
     * Plain string handle whose value may be blank; isMapId accepts either a blank string or a
     * parseable id.
     */
    public static final ModConfigSpec.ConfigValue<String> PREFERRED_MAP;

    public static final ModConfigSpec.IntValue CLASS_SELECT_SECONDS;
    public static final ModConfigSpec.DoubleValue ULTIMATE_CHARGE_PER_DAMAGE;
    public static final ModConfigSpec.DoubleValue ULTIMATE_CHARGE_PER_HEALING;
    public static final ModConfigSpec.DoubleValue ULTIMATE_CHARGE_PER_SECOND;

    /**
     * Handles defined under "flask". Their keys carry no flask prefix because the section name
     * already supplies it.
     */
    public static final ModConfigSpec.IntValue FLASK_CHARGES;
    public static final ModConfigSpec.DoubleValue FLASK_HEAL_PERCENT;
    public static final ModConfigSpec.DoubleValue FLASK_DRINK_SECONDS;
    public static final ModConfigSpec.DoubleValue FLASK_DRINK_SLOWDOWN;
    public static final ModConfigSpec.IntValue FLASK_ALTAR_CHARGES;
    public static final ModConfigSpec.IntValue FLASK_NIGHT_TWO_BONUS;
    public static final ModConfigSpec.ConfigValue<String> FLASK_ALTAR_BLOCK;

    static {
        // Local builder. The order of the define calls below sets the order of keys and comments
        // in the generated file.
        final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Opens the "general" section. Each push is closed by a pop before the next section
        // starts; a missing pop would nest every later key inside this section.
        builder.push("general");
        // Every ranged define takes a key, a default, a minimum and a maximum, and the default
        // must lie inside that range. The text passed to comment() is written above the key in the
        // file. Here 3_600 is one hour in seconds.
        COMBAT_COOLDOWN_SECONDS = builder.comment("How many seconds a player remains in combat after a combat interaction.").defineInRange("combatCooldownSeconds", 8, 0, 3_600);
        REST_RADIUS = builder.comment("Radius around a lit Campfire in which a player can rest.").defineInRange("restRadius", 4, 1, 16);
        REST_DELAY_SECONDS = builder.comment("How long the player must remain near a lit Campfire before being fully healed.").defineInRange("restDelaySeconds", 3, 0, 60);
        // The minimum of 1 means a maximum level of 1 is still valid, leaving no room to level up.
        MAX_LEVEL = builder.comment("Maximum character level inside one Expedition. Every Expedition starts at Level 1.").defineInRange("maxLevel", 15, 1, 1_000_000);
        // Boolean keys use define with only a default value. The two-part description is joined
        // into a single string before being passed to comment().
        CAMPFIRE_MENUS = builder.comment("Right-clicking a lit campfire outside Limveld opens the party screen (sneak for the vanilla campfire). "
                + "False: campfires outside Limveld stay vanilla; the party screen is still on its key and /party.")
            .define("campfireMenus", true);
        builder.pop();

        builder.push("souls");
        // Long-typed ranges need the L suffix on the default and both bounds so that they resolve
        // to the LongValue overload.
        BASE_SOUL_REWARD = builder.comment("Base Souls awarded for killing a hostile creature during an Expedition.").defineInRange("baseSoulReward", 10L, 0L, Long.MAX_VALUE);
        // A double range capped at one million per point of health. A value of 0 leaves only the
        // base reward.
        SOULS_PER_MOB_HEALTH = builder.comment("Additional Souls awarded for each point of victim maximum health.").defineInRange("soulsPerMobHealth", 1.0D, 0.0D, 1_000_000.0D);
        SHARE_SOULS = builder.comment("Souls from a kill are granted to every member of the Expedition, as in Nightreign.").define("shareSouls", true);
        builder.pop();

        builder.push("leveling");
        // The minimum of 1 keeps the first level-up cost from ever being zero.
        BASE_LEVEL_COST = builder.comment("Soul cost of leveling from Level 1 to Level 2.").defineInRange("baseLevelCost", 100L, 1L, Long.MAX_VALUE);
        // The minimum of 0 is allowed, which makes every level cost the same as the base.
        LEVEL_COST_INCREASE = builder.comment("Amount added to the level-up cost for every current Level above 1.").defineInRange("levelCostIncrease", 60L, 0L, Long.MAX_VALUE);
        builder.pop();

        builder.push("attributes");
        HEALTH_PER_LEVEL = builder.comment("Maximum health added for every Level above 1.").defineInRange("healthPerLevel", 2.0D, 0.0D, 1_000_000.0D);
        ATTACK_DAMAGE_PER_LEVEL = builder.comment("Attack damage added for every Level above 1.").defineInRange("attackDamagePerLevel", 0.4D, 0.0D, 1_000_000.0D);
        builder.pop();

        builder.push("death");
        // Switches under "death". Only DEATH_LEVEL_PENALTY is numeric, and its range of 0 to 1_000
        // lets 0 turn the penalty off.
        DROP_SOULS_ON_DEATH = builder.comment("Whether players lose their carried Souls on a daytime death and create a Lost Soul container.").define("dropSoulsOnDeath", true);
        DELETE_OLD_SOULS_ON_SECOND_DEATH = builder.comment("If true, previous unclaimed Lost Souls are permanently destroyed when the owner dies again.").define("deleteOldSoulsOnSecondDeath", true);
        KEEP_ITEMS_ON_DEATH = builder
            .comment("Players keep every item on death, slot for slot, outside Limveld too (experience still drops; other mods' slots such as Curios follow their own settings). "
                + "Inside Limveld items are always kept. False: vanilla death drops outside Limveld.")
            .define("keepItemsOnDeath", true);
        DEATH_LEVEL_PENALTY = builder.comment("Levels lost when dying during the day. Night boss deaths never cost levels.").defineInRange("deathLevelPenalty", 1, 0, 1_000);
        builder.pop();

        builder.push("expedition");
        // Invitations can be set no shorter than 10 seconds and no longer than one hour.
        PARTY_INVITE_SECONDS = builder.comment("How long a party invitation stays open.").defineInRange("partyInviteSeconds", 60, 10, 3_600);
        PARTY_COUNTDOWN_SECONDS = builder.comment("Countdown before a full, ready party sets out (and after the leader starts early).").defineInRange("partyCountdownSeconds", 5, 1, 60);
        // A value of 1 allows solo runs only. The upper bound of 64 is far above the default of 3.
        MAX_PARTY_SIZE = builder.comment("Maximum party size. Nightreign expeditions are for up to 3 players.").defineInRange("maxPartySize", 3, 1, 64);
        // The description is split with a trailing + so the key stays on the following line. Both
        // arena radii share the same floor of 8 blocks.
        ARENA_RADIUS = builder.comment("Final radius of each day: the night boss arena, unless the map's rules set arena_radius. " +
            "The start and middle circles come from the map's rules (outer_radius, mid_radius).").defineInRange("arenaRadius", 28, 8, 10_000);
        NIGHTLORD_ARENA_RADIUS = builder.comment("Radius of the Nightlord arena on Day III.").defineInRange("nightlordArenaRadius", 36, 8, 10_000);
        // The default 4 * 60 is 240 seconds. With all defaults, the four phases before a night
        // boss add up to 240 + 90 + 180 + 90 = 600 seconds. Each phase is bounded to between 5
        // seconds and 86_400, one day.
        EXPLORE_ONE_SECONDS = builder.comment("Exploration time before the rain starts closing in for the first time.").defineInRange("exploreOneSeconds", 4 * 60, 5, 86_400);
        CLOSE_ONE_SECONDS = builder.comment("Duration of the first shrink.").defineInRange("closeOneSeconds", 90, 5, 86_400);
        EXPLORE_TWO_SECONDS = builder.comment("Exploration time inside the smaller circle.").defineInRange("exploreTwoSeconds", 3 * 60, 5, 86_400);
        CLOSE_TWO_SECONDS = builder.comment("Duration of the final shrink into the boss arena.").defineInRange("closeTwoSeconds", 90, 5, 86_400);
        PREPARATION_SECONDS = builder.comment("Day III: time to rest and level up at the grace the Night II boss left (the rain holds still) "
            + "before the party is carried to the Nightlord's arena.").defineInRange("preparationSeconds", 90, 5, 86_400);
        // Stored as a fraction between 0 and 1, so the default of 0.06 is six percent of maximum
        // health.
        RAIN_DAMAGE_PERCENT = builder.comment("Share of maximum health lost per second outside the circle (minimum 1 health point).").defineInRange("rainDamagePercent", 0.06D, 0.0D, 1.0D);
        CONTROL_TIME_OF_DAY = builder
            .comment("Each run keeps its own time of day, sent to its members only: morning when a day starts, midnight when a boss appears. "
                + "False: Limveld shows the overworld's time.")
            .define("controlTimeOfDay", true);
        // A value of 0 gives a solo player no revives.
        SOLO_REVIVES_PER_NIGHT = builder.comment("Revives a solo player gets in every boss fight before falling.").defineInRange("soloRevivesPerNight", 1, 0, 100);
        THIRD_PERSON_ONLY = builder
            .comment("Participants see the run from behind, as in Nightreign: the first-person and front views are locked from the arrival until the run ends.")
            .define("thirdPersonOnly", true);
        // Knockdown settings follow. KNOCKDOWN_DURING_DAY, KNOCKDOWN_SECONDS and both hit counts
        // only describe behaviour while KNOCKDOWNS itself is on.
        KNOCKDOWNS = builder
            .comment("Nightreign knockdowns: a participant at zero health falls to the ground instead of dying, and allies raise them by striking them. "
                + "Alone, a player dies at once.")
            .define("knockdowns", true);
        KNOCKDOWN_DURING_DAY = builder
            .comment("Knockdowns during the day too (only while an ally is still on their feet); off: only in boss fights.")
            .define("knockdownDuringDay", true);
        // A value of 0 is inside the range and, per its description, means a downed player lasts
        // indefinitely rather than dying immediately. The cap is ten minutes.
        KNOCKDOWN_SECONDS = builder
            .comment("How long a downed player lasts before dying for real; 0: until raised, or until the whole party is down.")
            .defineInRange("knockdownSeconds", 30, 0, 600);
        // The minimum of 1 hit means raising an ally always takes at least one strike. The
        // weighting of heavy and light hits is not handled here.
        KNOCKDOWN_HITS = builder
            .comment("Hits needed to raise an ally the first time (heavy hits count up to 1.5, light ones 0.5).")
            .defineInRange("knockdownHits", 3, 1, 50);
        KNOCKDOWN_EXTRA_HITS = builder
            .comment("More hits needed for every further knockdown of the same player on the same day.")
            .defineInRange("knockdownExtraHits", 2, 0, 50);
        // The floor of 0.05 guarantees that a raised player gets back at least five percent of
        // maximum health.
        REVIVE_HEALTH_PERCENT = builder.comment("Share of maximum health a raised player gets back.").defineInRange("reviveHealthPercent", 0.30D, 0.05D, 1.0D);
        OUTCOME_SECONDS = builder
            .comment("After the Nightlord falls or the party is wiped out: seconds to take it in (the outcome in big letters, nobody can be hurt, the rain stands still) "
                + "before everyone is sent home. 0: at once.")
            .defineInRange("outcomeSeconds", 10, 0, 120);
        NO_HUNGER = builder
            .comment("No hunger and no natural regeneration inside Limveld, as in Nightreign: the food bar stays full and hidden, "
                + "health comes back only from the Sacred Flask, Sites of Grace and abilities. False: vanilla hunger and regeneration.")
            .define("noHunger", true);
        // defineListAllowEmpty accepts an empty list, which is a valid setting. The supplier
        // provides the value used when a new element is added, and the predicate checks every
        // element. The pattern-matching instanceof binds command only when the value is a String,
        // so non-strings and blank strings are rejected.
        PARTICIPANT_COMMANDS = builder
            .comment("Commands a run's members may use (the first word, without the slash); everything else is refused until the run ends. Operators are not limited.")
            .defineListAllowEmpty("participantCommands",
                List.of("party", "nightreign", "expedition", "msg", "tell", "w", "me", "teammsg", "tm", "list", "help", "trigger"),
                () -> "party", value -> value instanceof String command && !command.isBlank());
        // A value of 0 removes the grace period entirely. The cap is ten minutes.
        RECONNECT_SECONDS = builder
            .comment("A member who loses the connection during the day or a boss fight keeps their place this long "
                + "(not while arriving, knocked down or after the outcome). 0: a logout leaves the run at once.")
            .defineInRange("reconnectSeconds", 60, 0, 600);
        // The default of 300 seconds is five minutes, and 0 turns the check off.
        AFK_SECONDS = builder
            .comment("A member who neither moves nor looks around this long is sent home, so an abandoned run does not hold a copy of Limveld. "
                + "Fallen and knocked-down members are not counted. 0: off.")
            .defineInRange("afkSeconds", 300, 0, 3_600);
        // Up to one hour, and 0 lets players set out again without waiting.
        START_COOLDOWN_SECONDS = builder
            .comment("After setting out, a player cannot set out again this soon (operators excepted), so leaving and restarting cannot keep copies of Limveld rebuilding.")
            .defineInRange("startCooldownSeconds", 60, 0, 3_600);
        ALLOW_WATCHING = builder
            .comment("Players may watch other parties' runs as spectators (party screen, Runs tab, or /nightreign watch), unless the party closed its run to watchers.")
            .define("allowWatching", true);
        // The minimum of 1 means that when watching is allowed, at least one watcher fits per run.
        MAX_WATCHERS_PER_RUN = builder
            .comment("At most this many watchers per run; admins may still watch a full or closed run.")
            .defineInRange("maxWatchersPerRun", 10, 1, 100);
        WATCHER_CHAT_ISOLATED = builder
            .comment("What watchers write in chat is seen only by the watchers of the same run (and the server log), never by the party or anyone else.")
            .define("watcherChatIsolated", true);
        // Uses the same element check as PARTICIPANT_COMMANDS but is a separate list. Its defaults
        // leave out msg and tell, so whispering has to be added explicitly.
        WATCHER_COMMANDS = builder
            .comment("Commands watchers may use (the first word, without the slash). Adding msg or tell lets them whisper to the party. Operators are not limited.")
            .defineListAllowEmpty("watcherCommands",
                List.of("nightreign", "expedition", "party", "list", "help"),
                () -> "nightreign", value -> value instanceof String command && !command.isBlank());
        builder.pop();

        builder.push("enemies");
        SPAWN_ENEMIES = builder.comment("Fill the spawn zones of the map (zone markers) with roaming enemies during the day.").define("spawnEnemies", true);
        // Aggro stays between 4 and 64 blocks. The leash range that follows starts at 8, so the
        // two can be set so that leash is smaller than aggro.
        AGGRO_RADIUS = builder.comment("Enemies notice players this close (or when struck); location and field bosses a little farther.").defineInRange("aggroRadius", 16, 4, 64);
        LEASH_RADIUS = builder.comment("Enemies chase no farther than this from where they were spawned, then walk back and heal.").defineInRange("leashRadius", 32, 8, 256);
        // A value of 0 is in range and means a zone fills only when a player reaches its edge.
        ZONE_ACTIVATION_DISTANCE = builder.comment("A spawn zone fills when a player comes this close to its edge.").defineInRange("zoneActivationDistance", 32, 0, 256);
        ELITE_SOUL_MULTIPLIER = builder.comment("Soul reward multiplier for elites.").defineInRange("eliteSoulMultiplier", 5.0D, 0.0D, 1_000.0D);
        // Per-day bonuses are fractions added per day, capped at 100 (ten thousand percent).
        ENEMY_HEALTH_PER_DAY = builder.comment("Enemy health bonus added for every day after the first (0.5 = +50%).").defineInRange("enemyHealthPerDay", 0.5D, 0.0D, 100.0D);
        ENEMY_DAMAGE_PER_DAY = builder.comment("Enemy damage bonus added for every day after the first.").defineInRange("enemyDamagePerDay", 0.25D, 0.0D, 100.0D);
        VANILLA_DROPS = builder.comment("Creatures killed inside Limveld drop their vanilla loot, equipment and experience; false: nothing drops, the reward is Souls.").define("vanillaDrops", false);
        ENEMY_HEALTH_PER_EXTRA_PLAYER = builder.comment("Enemy health bonus for every party member after the first (0.35: a party of three faces enemies with 1.7x health).").defineInRange("enemyHealthPerExtraPlayer", 0.35D, 0.0D, 100.0D);
        ENEMY_DAMAGE_PER_EXTRA_PLAYER = builder.comment("Enemy damage bonus for every party member after the first.").defineInRange("enemyDamagePerExtraPlayer", 0.10D, 0.0D, 100.0D);
        ELITE_CHANCE_PER_EXTRA_PLAYER = builder.comment("Added to every pool's elite chance for every party member after the first.").defineInRange("eliteChancePerExtraPlayer", 0.03D, 0.0D, 1.0D);
        // Capped at 10 per extra player. The rounding described is not done here.
        SQUAD_PER_EXTRA_PLAYER = builder.comment("Extra enemies in each location squad, map enemy group and boss escort for every party member after the first, rounded down "
            + "(0.5: one more for a party of three). Spawn zones already keep one more enemy per extra player.").defineInRange("squadPerExtraPlayer", 0.5D, 0.0D, 10.0D);
        builder.pop();

        builder.push("bosses");
        // Each list takes isBossSpec as its element validator. The supplier repeats the first
        // default entry as the value for a newly added element.
        DAY_ONE_BOSSES = builder.comment("Night I bosses, one is picked at random. Format: entity_id;health;damage_multiplier")
            .defineListAllowEmpty("dayOneBosses", List.of(
                "minecraft:ravager;150;1.0",
                "minecraft:zoglin;140;1.4",
                "minecraft:vindicator;120;1.3"
            ), () -> "minecraft:ravager;150;1.0", SoulLevelConfig::isBossSpec);
        DAY_TWO_BOSSES = builder.comment("Night II bosses. Format: entity_id;health;damage_multiplier")
            .defineListAllowEmpty("dayTwoBosses", List.of(
                "minecraft:ravager;240;1.3",
                "minecraft:evoker;160;1.0",
                "minecraft:wither_skeleton;220;1.6"
            ), () -> "minecraft:ravager;240;1.3", SoulLevelConfig::isBossSpec);
        // Same format and validator as the night boss lists, with two default Nightlords written
        // on one line.
        NIGHTLORDS = builder.comment("Day III Nightlords. Format: entity_id;health;damage_multiplier")
            .defineListAllowEmpty("nightlords", List.of("minecraft:warden;500;0.6", "minecraft:ravager;420;1.7"), () -> "minecraft:warden;500;0.6", SoulLevelConfig::isBossSpec);
        BOSS_HEALTH_PER_EXTRA_PLAYER = builder.comment("Boss health bonus for every party member after the first.").defineInRange("bossHealthPerExtraPlayer", 0.5D, 0.0D, 100.0D);
        BOSS_DAMAGE_PER_EXTRA_PLAYER = builder.comment("Boss damage bonus for every party member after the first (night bosses, the Nightlord, field and location bosses).").defineInRange("bossDamagePerExtraPlayer", 0.15D, 0.0D, 100.0D);
        BOSS_SOUL_MULTIPLIER = builder.comment("Soul reward multiplier for night bosses.").defineInRange("bossSoulMultiplier", 6.0D, 0.0D, 1_000.0D);
        BOSS_REWARDS = builder.comment("After a night boss, a field boss or a location's boss falls, a rift opens where it fell, of one rarity "
            + "rolled from the boss's reward table, and every member touches it to pick one of a few items of that rarity rolled for them "
            + "(\"rewards\" in its file, else soulleveling:run/night_boss, field_boss or location_boss).").define("bossRewards", true);
        // Between 1 and 5 choices.
        BOSS_REWARD_CHOICES = builder.comment("How many rewards to pick from, unless the boss's file says otherwise.").defineInRange("bossRewardChoices", 3, 1, 5);
        RIFT_BLESSING_CHANCE = builder.comment("Chance that a member finds a blessing in a boss's rift as one more choice: "
            + "a bonus for the rest of the run (more health, damage, flask charges, Souls...), as strong as the rift is rare.")
            .defineInRange("riftBlessingChance", 0.35D, 0.0D, 1.0D);
        builder.pop();

        builder.push("limveld");
        // worldRestart() flags this key as taking effect only after a world restart. At most 16
        // copies can exist.
        INSTANCE_POOL = builder
            .comment("How many copies of Limveld exist, that is how many runs can go at once; spares are built in the background "
                + "so parties set out at once, and parties queue when all are in use. Needs a restart.")
            .worldRestart().defineInRange("instancePool", 2, 1, 16);
        // A server tick at 20 ticks per second lasts 50 ms, so the cap of 45 ms leaves at least 5
        // ms of each tick for other work.
        BUILD_BUDGET_MS = builder.comment("Milliseconds per server tick spent building maps and placing locations.").defineInRange("buildBudgetMs", 8, 1, 45);
        ISOLATE_INVENTORY = builder.comment("Stash the inventory on departure, hand out a starting kit, and give everything back when the run ends.").define("isolateInventory", true);
        GEAR_RARITY = builder
            .comment("Weapons, armour and tools from chests in Limveld get a rarity (common, rare, epic, legendary): more damage, less damage taken, "
                + "and a passive on rare weapons and up. Loot tables can set it themselves with the soulleveling:set_run_rarity function.")
            .define("gearRarity", true);
        ADVENTURE_MODE = builder.comment("Participants play in Adventure mode inside Limveld, so the map cannot be dug or built on.").define("adventureMode", true);
        DROP_IN_HEIGHT = builder.comment("Spirit Hawks release their riders this many blocks above the landing point (without the hawks: the party is dropped this high, with Slow Falling).").defineInRange("dropInHeight", 40, 0, 200);
        HAWK_FLIGHT = builder.comment("The party arrives on Spirit Hawks, which release everyone above the landing point; false drops everyone straight there with Slow Falling.").define("hawkFlight", true);
        // At 20 ticks per second, the default of 1.1 blocks per tick is 22 blocks per second.
        HAWK_SPEED = builder.comment("Spirit Hawk flight speed in blocks per tick.").defineInRange("hawkSpeed", 1.1D, 0.4D, 3.0D);
        HAWK_CRUISE_HEIGHT = builder.comment("How high above the top of the map the hawks cross Limveld.").defineInRange("hawkCruiseHeight", 28, 8, 128);
        // The landing timeout has a range of 5 to 300 seconds, and the glide timeout that follows
        // has a range of 10 to 600.
        LANDING_TIMEOUT_SECONDS = builder.comment("Day I begins at the latest this long after the last rider was released, even if someone is still in the air.").defineInRange("landingTimeoutSeconds", 30, 5, 300);
        GLIDE_TIMEOUT_SECONDS = builder.comment("A glide that has not touched ground after this long ends with a safe landing near the planned spot.").defineInRange("glideTimeoutSeconds", 60, 10, 600);
        // define with a validator checks the default and any file value through isMapId, which
        // accepts both a blank string and a parseable id.
        PREFERRED_MAP = builder.comment("Map id to always use, e.g. mypack:limveld; empty picks by weight.").define("preferredMap", "", SoulLevelConfig::isMapId);
        builder.pop();

        builder.push("classes");
        CLASS_SELECT_SECONDS = builder
            .comment("Time to pick a class while the map is prepared; whoever has not picked by then gets their last class "
                + "(or a random one). The party sets out once the map is ready and everyone has picked.")
            .defineInRange("classSelectSeconds", 60, 5, 600);
        // Each charge rate ranges from 0 to 100, and 0 turns off that source of charge.
        ULTIMATE_CHARGE_PER_DAMAGE = builder.comment("Ultimate charge gained per point of damage dealt to creatures.").defineInRange("ultimateChargePerDamage", 1.0D, 0.0D, 100.0D);
        ULTIMATE_CHARGE_PER_HEALING = builder.comment("Ultimate charge gained per point of health restored with a staff.").defineInRange("ultimateChargePerHealing", 1.0D, 0.0D, 100.0D);
        ULTIMATE_CHARGE_PER_SECOND = builder.comment("Ultimate charge gained every second on the ground, fighting or not.").defineInRange("ultimateChargePerSecond", 1.0D, 0.0D, 100.0D);
        builder.pop();

        builder.push("flask");
        // The key is just "charges" because it is written inside the "flask" section.
        FLASK_CHARGES = builder.comment("Sacred Flask charges every participant starts a run with.").defineInRange("charges", 3, 0, 100);
        FLASK_HEAL_PERCENT = builder.comment("Share of maximum health one draught restores.").defineInRange("healPercent", 0.6D, 0.0D, 1.0D);
        // The lower bound of 0.05 seconds is one tick at 20 ticks per second.
        FLASK_DRINK_SECONDS = builder.comment("How long a draught takes; the charge is spent at the start, the health comes at the end.").defineInRange("drinkSeconds", 1.0D, 0.05D, 10.0D);
        FLASK_DRINK_SLOWDOWN = builder.comment("Movement speed multiplier while drinking (1 = no slowdown).").defineInRange("drinkSlowdown", 0.5D, 0.0D, 1.0D);
        FLASK_ALTAR_CHARGES = builder.comment("Charges a church altar (altar marker) adds to the flask; each player can use each altar once.").defineInRange("altarCharges", 1, 0, 100);
        FLASK_NIGHT_TWO_BONUS = builder.comment("Charges every participant gains for defeating the Night II boss.").defineInRange("nightTwoBonus", 1, 0, 100);
        // The inline validator parses the text without trimming it, unlike isMapId, so surrounding
        // spaces make the value fail unless tryParse accepts them.
        FLASK_ALTAR_BLOCK = builder.comment("Block an altar marker is placed as.").define("altarBlock", "minecraft:enchanting_table",
            value -> value instanceof String text && ResourceLocation.tryParse(text) != null);
        builder.pop();

        // Must come after the final pop, because build() takes every key defined on this builder
        // so far.
        SPEC = builder.build();
    }

    /**
     * Private so the class is never instantiated; all access goes through the static handles.
     */
    private SoulLevelConfig() {
    }

    /**
     * Validator for PREFERRED_MAP.
     */
    private static boolean isMapId(final Object value) {
        // Non-strings are rejected. A blank string is accepted as is. Otherwise the trimmed text
        // must parse as a ResourceLocation, so " mypack:limveld " passes. An id without a
        // namespace also parses, under the minecraft namespace.
        return value instanceof String text && (text.isBlank() || ResourceLocation.tryParse(text.trim()) != null);
    }

    /**
     * Checks one boss list entry of the form id;health;damage_multiplier. For example,
     * "minecraft:ravager;150;1.0" splits into three parts, the id parses, 150 > 0 and 1.0 >= 0, so
     * it returns true.
     */
    private static boolean isBossSpec(final Object value) {
        if (!(value instanceof String text)) return false;
        // String.split drops trailing empty strings. So "minecraft:ravager;150;" gives only two
        // parts and is rejected, while one extra trailing semicolon after all three parts still
        // gives three parts.
        String[] parts = text.split(";");
        // An entry with two or four parts, or whose first part does not parse as an id after
        // trimming, is rejected before any numbers are parsed.
        if (parts.length != 3 || ResourceLocation.tryParse(parts[0].trim()) == null) return false;
        try {
            // Health must be strictly positive and the multiplier zero or more, so
            // "minecraft:zoglin;0;1.4" fails. "NaN" parses but fails both comparisons. Non-numeric
            // text throws NumberFormatException, which is caught below and treated as an invalid
            // entry.
            return Double.parseDouble(parts[1].trim()) > 0 && Double.parseDouble(parts[2].trim()) >= 0;
        } catch (NumberFormatException exception) {
            return false;
        }
    }
}
