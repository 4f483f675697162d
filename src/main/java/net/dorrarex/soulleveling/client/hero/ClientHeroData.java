package net.dorrarex.soulleveling.client.hero;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.dorrarex.soulleveling.network.s2c.ClassCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.ClassSelectStatePayload;
import net.dorrarex.soulleveling.network.s2c.HeroSyncPayload;

/**
 * Client-side mirror of class selection and live hero state.
 */
public final class ClientHeroData {

    private ClientHeroData() {
    }

    // ------------------------------------------------------------------
    // Mirror
    // ------------------------------------------------------------------

    /** How long a local CONFIRM counts as a pick while the server's answer is pending. */
    private static final long CONFIRM_MS = 3_000;

    private static List<ClassCatalogPayload.Card> cards = List.of();
    private static String preselected = "";
    private static boolean selecting;
    private static ClassSelectStatePayload state = ClassSelectStatePayload.CLOSED;
    private static long stateReceivedAt;

    /** When the local player last pressed CONFIRM; 0 = not pressed. */
    private static long chosenAt;

    private static HeroSyncPayload hero = HeroSyncPayload.NONE;

    /** Smoothed mana value for the HUD bar, chasing {@link #hero}. */
    private static float shownMana;

    public static void apply(ClassCatalogPayload payload) {
        cards = payload.cards();
        preselected = payload.preselected();
        // An empty catalog never opens selection, so the screen cannot appear with nothing to
        // pick.
        selecting = !cards.isEmpty();
        // A new catalog discards the previous round's picks and timer and clears any pending local
        // confirm.
        state = ClassSelectStatePayload.CLOSED;
        stateReceivedAt = System.currentTimeMillis();
        chosenAt = 0;
    }

    public static void apply(ClassSelectStatePayload payload) {
        state = payload;
        stateReceivedAt = System.currentTimeMillis();
        // Selection stays shut while no catalog has arrived, even if the server reports the round
        // as open.
        selecting = payload.open() && !cards.isEmpty();
    }

    /**
     * Snaps the displayed mana when the hero class changes; otherwise it keeps
     * easing toward the synced value.
     */
    public static void apply(HeroSyncPayload payload) {
        // Comparing the stored class with the incoming one means the first sync after reset, or
        // any class switch, jumps the bar instead of sliding from a stale value.
        if (!hero.classId().equals(payload.classId())) {
            shownMana = payload.mana();
        }
        hero = payload;
    }

    /** Wipe state on world exit so the next server starts clean. */
    public static void reset() {
        cards = List.of();
        preselected = "";
        selecting = false;
        state = ClassSelectStatePayload.CLOSED;
        chosenAt = 0;
        hero = HeroSyncPayload.NONE;
        shownMana = 0;
    }

    /** Opens the selection screen while we owe a pick, and closes it once selection ends. */
    public static void tick(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }
        // Only opens over no screen, so menus and chat are never replaced; once a pick is locked
        // or marked, an open screen is left for the player.
        if (mustChoose() && minecraft.screen == null) {
            minecraft.setScreen(new ClassSelectScreen());
        } else if (!selecting && minecraft.screen instanceof ClassSelectScreen screen) {
            // Closes only the selection screen and only when the round has ended, not when the
            // player has merely picked.
            screen.closeFromServer();
        }
    }

    // ------------------------------------------------------------------
    // Queries
    // ------------------------------------------------------------------

    public static List<ClassCatalogPayload.Card> cards() {
        return cards;
    }

    public static String preselected() {
        return preselected;
    }

    public static boolean isSelecting() {
        return selecting;
    }

    public static boolean mustChoose() {
        return selecting && !hasPicked();
    }

    /**
     * True once the server reports a locked pick for the local player, or for a
     * short while after {@link #markChosen()} so the screen can clear before
     * the server's state arrives.
     */
    public static boolean hasPicked() {
        // With chosenAt at 0 the elapsed time is the full clock, far above CONFIRM_MS, so no press
        // counts as a pick; after a press it counts for 3000 ms even if the server never confirms.
        return ownPick().isPresent() || System.currentTimeMillis() - chosenAt < CONFIRM_MS;
    }

    /** Optimistically mark our own pick so the UI clears before the broadcast lands. */
    public static void markChosen() {
        chosenAt = System.currentTimeMillis();
    }

    private static java.util.Optional<String> ownPick() {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player the UUID is null and no pick id matches it, so the result is empty.
        UUID self = minecraft.player == null ? null : minecraft.player.getUUID();
        return state.picks().stream()
                .filter(p -> p.id().equals(self) && p.locked())
                .map(ClassSelectStatePayload.Pick::classId)
                .findFirst();
    }

    public static List<ClassSelectStatePayload.Pick> picks() {
        return state.picks();
    }

    public static int lockedCount() {
        return (int) state.picks().stream().filter(ClassSelectStatePayload.Pick::locked).count();
    }

    /** Seconds remaining, corrected for time spent since the last broadcast. */
    public static int secondsLeft() {
        long elapsed = (System.currentTimeMillis() - stateReceivedAt) / 1000;
        // Elapsed time is whole seconds and the result never drops below 0, e.g. 30 seconds sent
        // 2.7 s ago reads 28.
        return (int) Math.max(0, state.secondsLeft() - elapsed);
    }

    public static java.util.Optional<ClassCatalogPayload.Card> card(String id) {
        return cards.stream().filter(c -> c.id().equals(id)).findFirst();
    }

    // ------------------------------------------------------------------
    // Live hero state
    // ------------------------------------------------------------------

    public static boolean hasHero() {
        return hero.active();
    }

    public static HeroSyncPayload hero() {
        return hero;
    }

    /**
     * Mana value to draw this frame: each call moves it part of the way toward
     * the last synced value, so the bar fills and drains smoothly between
     * server syncs.
     */
    public static float shownMana(float partialTick) {
        // The step fraction is 0.2 plus 5% of partialTick, capped at 1: with partialTick 0.5 each
        // call closes about 22.5% of the gap, e.g. 40 shown vs 100 synced moves to 53.5. Calls per
        // frame, not per tick, so the speed follows the frame rate.
        shownMana += (hero.mana() - shownMana) * Math.min(1f, 0.2f + partialTick * 0.05f);
        return shownMana;
    }
}
