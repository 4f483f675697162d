// Stand-in for Minecraft's SoundEvents (not available here): the vanilla sounds the mod plays, registered by id; the stand-in plays none.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst_block_hit");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_AMBIENT = register("beacon_ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent CROSSBOW_SHOOT = register("crossbow_shoot");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("elder_guardian_curse");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent EVOKER_CAST_SPELL = register("evoker_cast_spell");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire_extinguish");
    public static final SoundEvent GENERIC_DRINK = register("generic_drink");
    /**
     * Declared as a plain Holder, while the game's field is a Holder.Reference.
     */
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("generic_explode");
    public static final SoundEvent GLASS_HIT = register("glass_hit");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner_mirror_move");
    public static final SoundEvent ITEM_PICKUP = register("item_pickup");
    public static final SoundEvent MACE_SMASH_GROUND_HEAVY = register("mace_smash_ground_heavy");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder("note_block_bell");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = holder("note_block_hat");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_BIG_FALL = register("player_big_fall");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final Holder<SoundEvent> RAID_HORN = holder("raid_horn");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("respawn_anchor_charge");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn_anchor_set_spawn");
    public static final Holder<SoundEvent> SOUL_ESCAPE = holder("soul_escape");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final Holder<SoundEvent> TRIDENT_THROW = holder("trident_throw");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui_button_click");
    public static final SoundEvent UI_CARTOGRAPHY_TABLE_TAKE_RESULT = register("ui_cartography_table_take_result");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui_toast_challenge_complete");
    public static final SoundEvent WANDERING_TRADER_AMBIENT = register("wandering_trader_ambient");
    public static final SoundEvent WANDERING_TRADER_DEATH = register("wandering_trader_death");
    public static final SoundEvent WANDERING_TRADER_HURT = register("wandering_trader_hurt");
    public static final SoundEvent WANDERING_TRADER_YES = register("wandering_trader_yes");
    public static final SoundEvent WITHER_DEATH = register("wither_death");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");

    private SoundEvents() {
    }

    private static Holder<SoundEvent> holder(String path) {
        // Ids are the constant's name in the default namespace, such as generic_explode, while the
        // game's sound ids are dotted paths by category, as in entity.generic.explode.
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return ((MappedRegistry<SoundEvent>) BuiltInRegistries.SOUND_EVENT).register(id, SoundEvent.createVariableRangeEvent(id));
    }

    private static SoundEvent register(String path) {
        return holder(path).value();
    }
}
