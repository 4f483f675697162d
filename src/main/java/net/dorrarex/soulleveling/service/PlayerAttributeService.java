/*
 * Recomputes a server player's attribute modifiers from their soul level, active hero class and
 * run perks. applyLevelAttributes reads the level and derives flat health and attack damage
 * bonuses, using the class growth rate when one is set and the config rate otherwise. It writes
 * those bonuses as fixed-id modifiers, rebuilds the class attribute bonuses, adds the perk
 * modifiers and then clamps current health. Each modifier keeps a fixed id and is added or
 * replaced, so repeated calls overwrite earlier values instead of stacking them. A near-zero
 * amount removes the modifier.
 */
package net.dorrarex.soulleveling.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.ClassDef;
import net.dorrarex.soulleveling.data.ModAttachments;
import net.dorrarex.soulleveling.data.SoulPlayerData;
import net.dorrarex.soulleveling.hero.HeroService;
import net.dorrarex.soulleveling.perk.PerkService;
import net.dorrarex.soulleveling.perk.RunPerk;

public final class PlayerAttributeService {
    private PlayerAttributeService() {
    }

    /**
     * Fixed ids let each reapplication replace the previous modifier rather than add a second one.
     */
    private static final ResourceLocation MAX_HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("soulleveling",
            "level_max_health");
    private static final ResourceLocation ATTACK_DAMAGE_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(
            "soulleveling", "level_attack_damage");
    /** Vitality perk: flat bonus health. */
    private static final ResourceLocation PERK_HEALTH_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("soulleveling",
            "perk_vitality");
    /** Swiftness perk: a percentage of base movement speed. */
    private static final ResourceLocation PERK_SPEED_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath("soulleveling",
            "perk_swiftness");
    /**
     * Path prefix that marks every class modifier; isClassModifier matches on it when stripping
     * old class bonuses.
     */
    private static final String CLASS_MODIFIER_PREFIX = "class/";

    /**
     * Rebuilds every modifier from the current level, class and perks, so it can be called after
     * any of them changes.
     */
    public static void applyLevelAttributes(ServerPlayer player) {
        if (player == null) {
            return;
        }
        SoulPlayerData data = player.getData(ModAttachments.SOUL_PLAYER_DATA);
        // A level below 1 counts as 1, so level 0 yields a bonus of 0 rather than a negative one.
        int level = Math.max(1, data.level());
        Optional<ClassDef> heroClass = HeroService.activeClass(player);

        double healthBonus = calculateHealthBonus(level, heroClass);
        double attackDamageBonus = calculateAttackDamageBonus(level, heroClass);

        applyModifier(player.getAttribute(Attributes.MAX_HEALTH), MAX_HEALTH_MODIFIER_ID, healthBonus);
        applyModifier(player.getAttribute(Attributes.ATTACK_DAMAGE), ATTACK_DAMAGE_MODIFIER_ID, attackDamageBonus);
        // With no active class an empty list is passed, which still strips any class modifiers
        // left from before.
        applyClassModifiers(player, heroClass.map(ClassDef::attributes).orElse(List.of()));

        // Perks add on top; a zero amount removes the modifier.
        applyModifier(player.getAttribute(Attributes.MAX_HEALTH), PERK_HEALTH_MODIFIER_ID,
                PerkService.get(player, RunPerk.VITALITY));
        // The perk value is a fraction of base speed, so 0.1 adds 10% of the base value.
        applyModifier(player.getAttribute(Attributes.MOVEMENT_SPEED), PERK_SPEED_MODIFIER_ID,
                PerkService.get(player, RunPerk.SWIFTNESS), AttributeModifier.Operation.ADD_MULTIPLIED_BASE);

        // Lowering a max-health bonus can leave current health above the new cap, so it is pulled
        // down to the cap.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    private static void applyModifier(AttributeInstance attribute, ResourceLocation modifierId, double amount) {
        applyModifier(attribute, modifierId, amount, AttributeModifier.Operation.ADD_VALUE);
    }

    private static void applyModifier(AttributeInstance attribute, ResourceLocation modifierId, double amount,
                                      AttributeModifier.Operation operation) {
        if (attribute == null) {
            return;
        }
        // Amounts within 1e-7 of zero count as zero, so a bonus that falls to 0 removes its
        // modifier instead of leaving a zero-valued one.
        if (Math.abs(amount) < 1.0E-7D) {
            attribute.removeModifier(modifierId);
            return;
        }
        AttributeModifier modifier = new AttributeModifier(modifierId, amount, operation);
        // The modifier is keyed by id, so a changed amount replaces the old modifier with the same
        // id.
        attribute.addOrReplacePermanentModifier(modifier);
    }

