/*
 * Opens a reward rift after a boss falls and lets each party member take one reward from it. offer
 * picks the loot table and a single rarity for the rift, rolls a separate candidate list for each
 * participant, spawns a RewardRift entity and registers it in RIFTS under the entity's UUID. open
 * sends a player only their own list. choose re-checks the run, the index, the dimension and the
 * distance, then removes that player's entry and grants either a perk or an item. RIFTS and
 * GRANTED are static maps shared by all runs. sendWaiting and rifts build the client's rift list
 * and map markers from RIFTS, and forget, forgetRun and clearAll remove entries from them.
 */
package net.dorrarex.soulleveling.loot;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.content.BossDef;
import net.dorrarex.soulleveling.entity.ModEntities;
import net.dorrarex.soulleveling.entity.RewardRift;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.ExpeditionSpawner;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.item.ModItems;
import net.dorrarex.soulleveling.network.s2c.RewardOfferPayload;
import net.dorrarex.soulleveling.network.s2c.RewardRiftsPayload;
import net.dorrarex.soulleveling.perk.Blessing;
import net.dorrarex.soulleveling.perk.PerkService;
import net.dorrarex.soulleveling.perk.RunPerk;
import net.dorrarex.soulleveling.run.RunState;
import net.dorrarex.soulleveling.util.SafePlacement;

import org.slf4j.Logger;

/**
 * 首领奖励：首领倒下后开出奖励裂隙，接触者从候选里选一件。
 * <p><b>多人</b>：同一个裂隙生成一份、按人各算一份候选，谁打开谁只看到自己那份。
 */
