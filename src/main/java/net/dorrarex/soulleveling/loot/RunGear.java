/*
 * RunGear is the item data component that marks a stack as expedition gear, holding its rarity and
 * an optional weapon passive. The disk codec stores both as string ids and fails on unknown ids,
 * while the network codec sends ordinals. isGear and isWeapon classify stacks, and roll attaches a
 * freshly rolled RunGear only to gear that has none yet.
 */
package net.dorrarex.soulleveling.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** 物品上的副本装备指纹：存盘时稀有度与被动按字符串 id 存 */
public record RunGear(RunRarity rarity, Optional<WeaponPassive> passive) {
    /**
     * An unknown id makes decoding fail with an error instead of falling back to a default rarity.
     */
    private static final Codec<RunRarity> RARITY_CODEC = Codec.STRING.comapFlatMap(
            id -> RunRarity.byId(id)
                    .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown rarity " + id)),
            RunRarity::id);
    private static final Codec<WeaponPassive> PASSIVE_CODEC = Codec.STRING.comapFlatMap(
            id -> WeaponPassive.byId(id)
                    .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown passive " + id)),
            WeaponPassive::id);

    public static final Codec<RunGear> CODEC = RecordCodecBuilder.create(i -> i.group(
            RARITY_CODEC.fieldOf("rarity").forGetter(RunGear::rarity),
            PASSIVE_CODEC.optionalFieldOf("passive").forGetter(RunGear::passive)
    ).apply(i, RunGear::new));

    public static final StreamCodec<ByteBuf, RunGear> STREAM_CODEC = StreamCodec.of(
            (buf, g) -> {
                ByteBufCodecs.VAR_INT.encode(buf, g.rarity().ordinal());
                // The passive is sent as ordinal + 1 so that 0 can mean none; for example, the
                // first passive is sent as 1.
                ByteBufCodecs.VAR_INT.encode(buf, g.passive().map(p -> p.ordinal() + 1).orElse(0));
            },
            buf -> {
                RunRarity[] rarities = RunRarity.values();
                WeaponPassive[] passives = WeaponPassive.values();
                int rarity = ByteBufCodecs.VAR_INT.decode(buf);
                int passive = ByteBufCodecs.VAR_INT.decode(buf);
                // An out-of-range rarity is clamped: with four rarities, 7 decodes as LEGENDARY
                // and a negative value as COMMON. Any passive outside 1 to the count of passives
                // decodes as none.
                return new RunGear(rarities[Math.max(0, Math.min(rarities.length - 1, rarity))],
                        passive <= 0 || passive > passives.length ? Optional.empty() : Optional.of(passives[passive - 1]));
            }
    );

    public static RunGear of(ItemStack stack) {
        // Returns null for a null or empty stack, or for a stack without the component.
        return stack == null || stack.isEmpty() ? null : stack.get(ModLoot.RUN_GEAR.get());
    }

    /** 副本装备：不可堆叠，且是盔甲、盾牌、武器或带属性修饰的物品 */
    public static boolean isGear(ItemStack stack) {
        // Stackable items are never gear; for example, an item with a max stack size of 64 is
        // rejected before any other test.
        if (stack.isEmpty() || stack.getMaxStackSize() != 1) return false;
        Item item = stack.getItem();
        // Any non-empty attribute modifier list also qualifies, so non-weapon items with modifiers
        // count as gear.
        return item instanceof ArmorItem || item instanceof ShieldItem || isWeapon(stack)
                || !stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).modifiers().isEmpty();
    }

    /** 武器：远程武器、三叉戟、重锤，或带攻击伤害属性的物品 */
    public static boolean isWeapon(ItemStack stack) {
        Item item = stack.getItem();
        if (item instanceof ProjectileWeaponItem || item instanceof TridentItem || item instanceof MaceItem) {
            return true;
        }
        // Matches by comparing each modifier's attribute to ATTACK_DAMAGE.
        return stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                .modifiers().stream()
                .anyMatch(e -> e.attribute().value() == Attributes.ATTACK_DAMAGE.value());
    }

    /** 按权重掷稀有度：已有指纹的不覆写 */
    public static void roll(ItemStack stack, RandomSource random, Map<RunRarity, Integer> weights) {
        // A stack that already carries RunGear is never overwritten.
        if (!isGear(stack) || stack.has(ModLoot.RUN_GEAR.get())) return;
        RunRarity rarity = GearMath.pick(weights, random.nextDouble());
        // COMMON never gets a passive because its passiveScale is 0, and non-weapons never get one
        // at any rarity.
        Optional<WeaponPassive> passive = rarity.hasPassive() && isWeapon(stack)
                ? Optional.of(GearMath.pickPassive(random.nextDouble())) : Optional.empty();
        stack.set(ModLoot.RUN_GEAR.get(), new RunGear(rarity, passive));
    }
}
