/*
 * Holds the latest party, open-party and running-run snapshots sent by the server. Each apply
 * overload replaces one static snapshot and asks an open PartyScreen to refresh. The notice
 * overload either opens the screen, toasts on it, or shows the message as an overlay. Accessors
 * read straight from these snapshots. countdownSeconds combines the party state with its arrival
 * time to estimate the remaining seconds without a new packet. reset returns the snapshots to
 * empty defaults.
 */
package net.dorrarex.soulleveling.client.party;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.network.s2c.OpenPartiesPayload;
import net.dorrarex.soulleveling.network.s2c.PartyNoticePayload;
import net.dorrarex.soulleveling.network.s2c.PartyStatePayload;
import net.dorrarex.soulleveling.network.s2c.RunningRunsPayload;

/** 서버에서 받은 파티·개방 파티·런 현황 스냅샷. 인게임 HUD와 {@link PartyScreen}이 함께 읽는다. */
public final class ClientPartyData {
    private static PartyStatePayload state = PartyStatePayload.NONE;
    private static List<OpenPartiesPayload.Entry> openParties = List.of();
    private static RunningRunsPayload runs = new RunningRunsPayload(List.of(), false);
    /**
     * Set only when a party state arrives; countdownSeconds measures elapsed time from here.
     */
    private static long receivedAtNanos;

    private ClientPartyData() {
    }

    public static void apply(PartyStatePayload payload) {
        state = payload;
        // Stamping the arrival time lets the countdown keep ticking down locally between server
        // updates.
        receivedAtNanos = System.nanoTime();
        if (Minecraft.getInstance().screen instanceof PartyScreen screen) {
            screen.onPartyChanged();
        }
    }

    public static void apply(OpenPartiesPayload payload) {
        openParties = payload.parties();
        // The open screen is refreshed so lists it shows stay in step with the new snapshot.
        if (Minecraft.getInstance().screen instanceof PartyScreen screen) {
            screen.onPartyChanged();
        }
    }

    public static void apply(RunningRunsPayload payload) {
        runs = payload;
        if (Minecraft.getInstance().screen instanceof PartyScreen screen) {
            screen.onPartyChanged();
        }
    }

    public static void apply(PartyNoticePayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // A notice that asks to open the screen shows no message.
        if (payload.openScreen()) {
            PartyScreen.open();
            return;
        }
        if (minecraft.screen instanceof PartyScreen screen) {
            // Errors are toasted at level 3, other notices at level 1.
            screen.toast(payload.message(), payload.error() ? 3 : 1);
        } else {
            // Without the party screen open, the message falls back to the in-game overlay line.
            minecraft.gui.setOverlayMessage(payload.message(), false);
        }
    }

    public static Optional<PartyStatePayload.PartyView> party() {
        return state.party();
    }

    public static List<PartyStatePayload.InviteView> invites() {
        return state.invites();
    }

    public static List<OpenPartiesPayload.Entry> openParties() {
        return openParties;
    }

    public static List<RunningRunsPayload.Entry> runs() {
        return runs.runs();
    }

    public static boolean mayWatch() {
        return runs.allowed();
    }

    public static int maxSize() {
        return state.maxSize();
    }

    /** 내가 그 파티의 현재 파장자인지. */
    public static boolean isLeader() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null && party()
                .map(party -> party.leader().equals(minecraft.player.getUUID()))
                .orElse(false);
    }

    /** 내 준비 상태. */
    public static boolean isReady() {
        // With no player, self is null, no member id equals it, and the result is false.
        UUID self = Minecraft.getInstance().player == null ? null : Minecraft.getInstance().player.getUUID();
        return party().flatMap(party -> party.members().stream()
                        .filter(member -> member.id().equals(self))
                        .findFirst())
                .map(PartyStatePayload.Member::ready)
                .orElse(false);
    }

    /**
     * 출발 카운트다운 잔여 초. 카운트다운 중이 아니면 -1.
     * 틱 단위 값을 수신 후 경과 시간(틱당 50ms)만큼 빼서 표시한다.
     */
    public static int countdownSeconds() {
        // A negative countdown means none is running, so the result is -1.
        return party().filter(party -> party.countdown() >= 0).map(party -> {
            // Example: a countdown of 100 ticks received 1.3 s ago gives 26 elapsed ticks, so 74
            // are left and (74 + 19) / 20 = 4 seconds. Rounding up keeps 1 on screen until the
            // count truly reaches 0, and the clamp stops it going negative.
            long elapsedTicks = (System.nanoTime() - receivedAtNanos) / 50_000_000L;
            long left = Math.max(0, party.countdown() - elapsedTicks);
            return (int) ((left + 19) / 20);
        }).orElse(-1);
    }

    /** 파티/보기 UI를 쓸 수 있는 상태인가(탐험 중이 아니거나 보기 중). */
    public static boolean available() {
        // Party UI is allowed outside an expedition, and also during one when only watching.
        return !ClientExpeditionData.isActive() || ClientExpeditionData.isWatching();
    }

    /** 파장자 이름. */
    public static Component leaderName() {
        // Returns an empty component when there is no party or the leader id matches no member.
        return party().flatMap(party -> party.members().stream()
                        .filter(member -> member.id().equals(party.leader()))
                        .findFirst())
                .map(member -> (Component) Component.literal(member.name()))
                .orElse(Component.empty());
    }

    public static void reset() {
        state = PartyStatePayload.NONE;
        openParties = List.of();
        runs = new RunningRunsPayload(List.of(), false);
    }
}