    private static void applyClassModifiers(ServerPlayer player, List<ClassDef.AttributeBonus> bonuses) {
        // First pass checks every registered attribute the player has, so bonuses from a previous
        // class are removed even on attributes the new class does not touch.
        BuiltInRegistries.ATTRIBUTE.holders().forEach(holder -> {
            AttributeInstance instance = player.getAttribute(holder);
            if (instance == null) {
                return;
            }
            // Iterates over a copy because modifiers are removed from the same collection during
            // the loop.
            for (AttributeModifier modifier : List.copyOf(instance.getModifiers())) {
                if (isClassModifier(modifier.id())) {
                    instance.removeModifier(modifier.id());
                }
            }
        });

        Map<ResourceLocation, AttributeModifier> merged = new LinkedHashMap<>();
        Map<ResourceLocation, Holder<Attribute>> targets = new LinkedHashMap<>();
        for (ClassDef.AttributeBonus bonus : bonuses) {
            // An attribute holder without a registry key falls back to minecraft:unknown when the
            // id is built.
            ResourceLocation attribute = bonus.attribute().unwrapKey()
                    .map(key -> key.location())
                    .orElse(ResourceLocation.withDefaultNamespace("unknown"));
            // The id combines the attribute and the operation. Two +2 add bonuses on the same
            // attribute map to one id and merge into a single +4 modifier, while a multiplied
            // bonus on that attribute gets a separate id.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("soulleveling",
                    CLASS_MODIFIER_PREFIX + attribute.getNamespace() + "/" + attribute.getPath() + "/"
                            + bonus.operation().getSerializedName());
            AttributeModifier previous = merged.get(id);
            double amount = bonus.amount() + (previous == null ? 0.0D : previous.amount());
            merged.put(id, new AttributeModifier(id, amount, bonus.operation()));
            // Records which attribute each merged id belongs to. The LinkedHashMap keeps the order
            // in which the bonuses first appear.
            targets.put(id, bonus.attribute());
        }

        merged.forEach((mergedId, modifier) -> {
            AttributeInstance instance = player.getAttribute(targets.get(mergedId));
            // Merged totals that cancel out, such as +3 and -3, are not applied.
            if (instance != null && Math.abs(modifier.amount()) > 1.0E-7D) {
                instance.addOrReplacePermanentModifier(modifier);
            }
        });
    }

    private static boolean isClassModifier(ResourceLocation id) {
        return id.getNamespace().equals("soulleveling") && id.getPath().startsWith(CLASS_MODIFIER_PREFIX);
    }

    /**
     * At level 1 the bonus is 0. At level 5 with 2 health per level it is (5-1)*2 = 8.
     */
    public static double calculateHealthBonus(int level, Optional<ClassDef> heroClass) {
        return (Math.max(1, level) - 1) * getHealthPerLevel(heroClass);
    }

    public static double calculateAttackDamageBonus(int level, Optional<ClassDef> heroClass) {
        return (Math.max(1, level) - 1) * getAttackDamagePerLevel(heroClass);
    }

    public static double getHealthPerLevel(Optional<ClassDef> heroClass) {
        // Uses the class growth health value when a class is active and defines one, otherwise the
        // config HEALTH_PER_LEVEL.
        return heroClass.flatMap(def -> def.growth().health()).orElseGet(PlayerAttributeService::getHealthPerLevel);
    }

    public static double getAttackDamagePerLevel(Optional<ClassDef> heroClass) {
        return heroClass.flatMap(def -> def.growth().attack()).orElseGet(PlayerAttributeService::getAttackDamagePerLevel);
    }

    /**
     * Config-only variant that ignores class growth.
     */
    public static double calculateHealthBonus(int level) {
        int safeLevel = Math.max(1, level);
        return (safeLevel - 1) * SoulLevelConfig.HEALTH_PER_LEVEL.get();
    }

    public static double calculateAttackDamageBonus(int level) {
        int safeLevel = Math.max(1, level);
        return (safeLevel - 1) * SoulLevelConfig.ATTACK_DAMAGE_PER_LEVEL.get();
    }

    public static double getHealthPerLevel() {
        return SoulLevelConfig.HEALTH_PER_LEVEL.get();
    }

    public static double getAttackDamagePerLevel() {
        return SoulLevelConfig.ATTACK_DAMAGE_PER_LEVEL.get();
    }

    /**
     * Exposes the id so other code can find this modifier on the attribute.
     */
    public static ResourceLocation getMaxHealthModifierId() {
        return MAX_HEALTH_MODIFIER_ID;
    }

    public static ResourceLocation getAttackDamageModifierId() {
        return ATTACK_DAMAGE_MODIFIER_ID;
    }
}
