/*
 * Keeps server-side expedition parties in static maps and turns player requests into changes to
 * membership, invitations, readiness and departure. Each public request returns an empty Optional
 * on success, or a translatable error built from PREFIX. After a change, sync pushes a fresh
 * PartyStatePayload to the party's online members and invitees. tick expires invites, advances
 * each idle party's countdown and retries queued parties. setOut checks members and then starts an
 * expedition or queues the party. BY_PLAYER must mirror Party membership, and leave, kick, forget,
 * onLogout and clearAll keep the two in step.
 */
package net.dorrarex.soulleveling.party;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.dorrarex.soulleveling.config.SoulLevelConfig;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.expedition.WatchManager;
import net.dorrarex.soulleveling.network.s2c.OpenPartiesPayload;
import net.dorrarex.soulleveling.network.s2c.PartyNoticePayload;
import net.dorrarex.soulleveling.network.s2c.PartyStatePayload;

/**
 * 远征组队的服务器状态。
 * 每名玩家最多属于一个队伍；倒计时结束或队长发车时整队出发。
 */
public final class PartyManager {
    /**
     * Prefix for every translation key used by message, error and the invitation buttons, so key
     * full resolves to PREFIX + full.
     */
    private static final String PREFIX = "message.soulleveling.party.";
    /** 按队伍 id 保存全部队伍,保持创建顺序。 */
    private static final Map<UUID, Party> PARTIES = new LinkedHashMap<>();
    /**
     * Reverse index from player UUID to their party; every join, leave, kick and forget updates it
     * together with the Party so lookups by player match membership.
     */
    private static final Map<UUID, Party> BY_PLAYER = new HashMap<>();
    /**
     * Rate-limit buckets per player: index 0 holds the remaining tokens, index 1 the server tick
     * of the last refill; entries are dropped on logout.
     */
    private static final Map<UUID, int[]> BUCKETS = new HashMap<>();
    /** 因远征繁忙而排队等待出发的队伍 id,按入队顺序重试。 */
    private static final List<UUID> QUEUE = new ArrayList<>();
    /**
     * Ticks between queue retries; at 20 ticks per second tickQueue acts once a second, on ticks
     * divisible by 20.
     */
    private static final int QUEUE_INTERVAL = 20;

    private PartyManager() {
    }

    /** 返回玩家当前所在的队伍。 */
    public static Optional<Party> of(ServerPlayer player) {
        return Optional.ofNullable(BY_PLAYER.get(player.getUUID()));
    }

    /** 令牌桶限流：每名玩家最多 8 个令牌，每秒补充 8 个。 */
    public static boolean allow(ServerPlayer player) {
        final int now = player.server.getTickCount();
        // A player seen for the first time starts with a full bucket of 8 tokens, stamped with the
        // current tick.
        final int[] bucket = BUCKETS.computeIfAbsent(player.getUUID(), k -> new int[] { 8, now });
        // Tokens earned since the last refill at 8 per 20 ticks, rounded down: 10 ticks give 80 /
        // 20 = 4, while 2 ticks give 16 / 20 = 0, so the refill tick is not advanced and those
        // ticks keep counting.
        final int refill = (now - bucket[1]) * 8 / 20;
        if (refill > 0) {
            // Refill is capped at 8. Once tokens are added the refill tick moves to now, so a
            // leftover fraction is dropped: 4 ticks give 32 / 20 = 1, and the remaining 12/20 is
            // lost.
            bucket[0] = Math.min(8, bucket[0] + refill);
            bucket[1] = now;
        }
        // With no tokens left the call is refused and nothing is spent; otherwise one token is
        // taken.
        if (bucket[0] <= 0) return false;
        bucket[0]--;
        return true;
    }