public final class RewardService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Farthest a player may stand from the rift's stored position and still pick, in blocks.
     * choose compares it squared, so the limit is 64.
     */
    private static final double REACH = 8.0;
    /** 裂隙落点的备选偏移：先四个正方向，再四个斜角，每格再做站位安检 */
    private static final int[][] ASIDE = {{3, 0}, {-3, 0}, {0, 3}, {0, -3}, {2, 2}, {-2, -2}, {2, -2}, {-2, 2}};

    /**
     * run is the owning expedition id and pos is where the rift was placed. picks maps each
     * participant's UUID to that member's own candidates and is changed in place as members choose
     * or are forgotten.
     */
    private record Rift(UUID run, Vec3 pos, RunRarity rarity, Component title,
                        Map<UUID, List<ItemStack>> picks) {}

    /** 地图用的裂隙视图：waiting 表示这个成员在该裂隙里还有待选的奖励 */
    public record RiftView(Vec3 pos, RunRarity rarity, boolean waiting) {}

    /**
     * Keyed by the RewardRift entity UUID that open and choose receive. Insertion order is kept,
     * so waiting lists and map views list rifts in the order they opened.
     */
    private static final Map<UUID, Rift> RIFTS = new LinkedHashMap<>();
    /** 同一个 key 每个 run 只发一次奖励 */
    private static final Map<UUID, Set<String>> GRANTED = new HashMap<>();

    private RewardService() {}

    public static void offer(Expedition run, ServerLevel level, BossDef boss, String role, BlockPos spot,
                             String key, Component bossName) {
        if (!SoulLevelConfig.BOSS_REWARDS.get()) return;
        // The key is recorded before the table is checked. A later early return still counts as
        // granted, so a missing table or a failed spawn is never retried for this run.
        if (!GRANTED.computeIfAbsent(run.id(), k -> new HashSet<>()).add(key)) return;

        Optional<BossDef.Rewards> json = boss == null ? Optional.empty() : boss.rewards();
        // With no boss-specific rewards the table falls back by role: for example, role
        // "night_boss" gives soulleveling:run/night_boss.
        ResourceLocation id = json.map(BossDef.Rewards::table)
                .orElseGet(() -> ResourceLocation.fromNamespaceAndPath("soulleveling", "run/" + role));
        // A zero or negative choices value in the boss data falls back to the configured count.
        int choices = json.map(BossDef.Rewards::choices).filter(c -> c > 0)
                .orElseGet(() -> SoulLevelConfig.BOSS_REWARD_CHOICES.get());
        LootTable table = level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE, id));
        if (table == LootTable.EMPTY) {
            LOGGER.warn("SoulLeveling: reward table {} of boss {} is missing or empty", id, boss == null ? role : boss.id());
            return;
        }

        RandomSource random = level.getRandom();
        // Rarity is decided once per rift, and every member's gear candidates share it.
        RunRarity rarity = riftRarity(table, level, spot, role, random);
        double blessingChance = SoulLevelConfig.RIFT_BLESSING_CHANCE.get();
        Map<UUID, List<ItemStack>> picks = new LinkedHashMap<>();
        for (Expedition.Participant member : run.participants()) {
            // Each member rolls separately with themselves as THIS_ENTITY, so two members can see
            // different items.
            List<ItemStack> candidates = roll(table, level, spot, run.player(member), choices);
            if (SoulLevelConfig.GEAR_RARITY.get()) candidates.forEach(s -> forceRarity(s, rarity, random));
            // 按概率追加一件祝福作为额外选项
            List<RunPerk> offered = PerkService.offerable(member);
            // The blessing is appended after the rolled items, so a list can hold choices + 1
            // entries. It is skipped when the member has no offerable perk.
            if (!offered.isEmpty() && random.nextDouble() < blessingChance) {
                candidates.add(blessing(offered.get(random.nextInt(offered.size())), rarity));
            }
            // A member who rolled nothing gets no entry, so the rift never shows as waiting for
            // them.
            if (!candidates.isEmpty()) picks.put(member.id(), candidates);
        }
        if (picks.isEmpty()) return;

        Vec3 at = riftSpot(level, run.run(), spot);
        // If entity creation returns null, nothing is registered and the grant key stays used.
        RewardRift rift = ModEntities.REWARD_RIFT.get().create(level);
        if (rift == null) return;
        rift.moveTo(at.x, at.y, at.z, 0, 0);
        rift.setRarity(rarity);
        ExpeditionSpawner.tagOwned(rift, run.id()); // 标记为这个 run 的实体
        if (!level.addFreshEntity(rift)) {
            LOGGER.warn("SoulLeveling: the reward rift of {} could not open at {}", role, spot);
            return;
        }
        // The rift is registered only after the entity has joined the level, so RIFTS never points
        // at an entity that failed to spawn.
        RIFTS.put(rift.getUUID(), new Rift(run.id(), at, rarity,
                Component.translatable("reward.soulleveling.title", bossName), picks));
        level.playSound(null, at.x, at.y + 1.0, at.z, SoundEvents.BEACON_ACTIVATE, SoundSource.NEUTRAL, 1.2f, 1.2f);
        Component named = Component.translatable(rarity.translationKey()).withColor(rarity.color());
        // Only members who received candidates are notified.
        for (UUID member : picks.keySet()) {
            run.participant(member).map(run::player).ifPresent(player -> {
                sendWaiting(player);
                run.refreshMap(player); // 刷新地图上的裂隙标记
                player.displayClientMessage(Component.translatable("reward.soulleveling.rift.opened", named), true);
            });
        }
    }

    /**
     * 裂隙定档：表里最多试掷四次，取第一件非普通装备的稀有度；
     * 都没有时按首领角色的权重抽。
     */
    private static RunRarity riftRarity(LootTable table, ServerLevel level, BlockPos pos, String role, RandomSource random) {
        // The test rolls pass no player, so they only gauge what the table can produce and are
        // never handed out.
        LootParams test = params(level, pos, null);
        // Up to four whole-table rolls are made, and the first non-common gear stack decides the
        // rarity. If all four yield nothing but common gear or non-gear, the role weights are
        // used.
        for (int t = 0; t < 4; t++) {
            for (ItemStack s : table.getRandomItems(test)) {
                RunGear gear = RunGear.of(s);
                if (gear != null && gear.rarity() != RunRarity.COMMON) return gear.rarity();
            }
        }
        // An unknown role uses the location_boss weights.
        return GearMath.pick(ROLE_RARITY.getOrDefault(role, ROLE_RARITY.get("location_boss")).asMap(), random.nextDouble());
    }

    /** 表里没掷出稀有装备时，按首领角色退用的稀有度权重 */
    private static final Map<String, RarityWeights> ROLE_RARITY = Map.of(
            "field_boss", new RarityWeights(0, 70, 25, 5),
            "location_boss", new RarityWeights(0, 65, 28, 7),
            "night_boss", new RarityWeights(0, 55, 35, 10));


    /**
     * The loot origin is the block centre, THIS_ENTITY is set only when a player is given, and the
     * CHEST parameter set is used.
     */
    private static LootParams params(ServerLevel level, BlockPos pos, ServerPlayer player) {
        return new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withOptionalParameter(LootContextParams.THIS_ENTITY, player)
                .create(LootContextParamSets.CHEST);
    }

    private static List<ItemStack> roll(LootTable table, ServerLevel level, BlockPos pos, ServerPlayer player, int choices) {
        LootParams ctx = params(level, pos, player);
        List<ItemStack> result = new ArrayList<>();
        // Rolling stops once choices stacks are collected or after choices * 4 table rolls. For
        // example, with choices = 3 there are at most 12 rolls; an item already taken is rejected
        // during tries 0 to 5 and accepted from try 6. The list can come back shorter than
        // choices, and a choices of 0 rolls nothing.
        for (int tries = 0; tries < choices * 4 && result.size() < choices; tries++) {
            for (ItemStack s : table.getRandomItems(ctx)) {
                // 软去重：前一半尝试不收重复物品，之后才放宽
                boolean same = result.stream().anyMatch(r -> r.is(s.getItem()));
                // The size is re-checked inside the loop because a single table roll can yield
                // several stacks.
                if (!s.isEmpty() && result.size() < choices && (!same || tries >= choices * 2)) result.add(s);
            }
        }
        return result;
    }

    /** 裂隙里的装备统一改成裂隙的稀有度：先去掉原有指纹再重掷 */
    private static void forceRarity(ItemStack stack, RunRarity rarity, RandomSource random) {
        // Non-gear candidates keep whatever they rolled with.
        if (!RunGear.isGear(stack)) return;
        // The existing component must be removed first, because RunGear.roll leaves stacks that
        // already carry one untouched. The single-entry weight map then forces this rarity, while
        // any passive is still rolled.
        stack.remove(ModLoot.RUN_GEAR.get());
        RunGear.roll(stack, random, Map.of(rarity, 1));
    }

    /** 把祝福包成一件物品，放进候选里 */
    private static ItemStack blessing(RunPerk perk, RunRarity rarity) {
        // choose recognises a blessing by this BLESSING component and grants the perk instead of
        // the item.
        ItemStack stack = new ItemStack(ModItems.BLESSING.get());
        stack.set(ModLoot.BLESSING.get(), new Blessing(perk, rarity));
        return stack;
    }

    /**
     * 裂隙落点：先在首领脚下找站位，离赐福点太近就按 ASIDE 换位，
     * 都不行时仍落在原处。
     */
    private static Vec3 riftSpot(ServerLevel level, RunState run, BlockPos seed) {
        // The rift first looks for a standing spot within 4 blocks of the boss position, keeping
        // the raw position if none is found.
        BlockPos ground = SafePlacement.findStandingSpot(level, seed, 4).orElse(seed);
        if (clearOfGraces(run, ground)) return Vec3.atBottomCenterOf(ground);
        for (int[] o : ASIDE) {
            // Each offset is searched with radius 1 around the shifted position and must also be
            // clear of graces.
            Optional<BlockPos> c = SafePlacement.findStandingSpot(level, ground.offset(o[0], 0, o[1]), 1);
            if (c.isPresent() && clearOfGraces(run, c.get())) return Vec3.atBottomCenterOf(c.get());
        }
        return Vec3.atBottomCenterOf(ground); // 备选都太近，退回原处
    }

    /**
     * For example, a grace 2 blocks east and 1 north has distSqr 4 + 1 = 5, which is below 6.25,
     * so the spot is rejected.
     */
    private static boolean clearOfGraces(RunState run, BlockPos pos) {
        return run.graces().stream().noneMatch(g -> g.distSqr(pos) < 6.25); // 2.5 格以内算太近
    }

    /** 这个裂隙实体是否还有未领的奖励 */
    public static boolean isOpen(UUID rift) {
        // Stays true until every member has chosen or been forgotten, or the run is cleared.
        return RIFTS.containsKey(rift);
    }

    public static void open(ServerPlayer player, RewardRift rift) {
        Rift r = RIFTS.get(rift.getUUID());
        List<ItemStack> picks = r == null ? null : r.picks().get(player.getUUID());
        // An unknown rift, a player with no entry and a player outside the rift's run all get the
        // same empty message.
        if (r == null || picks == null || !inRun(player, r)) {
            player.displayClientMessage(Component.translatable("reward.soulleveling.rift.empty"), true);
            return;
        }
        // open removes nothing, so reopening sends the same list again.
        PacketDistributor.sendToPlayer(player,
                new RewardOfferPayload(rift.getUUID(), r.title(), r.rarity(), picks));
        player.playNotifySound(SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.9f, 1.2f);
    }

    public static void choose(ServerPlayer player, UUID riftId, int index) {
        Rift rift = RIFTS.get(riftId);
        List<ItemStack> picks = rift == null ? null : rift.picks().get(player.getUUID());
        Optional<Expedition> run = rift == null ? Optional.empty()
                : ExpeditionManager.of(player).filter(r -> r.id().equals(rift.run()));
        var member = run.flatMap(r -> r.participant(player.getUUID()));
        // Everything is checked again because the client can send a stale rift id or an index that
        // doesn't fit this player's own list.
        if (picks == null || member.isEmpty() || index < 0 || index >= picks.size()) {
            PacketDistributor.sendToPlayer(player, RewardOfferPayload.NONE); // 已过期/已拿走：把弹窗收掉
            return;
        }
        // The distance is measured to the rift's stored position, not to where the entity is now.
        if (!Limveld.is(player.level()) || player.position().distanceToSqr(rift.pos()) > REACH * REACH) {
            player.displayClientMessage(Component.translatable("reward.soulleveling.rift.too_far"), true);
            PacketDistributor.sendToPlayer(player, RewardOfferPayload.NONE); // 不在 Limveld 或走远了：收掉弹窗
            return;
        }
        rift.picks().remove(player.getUUID()); // 选过就没了
        // The whole rift is dropped once the last member has chosen.
        if (rift.picks().isEmpty()) RIFTS.remove(riftId);
        // The local picks list still holds the items after removal from the map, and copy gives
        // the player a separate stack.
        ItemStack chosen = picks.get(index).copy();
        Blessing chosenBlessing = chosen.get(ModLoot.BLESSING.get());
        if (chosenBlessing != null) {
            PerkService.grant(player, member.get(), chosenBlessing);
        } else {
            player.getInventory().placeItemBackInInventory(chosen);
            player.inventoryMenu.broadcastChanges(); // 同步背包
            player.playNotifySound(SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.8f, 1.0f);
        }
        PacketDistributor.sendToPlayer(player, RewardOfferPayload.NONE); // 选完收掉弹窗
        sendWaiting(player);
        // run is present here because member was found through it.
        run.get().refreshMap(player);
    }

    /** 这个裂隙属于玩家当前的 run */
    private static boolean inRun(ServerPlayer player, Rift rift) {
        // A rift from any other run, or no run at all, fails this check.
        return ExpeditionManager.of(player).filter(r -> r.id().equals(rift.run())).isPresent();
    }

    /** 同步这个玩家还有待选奖励的裂隙列表 */
    public static void sendWaiting(ServerPlayer player) {
        // Collects rifts from all runs that still hold an entry for this player.
        List<UUID> waiting = new ArrayList<>();
        RIFTS.forEach((id, rift) -> {
            if (rift.picks().containsKey(player.getUUID())) waiting.add(id);
        });
        PacketDistributor.sendToPlayer(player, new RewardRiftsPayload(waiting));
    }

    /** 这个 run 的所有裂隙；member 为 null 时全部算作待选 */
    public static List<RiftView> rifts(UUID runId, UUID member) {
        List<RiftView> views = new ArrayList<>();
        for (Rift rift : RIFTS.values()) {
            if (rift.run().equals(runId)) {
                // Every rift of the run is listed; waiting only controls whether it shows as
                // pending for this member.
                views.add(new RiftView(rift.pos(), rift.rarity(), member == null || rift.picks().containsKey(member)));
            }
        }
        return views;
    }

    /** 把自己的待选裂隙重发一遍 */
    public static void resend(ServerPlayer player) {
        sendWaiting(player);
    }

    /** 清掉这个玩家在所有裂隙里的待选奖励，并收掉客户端的弹窗和裂隙列表 */
    public static void forget(ServerPlayer player) {
        forget(player.getUUID());
        PacketDistributor.sendToPlayer(player, RewardOfferPayload.NONE);
        PacketDistributor.sendToPlayer(player, RewardRiftsPayload.NONE);
    }

    public static void forget(UUID playerId) {
        // Removes the player's entries first, then drops rifts left with no one waiting, so rifts
        // other members still need stay open.
        RIFTS.values().forEach(r -> r.picks().remove(playerId));
        RIFTS.values().removeIf(r -> r.picks().isEmpty());
    }

    /** 拆掉整个 run 的裂隙与发放记录 */
    public static void forgetRun(UUID runId) {
        // Removing GRANTED lets the same keys grant again if this run id makes further offers. The
        // rift entities themselves are not touched here.
        GRANTED.remove(runId);
        RIFTS.values().removeIf(r -> r.run().equals(runId));
    }

    /** 清空所有裂隙与发放记录 */
    public static void clearAll() {
        RIFTS.clear();
        GRANTED.clear();
    }
}