    /** 创建队伍；远征进行中不可用。 */
    public static Optional<Component> create(ServerPlayer player, int size, boolean open) {
        // Expedition participants cannot form parties; this check runs before the membership and
        // size checks, so they see in_run.
        final Optional<Component> blocked = blockedByRun(player);
        if (blocked.isPresent()) return blocked;
        if (BY_PLAYER.containsKey(player.getUUID())) return error("already_in_party");
        final int max = SoulLevelConfig.MAX_PARTY_SIZE.get();
        // Size must lie between 1 and the configured maximum; both limits go into the message, so
        // size 6 with a maximum of 4 yields size_invalid with 1 and 4.
        if (size < 1 || size > max) return error("size_invalid", 1, max);
        // The creator becomes leader and sole member of a fresh party, registered in both maps.
        final Party party = new Party(UUID.randomUUID(), player.getUUID(), size, open);
        PARTIES.put(party.id(), party);
        BY_PLAYER.put(player.getUUID(), party);
        notice(player, message("created", party.size(), party.targetSize()));
        sync(party);
        return Optional.empty();
    }

    /**
     * 让玩家以单人队伍准备出发；没有队伍时先创建一个。
     * 若已与他人组队或队伍正在远征中，则拒绝请求。
     */
    public static Optional<Component> solo(ServerPlayer player) {
        // Three cases: without a party a closed party of one is created; a party with more than
        // one member is refused; a lone member's own party is reused unless it is running.
        final Party existing = BY_PLAYER.get(player.getUUID());
        final Party party;
        if (existing == null) {
            final Optional<Component> created = create(player, 1, false);
            if (created.isPresent()) return created;
            party = BY_PLAYER.get(player.getUUID());
        } else if (existing.size() > 1) {
            return error("solo_in_party");
        } else if (existing.inRun()) {
            return error("party_in_run");
        } else {
            party = existing;
        }
        party.setTargetSize(player.getUUID(), 1, SoulLevelConfig.MAX_PARTY_SIZE.get());
        party.setReady(player.getUUID(), true);
        sync(party);
        return Optional.empty();
    }

    public static Optional<Component> invite(ServerPlayer leader, String name) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        if (!party.isLeader(leader.getUUID())) return error("not_leader");
        if (party.inRun()) return error("party_in_run");
        // Looks the target up among online players by trimmed name, so offline players cannot be
        // invited.
        final ServerPlayer target = leader.server.getPlayerList().getPlayerByName(name.trim());
        if (target == null) return error("no_player", name);
        if (target == leader) return error("self");
        if (party.isMember(target.getUUID())) return error("already_member", target.getDisplayName());
        if (ExpeditionManager.isParticipant(target)) return error("target_busy", target.getDisplayName());
        if (party.isFull()) return error("full");
        // An unexpired invite from this party blocks a second one; hasInvite takes the current
        // tick, so expired invites do not count.
        if (party.hasInvite(target.getUUID(), leader.server.getTickCount())) {
            return error("already_invited", target.getDisplayName());
        }
        // Expiry is an absolute server tick: with 60 seconds configured at tick 1000 the invite
        // ends at 1000 + 1200 = 2200. The long cast keeps the multiplication from overflowing int.
        final long expires = leader.server.getTickCount()
                + (long) SoulLevelConfig.PARTY_INVITE_SECONDS.get() * 20L;
        party.invite(leader.getUUID(), target.getUUID(), expires);
        sendInvitation(target, leader, party);
        notice(leader, message("invite_sent", target.getDisplayName()));
        sync(party);
        return Optional.empty();
    }

    /** 接受邀请并加入对应队伍。 */
    public static Optional<Component> accept(ServerPlayer player, String leaderName) {
        // Finds the inviting party by leader name, or the latest live invite when no name is
        // given.
        final Optional<Party> invited = invitingParty(player, leaderName);
        if (invited.isEmpty()) return error("no_invite");
        final Party party = invited.get();
        // The invite is removed before joinParty runs its checks, so a join refused for a full or
        // running party still uses up the invite.
        party.removeInvite(player.getUUID());
        return joinParty(player, party);
    }

    public static Optional<Component> decline(ServerPlayer player, String leaderName) {
        final Optional<Party> invited = invitingParty(player, leaderName);
        if (invited.isEmpty()) return error("no_invite");
        final Party party = invited.get();
        party.removeInvite(player.getUUID());
        // Only an online leader is told of the decline; the player is also synced so their invite
        // list drops the entry.
        player(party.leader()).ifPresent(leader -> leader.sendSystemMessage(
                message("declined", player.getDisplayName())));
        sync(party);
        sync(player);
        return Optional.empty();
    }

    /** 加入公开队伍,或已邀请自己的队伍。 */
    public static Optional<Component> join(ServerPlayer player, UUID partyId) {
        final Party party = PARTIES.get(partyId);
        if (party == null) return error("no_party");
        // A live invite lets the player into a closed party; for an open party the invite is
        // simply cleared.
        final boolean invited = party.hasInvite(player.getUUID(), player.server.getTickCount());
        if (!party.isOpen() && !invited) return error("not_open");
        party.removeInvite(player.getUUID());
        return joinParty(player, party);
    }

    /** 按在线队长的名称加入队伍。 */
    public static Optional<Component> joinByLeader(ServerPlayer player, String leaderName) {
        // Walks parties in creation order and takes the first whose online leader's profile name
        // matches, ignoring case and surrounding spaces; parties with offline leaders cannot be
        // found this way.
        for (Party party : PARTIES.values()) {
            if (player(party.leader()).filter(leader -> leader.getGameProfile().getName()
                    .equalsIgnoreCase(leaderName.trim())).isPresent()) {
                return join(player, party.id());
            }
        }
        return error("no_party");
    }

    /**
     * Shared join path for accept and join: rejects expedition participants, running or full
     * parties and repeat joins, then moves the player.
     */
    private static Optional<Component> joinParty(ServerPlayer player, Party party) {
        final Optional<Component> blocked = blockedByRun(player);
        if (blocked.isPresent()) return blocked;
        if (party.inRun()) return error("party_in_run");
        if (party.isFull()) return error("full");
        final Party current = BY_PLAYER.get(player.getUUID());
        if (current == party) return error("already_member", player.getDisplayName());
        // Joining another party first leaves the current one, which may dissolve it or hand its
        // leadership over.
        if (current != null) leave(player);
        party.join(player.getUUID());
        BY_PLAYER.put(player.getUUID(), party);
        // Existing members are told about the newcomer, who is excluded here and instead gets a
        // personal notice naming the leader.
        tell(party, message("joined", player.getDisplayName()), player);
        notice(player, message("joined_self", leaderName(party)));
        sync(party);
        return Optional.empty();
    }

    public static Optional<Component> leave(ServerPlayer player) {
        // The index entry is removed first, so later syncs already treat this player as having no
        // party.
        final Party party = BY_PLAYER.remove(player.getUUID());
        if (party == null) return error("not_in_party");
        // The leader is captured before leaving so that a handover can be detected and announced
        // afterwards.
        final UUID leaderBefore = party.leader();
        final boolean over = party.leave(player.getUUID());
        notice(player, message("left_self"));
        // A true result from Party.leave ends the party: it is dissolved instead of announcing the
        // departure.
        if (over) {
            dissolve(party);
        } else {
            tell(party, message("left", player.getDisplayName()), null);
            if (!leaderBefore.equals(party.leader())) {
                tell(party, message("leader", leaderName(party)), null);
            }
            sync(party);
        }
        // The leaving player is synced last, so their client shows no party.
        sync(player);
        return Optional.empty();
    }

    public static Optional<Component> kick(ServerPlayer leader, UUID target) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        // Party.kick performs the leadership and target checks; on a false result a leader is told
        // cannot_kick and anyone else not_leader.
        if (!party.kick(leader.getUUID(), target)) {
            return error(party.isLeader(leader.getUUID()) ? "cannot_kick" : "not_leader");
        }
        // The index entry is cleared only after the kick succeeded; a kicked player who is offline
        // is named as ? in the party message.
        BY_PLAYER.remove(target);
        final Optional<ServerPlayer> kicked = player(target);
        kicked.ifPresent(player -> {
            player.sendSystemMessage(message("kicked_self"));
            sync(player);
        });
        tell(party, message("kicked", kicked.map(Player::getDisplayName)
                .orElse(Component.literal("?"))), null);
        sync(party);
        return Optional.empty();
    }

    public static Optional<Component> promote(ServerPlayer leader, UUID target) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        // As with kick, Party.promote decides validity; on success the new leader's name is
        // announced to the whole party.
        if (!party.promote(leader.getUUID(), target)) {
            return error(party.isLeader(leader.getUUID()) ? "cannot_promote" : "not_leader");
        }
        tell(party, message("leader", leaderName(party)), null);
        sync(party);
        return Optional.empty();
    }

    /**
     * 按玩家名(忽略大小写)查找在线的同队成员。
     *
     * @param requester 发起查询的队伍成员
     * @param displayName 要查找的玩家名
     * @return 找到的成员 UUID,否则返回空值
     */
    public static Optional<UUID> memberByName(ServerPlayer requester, String displayName) {
        // Searches only the requester's own party and only its online members, returning the first
        // case-insensitive name match.
        final Party party = BY_PLAYER.get(requester.getUUID());
        if (party == null) return Optional.empty();
        for (UUID member : party.members()) {
            if (player(member).filter(player -> player.getGameProfile().getName()
                    .equalsIgnoreCase(displayName.trim())).isPresent()) {
                return Optional.of(member);
            }
        }
        return Optional.empty();
    }

    public static Optional<Component> setSize(ServerPlayer leader, int size) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        if (!party.isLeader(leader.getUUID())) return error("not_leader");
        final int max = SoulLevelConfig.MAX_PARTY_SIZE.get();
        // On refusal the message names a running party, or else the valid range, whose lower bound
        // is the current member count but at least 1: three members and a maximum of 5 give 3 and
        // 5.
        if (!party.setTargetSize(leader.getUUID(), size, max)) {
            return error(party.inRun() ? "party_in_run" : "size_invalid", Math.max(1, party.size()), max);
        }
        sync(party);
        return Optional.empty();
    }

    public static Optional<Component> setOpen(ServerPlayer leader, boolean open) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        // A refusal here means either a running party or a caller who is not the leader; when both
        // apply, the running message is shown.
        if (!party.setOpen(leader.getUUID(), open)) {
            return error(party.inRun() ? "party_in_run" : "not_leader");
        }
        sync(party);
        return Optional.empty();
    }

    /**
     * 队长设置当前远征是否接受旁观者；改为关闭会立即结束已在进行的观战。
     */
    public static Optional<Component> setWatchable(ServerPlayer leader, boolean watchable) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        // Setting the value it already has changes nothing and sends no message or sync.
        if (party.isWatchable() == watchable) return Optional.empty();
        if (!party.setWatchable(leader.getUUID(), watchable)) return error("not_leader");
        /* 关闭时先结束本次远征的观战，再通知队伍。 */
        if (!watchable && party.inRun() && party.expeditionId() != null) {
            WatchManager.onRunClosed(leader.server, party.expeditionId());
        }
        tell(party, message(watchable ? "watchers_open" : "watchers_closed"), null);
        sync(party);
        return Optional.empty();
    }

    /**
     * A run with no matching party counts as watchable.
     */
    public static boolean isRunWatchable(UUID expeditionId) {
        return partyOfRun(expeditionId).map(Party::isWatchable).orElse(true);
    }

    public static Optional<UUID> leaderOfRun(UUID expeditionId) {
        return partyOfRun(expeditionId).map(Party::leader);
    }

    /**
     * Linear search for a running party with this expedition id; the first match in creation order
     * wins.
     */
    private static Optional<Party> partyOfRun(UUID expeditionId) {
        for (Party party : PARTIES.values()) {
            if (party.inRun() && expeditionId.equals(party.expeditionId())) return Optional.of(party);
        }
        return Optional.empty();
    }

    public static Optional<Component> setReady(ServerPlayer player, boolean ready) {
        final Party party = BY_PLAYER.get(player.getUUID());
        if (party == null) return error("not_in_party");
        // A refusal from Party.setReady is reported as party_in_run.
        if (!party.setReady(player.getUUID(), ready)) return error("party_in_run");
        sync(party);
        return Optional.empty();
    }

    public static Optional<Component> forceStart(ServerPlayer leader) {
        final Party party = BY_PLAYER.get(leader.getUUID());
        if (party == null) return error("not_in_party");
        if (!party.isLeader(leader.getUUID())) return error("not_leader");
        if (party.inRun()) return error("party_in_run");
        // Leadership and running state are checked above, so a false result from Party.forceStart
        // is reported as not_ready; the party is synced on both paths.
        if (!party.forceStart(leader.getUUID())) {
            sync(party);
            return error("not_ready");
        }
        sync(party);
        return Optional.empty();
    }

    /** 无队伍时以单人方式准备；队长强制出发，普通成员标记为已准备。 */
    public static Optional<Component> startWithReadyCheck(ServerPlayer player) {
        final Party party = BY_PLAYER.get(player.getUUID());
        // A player without a party goes through solo, a leader force-starts, and any other member
        // only marks themselves ready.
        if (party == null) return solo(player);
        return party.isLeader(player.getUUID()) ? forceStart(player) : setReady(player, true);
    }

    /** 队长(或无队伍的玩家)以指定种子立即出发。 */
    public static ExpeditionManager.StartResult startNow(ServerPlayer player, OptionalLong seed) {
        // A player without a party gets a closed party of one; if creation fails, or the caller is
        // not the leader, UNAVAILABLE is returned without calling setOut.
        Party party = BY_PLAYER.get(player.getUUID());
        if (party == null) {
            if (create(player, 1, false).isPresent()) return ExpeditionManager.StartResult.UNAVAILABLE;
            party = BY_PLAYER.get(player.getUUID());
        } else if (!party.isLeader(player.getUUID())) {
            return ExpeditionManager.StartResult.UNAVAILABLE;
        }
        return setOut(party, seed);
    }

    /**
     * 列出公开、未在远征中且未满员的队伍，不含查看者所在的队伍。
     */
    public static List<OpenPartiesPayload.Entry> openParties(ServerPlayer viewer) {
        final List<OpenPartiesPayload.Entry> entries = new ArrayList<>();
        for (Party party : PARTIES.values()) {
            // Open, idle and not yet full parties are listed in creation order; the viewer's own
            // party is skipped, so it never appears as joinable.
            if (party.isOpen() && !party.inRun() && !party.isFull() && !party.isMember(viewer.getUUID())) {
                entries.add(new OpenPartiesPayload.Entry(party.id(), leaderName(party).getString(),
                        party.size(), party.targetSize()));
            }
        }
        return entries;
    }

    /** 处理邀请过期、出发倒计时与排队中的队伍。 */
    public static void tick(MinecraftServer server) {
        // With no parties the queue can hold only stale ids, so the whole pass is skipped.
        if (PARTIES.isEmpty()) return;
        final int now = server.getTickCount();
        // Countdown length in ticks: 10 configured seconds give 200 ticks.
        final int length = SoulLevelConfig.PARTY_COUNTDOWN_SECONDS.get() * 20;
        // Iterates a copy so that changes to PARTIES made while one party is handled do not
        // disturb the loop.
        for (Party party : List.copyOf(PARTIES.values())) {
            // Running parties get no invite expiry, countdown or queue handling.
            if (party.inRun()) continue;
            final List<UUID> lapsed = party.expireInvites(now);
            if (!lapsed.isEmpty()) {
                // Lapsed invitees are synced one by one, besides the party sync, so their own
                // invite lists are refreshed.
                lapsed.forEach(id -> player(id).ifPresent(PartyManager::sync));
                sync(party);
            }
            final int before = party.countdown();
            // When the countdown fires on this tick the party sets out with no fixed seed, and the
            // rest of its handling is skipped.
            if (party.tickCountdown(length)) {
                setOut(party, OptionalLong.empty());
                continue;
            }
            // A queued party that is no longer waiting leaves the queue here and is told so.
            if (!party.isWaiting() && QUEUE.contains(party.id())) {
                QUEUE.remove(party.id());
                tell(party, message("queue_left"), null);
                sync(party);
                continue;
            }
            final int after = party.countdown();
            /* 倒计时开始时及之后每秒同步一次并播放节拍声。 */
            if (after >= 0 && (before < 0 || after % 20 == 0)) {
                sync(party);
                members(party).forEach(player -> player.playNotifySound(SoundEvents.NOTE_BLOCK_HAT.value(),
                        SoundSource.PLAYERS, 0.8F, 1.2F));
            } else if (before >= 0 && after < 0) {
                tell(party, message("countdown_cancelled"), null);
                sync(party);
            }
        }
        tickQueue(now);
    }

    /** 每秒清理排队列表，并尝试让最早入队的队伍出发。 */
    private static void tickQueue(int now) {
        // Acts only on ticks that are multiples of QUEUE_INTERVAL, for example tick 40 but not
        // tick 41.
        if (QUEUE.isEmpty() || now % QUEUE_INTERVAL != 0) return;
        // Drops ids whose party is gone, running or no longer waiting before the head is chosen.
        QUEUE.removeIf(id -> {
            final Party party = PARTIES.get(id);
            return party == null || party.inRun() || !party.isWaiting();
        });
        // Only the oldest queued party is tried. It is already in QUEUE, so a BUSY result keeps it
        // there without adding it again or telling the party again.
        if (!QUEUE.isEmpty()) setOut(PARTIES.get(QUEUE.get(0)), OptionalLong.empty());
    }

    /**
     * 是否还有排队等待出发的队伍。
     * @return 若有仍在等待的队伍则返回true
     */
    public static boolean hasWaitingParties() {
        // Counts only queued parties that still exist, are idle and are still waiting, so stale
        // ids left in QUEUE do not hold back newcomers.
        return QUEUE.stream().map(PARTIES::get).anyMatch(party -> party != null && !party.inRun() && party.isWaiting());
    }

    /**
     * 检查各成员能否出发，然后开始远征，或在繁忙时排队。
     */
    private static ExpeditionManager.StartResult setOut(Party party, OptionalLong seed) {
        // Works with online members only; offline members are neither checked nor sent.
        final List<ServerPlayer> members = new ArrayList<>(members(party));
        /* 队长排在最前。 */
        members.sort((a, b) -> Boolean.compare(!party.isLeader(a.getUUID()), !party.isLeader(b.getUUID())));
        for (ServerPlayer member : members) {
            // Spectating members skip the per-member check; their watching is ended below before
            // departure.
            if (WatchManager.isWatching(member)) continue;
            final ExpeditionManager.StartResult check = ExpeditionManager.canSetOut(member);
            // The first member who cannot set out stops the attempt: the party leaves the queue,
            // readiness is reset and the reason is shown with that member's name.
            if (check != ExpeditionManager.StartResult.SUCCESS) {
                QUEUE.remove(party.id());
                party.resetReady();
                tell(party, message("blocked", member.getDisplayName(),
                        Component.translatable(check.messageKey())), null);
                sync(party);
                return check;
            }
        }
        final boolean queued = QUEUE.contains(party.id());
        /* 已有队伍在排队时，新队伍直接排到后面。 */
        final boolean wait = !queued && hasWaitingParties();
        if (!wait) {
            /* 出发前结束成员的观战。 */
            members.forEach(WatchManager::stopForDeparture);
        }
        final ExpeditionManager.StartResult result = wait
                ? ExpeditionManager.StartResult.BUSY : ExpeditionManager.start(members, seed);
        // BUSY, whether returned by start or forced above, becomes QUEUED. A party already queued
        // keeps its place silently, while a new one starts waiting and is told its position, the
        // queue length.
        if (result == ExpeditionManager.StartResult.BUSY) {
            if (!queued) {
                party.startWaiting();
                QUEUE.add(party.id());
                tell(party, message("queued", QUEUE.size()), null);
                sync(party);
            }
            return ExpeditionManager.StartResult.QUEUED;
        }
        // Any result other than BUSY ends queueing; on a failure readiness is reset and the
        // result's message key is reported.
        QUEUE.remove(party.id());
        if (result != ExpeditionManager.StartResult.SUCCESS) {
            party.resetReady();
            tell(party, message("failed", Component.translatable(result.messageKey())), null);
            sync(party);
            return result;
        }
        // The run is tied to the expedition of the first member, who is the leader when online;
        // with no online members the id is null.
        party.startRun(members.isEmpty() ? null : ExpeditionManager.of(members.get(0))
                .map(Expedition::id).orElse(null));
        members.forEach(player -> player.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.PLAYERS, 1.0F, 0.8F));
        sync(party);
        return result;
    }

    /**
     * 远征结束后让对应队伍回到组队状态。
     */
    public static void onRunEnded(UUID expeditionId) {
        for (Party party : PARTIES.values()) {
            if (expeditionId.equals(party.expeditionId())) {
                // Every party bound to this expedition id is returned to its pre-run state and
                // synced.
                party.endRun();
                sync(party);
            }
        }
    }

    public static void onLogout(ServerPlayer player) {
        /* 远征中的成员下线后仍保留队伍身份。 */
        if (BY_PLAYER.containsKey(player.getUUID()) && !ExpeditionManager.isParticipant(player)) {
            leave(player);
        }
        for (Party party : PARTIES.values()) {
            // Invites to the departing player are withdrawn from every party, and each party that
            // changed is synced.
            if (party.removeInvite(player.getUUID())) sync(party);
        }
        // The rate-limit bucket is discarded, so a returning player starts again with 8 tokens.
        BUCKETS.remove(player.getUUID());
    }

    /**
     * Removes a player by UUID and works whether or not they are online. When this ends the party,
     * it is taken out of PARTIES and QUEUE directly rather than through dissolve, so pending
     * invitees are not synced.
     */
    public static void forget(UUID player) {
        final Party party = BY_PLAYER.remove(player);
        if (party == null) return;
        final UUID leaderBefore = party.leader();
        if (party.leave(player)) {
            PARTIES.remove(party.id());
            QUEUE.remove(party.id());
        } else {
            // The departed player is named from the profile cache, or as ?, since they may be
            // offline.
            tell(party, message("left", Component.literal(name(player))), null);
            if (!leaderBefore.equals(party.leader())) {
                tell(party, message("leader", leaderName(party)), null);
            }
            sync(party);
        }
    }

    /**
     * Drops all parties, index entries, buckets and queue entries without notifying anyone.
     */
    public static void clearAll() {
        PARTIES.clear();
        BY_PLAYER.clear();
        BUCKETS.clear();
        QUEUE.clear();
    }

    /** 发送带接受/拒绝按钮的邀请消息。 */
    private static void sendInvitation(ServerPlayer target, ServerPlayer leader, Party party) {
        // The leader's profile name is the argument of the click commands; invitingParty later
        // matches it against the leader name of each inviting party.
        final String name = leader.getGameProfile().getName();
        final MutableComponent accept = Component.translatable(PREFIX + "invite.accept")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/party accept " + name))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable(PREFIX + "invite.accept.hover"))));
        final MutableComponent decline = Component.translatable(PREFIX + "invite.decline")
                .withStyle(style -> style.withColor(ChatFormatting.RED).withBold(true)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                "/party decline " + name))
                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                Component.translatable(PREFIX + "invite.decline.hover"))));
        // The message arguments are the leader, current size, target size and invite lifetime in
        // seconds, followed by the two buttons.
        target.sendSystemMessage(Component.translatable(PREFIX + "invite.received",
                leader.getDisplayName(), party.size(), party.targetSize(),
                SoulLevelConfig.PARTY_INVITE_SECONDS.get())
                .withStyle(ChatFormatting.GOLD).append(" ").append(accept).append(" ").append(decline));
        target.playNotifySound(SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.PLAYERS, 0.8F, 1.4F);
    }

    /** 向队伍的在线成员和被邀请者同步状态。 */
    public static void sync(Party party) {
        // Members and invitees are merged in a LinkedHashSet, so a player in both lists is sent
        // the state once; offline ids are skipped.
        final Set<UUID> everyone = new LinkedHashSet<>(party.members());
        everyone.addAll(party.invited());
        for (UUID id : everyone) {
            player(id).ifPresent(PartyManager::sync);
        }
    }

    public static void sync(ServerPlayer player) {
        // Each player gets a payload built for them alone, because it contains their own party and
        // their invites.
        PacketDistributor.sendToPlayer(player, state(player));
    }

    private static PartyStatePayload state(ServerPlayer player) {
        // The party view is present only when the player belongs to a party; it lists members with
        // names and ready flags, pending invitee names and the party settings.
        final Party own = BY_PLAYER.get(player.getUUID());
        Optional<PartyStatePayload.PartyView> view = Optional.empty();
        if (own != null) {
            final List<PartyStatePayload.Member> members = new ArrayList<>();
            for (UUID member : own.members()) {
                members.add(new PartyStatePayload.Member(member, name(member), own.isReady(member)));
            }
            final List<String> invited = new ArrayList<>();
            for (UUID id : own.invited()) {
                invited.add(name(id));
            }
            view = Optional.of(new PartyStatePayload.PartyView(own.id(), own.leader(), own.targetSize(),
                    own.isOpen(), own.inRun(), own.countdown(), members, invited, own.isWatchable()));
        }
        final List<PartyStatePayload.InviteView> invites = new ArrayList<>();
        // Invites are gathered across all parties and checked against the current tick, so expired
        // ones are hidden even before tick removes them.
        final int now = player.server.getTickCount();
        for (Party party : PARTIES.values()) {
            if (party.hasInvite(player.getUUID(), now)) {
                invites.add(new PartyStatePayload.InviteView(party.id(), leaderName(party).getString(),
                        party.size(), party.targetSize()));
            }
        }
        // The configured maximum size goes with every state payload.
        return new PartyStatePayload(view, invites, SoulLevelConfig.MAX_PARTY_SIZE.get());
    }

    private static void dissolve(Party party) {
        // The party is taken out of PARTIES and QUEUE first; then each invite is withdrawn and the
        // invitee synced so their client drops it.
        PARTIES.remove(party.id());
        QUEUE.remove(party.id());
        // Iterates a copy of the invitees while removeInvite is called on the party.
        final List<UUID> invited = List.copyOf(party.invited());
        for (UUID id : invited) {
            party.removeInvite(id);
            player(id).ifPresent(PartyManager::sync);
        }
    }

    /**
     * A null except sends the message to every online member.
     */
    private static void tell(Party party, Component message, ServerPlayer except) {
        for (ServerPlayer member : members(party)) {
            if (member != except) member.sendSystemMessage(message);
        }
    }

    /** 向玩家发送队伍提示。 */
    private static void notice(ServerPlayer player, Component message) {
        PacketDistributor.sendToPlayer(player,
                new PartyNoticePayload(message, false, false));
    }

    /** 按队长名称查找有效邀请；未给名称时取最后一个有效邀请。 */
    private static Optional<Party> invitingParty(ServerPlayer player, String leaderName) {
        // With a name, returns the first live invite whose leader name matches ignoring case;
        // without a name, returns the last live invite in party creation order.
        final int now = player.server.getTickCount();
        Party latest = null;
        for (Party party : PARTIES.values()) {
            if (!party.hasInvite(player.getUUID(), now)) continue;
            if (leaderName != null && !leaderName.isBlank()) {
                if (leaderName(party).getString().equalsIgnoreCase(leaderName.trim())) return Optional.of(party);
            } else {
                latest = party;
            }
        }
        return Optional.ofNullable(latest);
    }

    private static Optional<Component> blockedByRun(ServerPlayer player) {
        return ExpeditionManager.isParticipant(player) ? error("in_run") : Optional.empty();
    }

    /**
     * Resolves member ids to online players, keeping member order and skipping anyone offline.
     */
    private static List<ServerPlayer> members(Party party) {
        final List<ServerPlayer> players = new ArrayList<>();
        for (UUID id : party.members()) {
            player(id).ifPresent(players::add);
        }
        return players;
    }

    private static Optional<ServerPlayer> player(UUID id) {
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a running server no player can be resolved, so the result is empty.
        return server == null ? Optional.empty() : Optional.ofNullable(server.getPlayerList().getPlayer(id));
    }

    private static String name(UUID id) {
        final MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Prefers the online profile name, then the server's profile cache, and finally ?.
        return player(id).map(player -> player.getGameProfile().getName())
                .or(() -> server == null || server.getProfileCache() == null
                        ? Optional.empty() : server.getProfileCache().get(id)
                        .map(GameProfile::getName))
                .orElse("?");
    }

    private static Component leaderName(Party party) {
        return Component.literal(name(party.leader()));
    }

    private static net.minecraft.network.chat.MutableComponent message(String key, Object... args) {
        return Component.translatable(PREFIX + key, args);
    }

    /**
     * Wraps a message in the present Optional that public requests use to signal failure.
     */
    private static Optional<Component> error(String key, Object... args) {
        return Optional.of(message(key, args));
    }
}
