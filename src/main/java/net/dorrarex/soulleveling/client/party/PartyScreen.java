/*
 * Builds and draws the party lobby screen, where players browse and join open parties, host one,
 * manage their own party, and pick a running run to watch. Every button turns into a single
 * PartyActionPayload sent to the server, and the screen reads its data back from ClientPartyData
 * and ClientExpeditionData. build() picks one of three widget layouts from the current tab and
 * whether the player is in a party, and records a shape key for that state. onPartyChanged()
 * rebuilds only when that key differs; otherwise it just refills the open-parties and runs lists
 * in place. renderContent() draws text, cards and faces each frame around the widgets, and tick()
 * re-requests the visible list every LIST_REFRESH_TICKS ticks.
 */
package net.dorrarex.soulleveling.client.party;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulScrollList;
import net.dorrarex.soulleveling.client.widget.SoulStepper;
import net.dorrarex.soulleveling.client.widget.SoulSuggestPopup;
import net.dorrarex.soulleveling.client.widget.SoulTabStrip;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.client.widget.SoulToggle;
import net.dorrarex.soulleveling.expedition.ExpeditionPhase;
import net.dorrarex.soulleveling.network.c2s.PartyActionPayload;
import net.dorrarex.soulleveling.network.s2c.OpenPartiesPayload;
import net.dorrarex.soulleveling.network.s2c.PartyStatePayload;
import net.dorrarex.soulleveling.network.s2c.RunningRunsPayload;

/**
 * the lobby, hosted inside the shared editor frame. every click funnels
 * through the one PartyActionPayload.
 *
 * layout, fixed box, never resizes:
 *   header       tabs at the same place on every tab; the "?" carries the
 *                timing rules as a tooltip
 *   no party     open parties (browse) | host form + pending invites (act)
 *   in party     members (card rows)   | invite, ready, start
 *   runs tab     the running-runs scroll list + watch / stop watching
 *   footer       countdown / status
 */
public final class PartyScreen extends EditorScreenBase {

    // ---- the one box; every rect below derives from it ----
    private static final int WIDTH = 420;
    private static final int HEIGHT = 256;
    private static final int PAD = 14;
    private static final int COLUMN = 188;
    private static final int SLOT = 26;
    private static final int MAX_SLOTS = 6;
    private static final int MAX_INVITES = 3;
    private static final int LIST_REFRESH_TICKS = 40;
    private static final int HEAD = 16;
    private static final int TAB_PARTY = 0;
    private static final int TAB_RUNS = 1;
    /**
     * Key from shape() captured at the last build; onPartyChanged compares it against a fresh key
     * to decide between a full rebuild and a list refresh.
     */
    private String shape = "";

    /** kept static so the chosen tab survives rebuilds and reopening. */
    private static int tab = TAB_PARTY;

    /** the invite draft and the quick host form, kept between rebuilds. */
    private String inviteDraft = "";
    /**
     * Starts at -1 so the first loose build clamps it to the server's max size; after that it
     * keeps the user's stepper choice unless it falls outside 1..maxSize.
     */
    private int createSize = -1;
    private boolean createOpen;
    /**
     * Counts ticks since the screen opened; only its value modulo LIST_REFRESH_TICKS matters, so a
     * refresh request goes out every 40 ticks.
     */
    private int ticks;

    /**
     * The list and button references below are nulled at the start of every build and only set by
     * the layout that creates them, so null means "not on screen in this layout".
     */
    private SoulScrollList<OpenPartiesPayload.Entry> openList;
    private SoulButton joinButton;
    /**
     * Last row clicked in the open list; it can go stale when the list refreshes, which is why
     * updateJoinButton also checks membership.
     */
    private OpenPartiesPayload.Entry selectedParty;

    private SoulTextField inviteField;

    private SoulScrollList<RunningRunsPayload.Entry> runList;
    private RunningRunsPayload.Entry selectedRun;
    private SoulButton watchButton;

    public PartyScreen() {
        super(Component.translatable("gui.soulleveling.party.title"));
    }

    /** opens the lobby (or reports it unavailable) and asks for fresh lists. */
    public static void open() {
        // Nothing is opened when the party feature is unavailable; the player only sees an overlay
        // message.
        Minecraft minecraft = Minecraft.getInstance();
        if (!ClientPartyData.available()) {
            minecraft.gui.setOverlayMessage(
                    Component.translatable("gui.soulleveling.party.unavailable"), false);
            return;
        }
        // a player mirrored into a run lands on the runs list it can act on.
        if (ClientExpeditionData.isWatching()) tab = TAB_RUNS;
        // Reuses an open lobby instead of stacking a fresh instance, but still asks for both lists
        // so the data is current either way.
        if (!(minecraft.screen instanceof PartyScreen)) {
            minecraft.setScreen(new PartyScreen());
        }
        send(PartyActionPayload.Action.LIST, "", 0);
        send(PartyActionPayload.Action.RUNS, "", 0);
    }

    /**
     * Sends the single action payload; argument carries a name or UUID string and number carries a
     * size, flag or ready state, depending on the action.
     */
    private static void send(PartyActionPayload.Action action, String argument, int number) {
        PacketDistributor.sendToServer(new PartyActionPayload(action, argument, number));
    }

    @Override
    protected boolean requestsCatalog() {
        return false;
    }

    @Override
    protected int panelWidth() {
        return WIDTH;
    }

    @Override
    protected int panelHeight() {
        return HEIGHT;
    }

    // ---- geometry (everything derives from the box origin) ----

    private int leftX() {
        // Left column starts one pad in from the box edge and is COLUMN (188) wide.
        return panelX + PAD;
    }

    private int rightX() {
        // Right column sits after the left column plus a 16 px gutter: panelX + 14 + 188 + 16 =
        // panelX + 218, so with width 188 it ends at panelX + 406, exactly one PAD from the right
        // edge.
        return panelX + PAD + COLUMN + 16;
    }

    private int rightWidth() {
        return COLUMN;
    }

    private int top() {
        // Body content starts 48 px below the box top, under the header and the divider drawn at
        // panelY + 38.
        return panelY + 48;
    }

    /**
     * the tabs sit just left of the "?" button in the header's right corner.
     */
    private int tabsX() {
        // 420 - 14 - 12 - 8 - 150 = 236, so the strip spans panelX + 236 to panelX + 386, leaving
        // an 8 px gap before the 12 px "?" box that starts at panelX + 394.
        return panelX + WIDTH - PAD - 12 - 8 - TABS_WIDTH;
    }

    private static final int TABS_WIDTH = 150;

    @Override
    protected void build() {
        // Records the state this layout is built for, so later change notifications can tell
        // whether the widget set is still right.
        shape = shape();
        // Clears references left over from the previous layout so refresh code does not touch
        // widgets that are no longer added.
        inviteField = null;
        openList = null;
        joinButton = null;
        runList = null;
        watchButton = null;

        // the tab strip — same place on every tab.
        addRenderableWidget(new SoulTabStrip(tabsX(), panelY + 9, TABS_WIDTH, 20, List.of(
                        new SoulTabStrip.Tab(SoulGlyphs.Glyph.GRACE,
                                Component.translatable("gui.soulleveling.party.tab.party")),
                        new SoulTabStrip.Tab(SoulGlyphs.Glyph.EYE,
                                Component.translatable("gui.soulleveling.party.tab.runs"))), tab)
                .onChange(index -> {
                    // The tab is static, so the choice persists into later rebuilds and new
                    // instances of the screen.
                    tab = index;
                    // the runs list is asked for on entry.
                    if (index == TAB_RUNS) send(PartyActionPayload.Action.RUNS, "", 0);
                    rebuildWidgets();
                }));

        // The runs tab replaces the party body entirely, whether or not the player is in a party.
        if (tab == TAB_RUNS) {
            buildRuns();
            return;
        }
        Optional<PartyStatePayload.PartyView> party = ClientPartyData.party();
        if (party.isEmpty()) buildWithoutParty();
        else buildWithParty(party.get());
    }

    // ---- loose: browse | host ----

    private void buildWithoutParty() {
        // Clamped to at least 1 so the stepper range stays valid even when the server reports
        // zero.
        int maxSize = Math.max(1, ClientPartyData.maxSize());
        if (createSize < 1 || createSize > maxSize) createSize = maxSize;

        // Clicking a row selects it and updates the join button; activating a row joins that party
        // straight away with its id as the argument.
        openList = addRenderableWidget(
                new SoulScrollList<OpenPartiesPayload.Entry>(leftX(), top() + 12, COLUMN, 150, 18,
                        this::renderOpenParty)
                        .onSelect(entry -> {
                            selectedParty = entry;
                            updateJoinButton();
                        })
                        .onActivate(entry -> send(PartyActionPayload.Action.JOIN,
                                entry.id().toString(), 0))
                        .emptyText(Component.translatable("gui.soulleveling.party.open_parties.empty")));
        // Fills from the cached open parties; later refreshes go through onPartyChanged without
        // rebuilding.
        openList.setItems(ClientPartyData.openParties());

        // Joins the selected party; the button is only active while that selection is still in the
        // list.
        joinButton = addRenderableWidget(new SoulButton(leftX(), top() + 168, COLUMN, 20,
                Component.translatable("gui.soulleveling.party.join"), button -> {
            if (selectedParty != null) send(PartyActionPayload.Action.JOIN,
                    selectedParty.id().toString(), 0);
        }));
        // Sets the initial active state, since a fresh list may no longer contain a selection kept
        // from before the rebuild.
        updateJoinButton();

        // host form
        int x = rightX();
        int width = rightWidth();
        // Stepper covers 1..maxSize in steps of 1 and only updates the local draft; nothing is
        // sent until Create is pressed.
        addRenderableWidget(new SoulStepper(x, top() + 12, width, 18, 1, maxSize, 1, createSize)
                .format(value -> Component.translatable("gui.soulleveling.party.size", value).getString())
                .onChange(value -> createSize = value));
        addRenderableWidget(new SoulToggle(x, top() + 34, width, 18,
                Component.translatable("gui.soulleveling.party.open"), createOpen)
                .onChange(value -> createOpen = value)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.party.open.tooltip"))));
        // Create takes about 55% of the row: round(188 * 0.55) = 103 px, then a 6 px gap, and Solo
        // gets the remaining 79 px.
        int split = Math.round(width * 0.55F);
        // Sends the drafted size as the number and the string "open" as the argument only when the
        // open toggle is on, otherwise an empty string.
        addRenderableWidget(new SoulButton(x, top() + 58, split, 20,
                Component.translatable("gui.soulleveling.party.create"),
                button -> send(PartyActionPayload.Action.CREATE, createOpen ? "open" : "", createSize))
                .variant(SoulButton.Variant.PRIMARY));
        addRenderableWidget(new SoulButton(x + split + 6, top() + 58, width - split - 6, 20,
                Component.translatable("gui.soulleveling.party.solo"),
                button -> send(PartyActionPayload.Action.SOLO, "", 0))
                .withTooltip(List.of(Component.translatable("gui.soulleveling.party.solo.tooltip"))));

        // pending invites — accept or decline right here.
        List<PartyStatePayload.InviteView> invites = ClientPartyData.invites();
        // At most MAX_INVITES rows get buttons; renderWithoutParty draws a "more" line for the
        // rest.
        for (int index = 0; index < Math.min(MAX_INVITES, invites.size()); index++) {
            PartyStatePayload.InviteView invite = invites.get(index);
            int rowY = inviteRowY(index);
            // Accept sits at width - 84 with width 58, ending 4 px before the 22 px decline button
            // at width - 22; both identify the invite by its leader's name.
            addRenderableWidget(new SoulButton(x + width - 84, rowY, 58, 18,
                    Component.translatable("gui.soulleveling.party.accept"),
                    button -> send(PartyActionPayload.Action.ACCEPT, invite.leaderName(), 0))
                    .variant(SoulButton.Variant.PRIMARY));
            addRenderableWidget(new SoulButton(x + width - 22, rowY, 22, 18,
                    Component.literal("✕"),
                    button -> send(PartyActionPayload.Action.DECLINE, invite.leaderName(), 0))
                    .variant(SoulButton.Variant.DANGER)
                    .withTooltip(List.of(Component.translatable("gui.soulleveling.party.decline"))));
        }
    }

    private int inviteRowY(int index) {
        // Invite rows start 104 px below top(), under the section label drawn at top() + 90, and
        // step 22 px: row 2 sits at top() + 148.
        return top() + 104 + index * 22;
    }

    private void updateJoinButton() {
        if (joinButton != null) {
            // Requires the selection to still be present in the refreshed list, so a party that
            // vanished from the server list cannot be joined from a stale selection.
            joinButton.active = selectedParty != null && openList != null
                    && openList.items().contains(selectedParty);
        }
    }

    // ---- in a party: members | invite, ready, start ----

    private void buildWithParty(PartyStatePayload.PartyView party) {
        UUID self = selfId();
        // Leader status is decided by comparing the party's leader UUID with the local player's
        // UUID.
        boolean leading = party.leader().equals(self);
        // nothing is kickable or promotable while a run is in flight.
        boolean resting = !party.inRun();

        // per-member management — a small action pair on every seat but your own.
        if (leading && resting) {
            List<PartyStatePayload.Member> members = party.members();
            // Buttons are placed by the member's slot index even when the player's own row is
            // skipped, so they stay aligned with the cards drawn by renderWithParty.
            for (int index = 0; index < Math.min(MAX_SLOTS, members.size()); index++) {
                PartyStatePayload.Member member = members.get(index);
                if (member.id().equals(self)) continue;
                int rowTop = slotY(index);
                // Centers the 16 px buttons in the 26 px slot: (26 - 16) / 2 = 5 px down from the
                // row top.
                int buttonY = rowTop + (SLOT - 16) / 2;
                addRenderableWidget(new SoulButton(leftX() + COLUMN - 40, buttonY, 18, 16,
                        Component.literal("★"),
                        button -> send(PartyActionPayload.Action.PROMOTE, member.id().toString(), 0))
                        .withTooltip(List.of(Component.translatable("gui.soulleveling.party.promote"))));
                // Kick asks for a confirmation click (shown as "?") before it sends; promote sends
                // on the first click.
                addRenderableWidget(new SoulButton(leftX() + COLUMN - 20, buttonY, 18, 16,
                        Component.literal("✕"),
                        button -> send(PartyActionPayload.Action.KICK, member.id().toString(), 0))
                        .variant(SoulButton.Variant.DANGER)
                        .confirm(Component.literal("?"))
                        .withTooltip(List.of(Component.translatable("gui.soulleveling.party.kick"))));
            }
        }

        // the party settings — party size is the leader's knob alone.
        int x = rightX();
        int width = rightWidth();
        int y = top() + 12;

        if (leading && resting) {
            // Minimum is the current member count (at least 1), so the leader cannot set a target
            // below the people already in the party; each step is sent to the server immediately.
            addRenderableWidget(new SoulStepper(x, y, width, 18,
                    Math.max(1, party.members().size()), Math.max(1, ClientPartyData.maxSize()), 1,
                    party.targetSize())
                    .format(value -> Component.translatable("gui.soulleveling.party.size", value).getString())
                    .onChange(value -> send(PartyActionPayload.Action.SET_SIZE, "", value)));
            addRenderableWidget(new SoulToggle(x, y + 22, width, 18,
                    Component.translatable("gui.soulleveling.party.open"), party.open())
                    .onChange(value -> send(PartyActionPayload.Action.SET_OPEN, "", value ? 1 : 0))
                    .withTooltip(List.of(Component.translatable("gui.soulleveling.party.open.tooltip"))));
        }
        // The watchable toggle is the only leader setting kept during a run; it moves up to the
        // first row because the size and open controls above it are hidden then.
        if (leading) {
            addRenderableWidget(new SoulToggle(x, resting ? (y + 44) : y, width, 18,
                    Component.translatable("gui.soulleveling.party.watchable"), party.watchable())
                    .onChange(value -> send(PartyActionPayload.Action.SET_WATCHABLE, "", value ? 1 : 0))
                    .withTooltip(List.of(Component.translatable("gui.soulleveling.party.watchable.tooltip"))));
        }
        if (leading && resting) {
            // The field's width leaves 72 px on its right for the 68 px invite button plus a 4 px
            // gap.
            inviteField = addRenderableWidget(new SoulTextField(font, x, y + 68, width - 72, 18,
                    Component.translatable("gui.soulleveling.party.invite_field")));
            inviteField.setMaxLength(16);
            inviteField.setHint(Component.translatable("gui.soulleveling.party.invite_field"));
            // Restores the typed draft after a rebuild, and the responder keeps the draft in step
            // with every edit.
            inviteField.setValue(inviteDraft);
            inviteField.setResponder(text -> inviteDraft = text);
            inviteField.suggestions(this::inviteSuggestions, this);
            addRenderableWidget(new SoulButton(x + width - 68, y + 68, 68, 18,
                    Component.translatable("gui.soulleveling.party.invite"),
                    button -> sendInvite()));
        }

        // The ready block sits at a fixed y, independent of which leader controls are shown above
        // it.
        y = top() + 102;
        if (resting) {
            // The label and sent value are fixed at build time from the current ready state;
            // because shape() includes each member's ready flag, a change in it causes a rebuild
            // that flips them.
            boolean ready = ClientPartyData.isReady();
            SoulButton readyButton = addRenderableWidget(new SoulButton(x, y, width, 22,
                    Component.translatable(ready ? "gui.soulleveling.party.unready" : "gui.soulleveling.party.ready"),
                    button -> send(PartyActionPayload.Action.READY, "", ready ? 0 : 1)));
            // Highlighted only while not ready, so the call to action stands out and "unready"
            // stays plain.
            if (!ready) readyButton.variant(SoulButton.Variant.PRIMARY);
            if (leading) {
                addRenderableWidget(new SoulButton(x, y + 26, width, 20,
                        Component.translatable("gui.soulleveling.party.start"),
                        button -> send(PartyActionPayload.Action.START, "", 0))
                        .withTooltip(List.of(Component.translatable("gui.soulleveling.party.start.tooltip"))));
            }
        }
        // Leave is always present in a party, in or out of a run, and asks for a confirmation
        // click first.
        addRenderableWidget(new SoulButton(x, top() + 152, width, 20,
                Component.translatable("gui.soulleveling.party.leave"),
                button -> send(PartyActionPayload.Action.LEAVE, "", 0))
                .variant(SoulButton.Variant.DANGER)
                .confirm(Component.translatable("gui.soulleveling.party.leave.confirm")));
    }

    // ---- the runs tab: running | watch ----

    private void buildRuns() {
        // Runs take the full inner width: 420 - 2 * 14 = 392 px.
        int width = WIDTH - PAD * 2;
        runList = addRenderableWidget(
                new SoulScrollList<RunningRunsPayload.Entry>(leftX(), top() + 12, width, 132, 20,
                        this::renderRun)
                        .onSelect(entry -> {
                            selectedRun = entry;
                            updateWatchButton();
                        })
                        .onActivate(this::watch)
                        .tooltips(this::runTooltip)
                        .emptyText(Component.translatable(ClientPartyData.mayWatch()
                                ? "gui.soulleveling.party.runs.empty" : "gui.soulleveling.party.runs.disabled")));
        runList.setItems(ClientPartyData.runs());

        // (392 - 8) / 2 = 192, so watch and unwatch each get 192 px with an 8 px gap between them.
        int half = (width - 8) / 2;
        watchButton = addRenderableWidget(new SoulButton(leftX(), top() + 150, half, 20,
                Component.translatable("gui.soulleveling.party.watch"), button -> {
            if (selectedRun != null) watch(selectedRun);
        }).variant(SoulButton.Variant.PRIMARY)
                .withTooltip(List.of(Component.translatable("gui.soulleveling.party.watch.tooltip"))));
        updateWatchButton();

        // Unwatch appears only while the player is watching; since that flag is part of shape(),
        // starting or stopping watching rebuilds this layout.
        if (ClientExpeditionData.isWatching()) {
            addRenderableWidget(new SoulButton(leftX() + half + 8, top() + 150, width - half - 8, 20,
                    Component.translatable("gui.soulleveling.party.unwatch"),
                    button -> send(PartyActionPayload.Action.UNWATCH, "", 0))
                    .variant(SoulButton.Variant.DANGER));
        }
    }

    private void watch(RunningRunsPayload.Entry run) {
        // Both double-click activation and the watch button go through this check, so neither
        // sends a request for a run that cannot be watched.
        if (watchable(run)) send(PartyActionPayload.Action.WATCH, run.id().toString(), 0);
    }

    /** only runs in stage 1 (landing) or 2 (day/phase) can be watched. */
    private static boolean watchable(RunningRunsPayload.Entry run) {
        // Also false when watching is disabled or the player already watches this run.
        return ClientPartyData.mayWatch()
                && !run.watching()
                && (run.stage() == 1
                || run.stage() == 2);
    }

    private void updateWatchButton() {
        if (watchButton != null) {
            // Like the join button, requires the selection to survive list refreshes and to pass
            // the watchable rules.
            watchButton.active = selectedRun != null && runList != null
                    && runList.items().contains(selectedRun) && watchable(selectedRun);
        }
    }

    private List<Component> runTooltip(RunningRunsPayload.Entry run) {
        // Lines: party leader, one bullet per member, watcher count against the limit, plus a
        // closed note when the run is not open to new watchers.
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.soulleveling.party.run.party", run.leader()));
        for (String member : run.members()) {
            lines.add(Component.literal(" • " + member));
        }
        lines.add(Component.translatable("gui.soulleveling.party.run.watchers",
                run.watchers(), run.maxWatchers()));
        if (!run.open()) lines.add(Component.translatable("gui.soulleveling.party.run.closed"));
        return lines;
    }

    private void sendInvite() {
        // The draft is trimmed and a blank name sends nothing; after sending, the draft and the
        // field are both cleared so the next rebuild does not restore it.
        String name = inviteDraft.trim();
        if (name.isEmpty()) return;
        send(PartyActionPayload.Action.INVITE, name, 0);
        inviteDraft = "";
        if (inviteField != null) inviteField.setValue("");
    }

    /**
     * the live invite suggestions: online players not already in the party,
     * sorted by name.
     */
    private List<SoulSuggestPopup.Suggestion> inviteSuggestions() {
        List<SoulSuggestPopup.Suggestion> result = new ArrayList<>();
        // Returns an empty list when there is no client or connection to read the player list
        // from.
        if (minecraft == null || minecraft.getConnection() == null) return result;
        // Only names of current members are excluded, and the check uses exact, case-sensitive
        // string matches.
        List<String> taken = ClientPartyData.party()
                .map(party -> party.members().stream().map(PartyStatePayload.Member::name).toList())
                .orElse(List.of());
        for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
            String name = info.getProfile().getName();
            if (!taken.contains(name)) result.add(new SoulSuggestPopup.Suggestion(name, ""));
        }
        // Case-insensitive sort, so "alex" and "Bob" come out alphabetically regardless of
        // capitals.
        result.sort((left, right) -> left.value().compareToIgnoreCase(right.value()));
        return result;
    }

    /** rebuilds only when the shape of the lobby changed; otherwise refreshes the lists. */
    public void onPartyChanged() {
        // Any difference in the shape key means the set of widgets is wrong, so the layout is
        // rebuilt from scratch.
        if (!shape.equals(shape())) {
            rebuildWidgets();
            return;
        }
        // Same shape, so only the list contents can differ; refilling them keeps scroll and
        // selection widgets alive, and the dependent buttons are re-evaluated.
        if (openList != null) {
            openList.setItems(ClientPartyData.openParties());
            updateJoinButton();
        }
        if (runList != null) {
            runList.setItems(ClientPartyData.runs());
            updateWatchButton();
        }
    }

    /** everything that changes which widgets exist. */
    private String shape() {
        StringBuilder key = new StringBuilder();
        // Values are appended with no separators; the key is only ever compared for equality with
        // an earlier key.
        key.append(tab).append(ClientExpeditionData.isWatching()).append(ClientPartyData.mayWatch());
        Optional<PartyStatePayload.PartyView> party = ClientPartyData.party();
        if (party.isEmpty()) {
            key.append("none");
        } else {
            PartyStatePayload.PartyView partyView = party.get();
            // Party fields that hide, show or seed widgets in buildWithParty: leader, target size,
            // open, in-run and watchable.
            key.append(partyView.id()).append(partyView.leader()).append(partyView.targetSize())
                    .append(partyView.open()).append(partyView.inRun()).append(partyView.watchable());
            for (PartyStatePayload.Member member : partyView.members()) {
                // Member ids and ready flags, so a join, leave, reorder or ready toggle rebuilds
                // the member buttons and the ready button.
                key.append(member.id()).append(member.ready());
            }
        }
        for (PartyStatePayload.InviteView invite : ClientPartyData.invites()) {
            // Invite party ids, so the accept/decline rows follow additions and removals.
            key.append(invite.partyId());
        }
        // Max size bounds the steppers, so a change to it must rebuild them.
        key.append(ClientPartyData.maxSize());
        return key.toString();
    }

    @Override
    public void tick() {
        super.tick();
        // Closes the lobby as soon as the feature becomes unavailable, instead of leaving stale
        // controls open.
        if (!ClientPartyData.available()) {
            onClose();
            return;
        }
        // Every 40 ticks: the runs tab re-requests runs; the party tab re-requests open parties
        // only while the player has no party, since that list is not shown otherwise.
        if (++ticks % LIST_REFRESH_TICKS == 0) {
            if (tab == TAB_RUNS) send(PartyActionPayload.Action.RUNS, "", 0);
            else if (ClientPartyData.party().isEmpty()) {
                send(PartyActionPayload.Action.LIST, "", 0);
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // enter in the invite field submits and dismisses the suggestion popup.
        if (inviteField != null && inviteField.isFocused()
                && (keyCode == 257 || keyCode == 335)) {
            closeAllSuggestions();
            sendInvite();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ---- rendering ----

    @Override
    protected void renderContent(GuiGraphics graphics, int mouseX, int mouseY,
                                 float partialTick, float fade) {
        // Left and right text edges of the box, one PAD in from each side.
        int x = leftX();
        int right = panelX + WIDTH - PAD;

        // the header — title, tagline, and the "?" holding the timing rules as a tooltip.
        graphics.drawString(font, title, x, panelY + 12,
                AnimationUtil.withTextAlpha(0xFFE09A, fade), false);
        // The tagline is trimmed to end 8 px before the tab strip so it never runs under the tabs.
        graphics.drawString(font, trim(Component.translatable(tab == TAB_RUNS
                                ? "gui.soulleveling.party.tagline.runs"
                                : "gui.soulleveling.party.tagline").getString(),
                        tabsX() - x - 8),
                x, panelY + 24, AnimationUtil.withTextAlpha(0xAAA394, fade), false);

        // The "?" box is 12 px wide and flush with the right edge; the character is drawn 3 px in
        // to sit centered in its frame.
        int helpX = right - 12;
        graphics.drawString(font, "?", helpX + 3, panelY + 13,
                AnimationUtil.withTextAlpha(0xE2BC70, fade), false);
        SoulDraw.frame(graphics, helpX, panelY + 10, 12, 13,
                AnimationUtil.withAlpha(0x716040, fade));
        // The rule list is built fresh each frame: a heading plus one bullet per key in RULES,
        // attached as a hover tooltip to the "?" box.
        List<Component> rules = new ArrayList<>();
        rules.add(Component.translatable("gui.soulleveling.party.rules"));
        for (String rule : RULES) {
            rules.add(Component.literal("• ").append(Component.translatable(rule)));
        }
        tooltipRegion(helpX, panelY + 10, 12, 13, rules);

        SoulPanelPainter.drawDivider(graphics, x, right, panelY + 38, fade);

        Optional<PartyStatePayload.PartyView> party = ClientPartyData.party();
        // The runs tab draws only its label here; its rows are drawn by the scroll list widget
        // through renderRun.
        if (tab == TAB_RUNS) {
            label(graphics, "gui.soulleveling.party.runs", leftX(), top(), fade);
        } else if (party.isEmpty()) {
            renderWithoutParty(graphics, fade);
        } else {
            renderWithParty(graphics, party.get(), fade);
        }

        // the footer status line.
        SoulPanelPainter.drawDivider(graphics, x, right, panelY + HEIGHT - 30, fade);
        // The status line is highlighted while a start countdown runs (countdown >= 0) and dimmed
        // otherwise.
        graphics.drawString(font, status(), x, panelY + HEIGHT - 20,
                AnimationUtil.withTextAlpha(ClientPartyData.countdownSeconds() >= 0
                        ? 0xFFE09A : 0xAAA394, fade), false);
    }

    /** the timing rules shown in the "?" tooltip. */
    private static final String[] RULES = {
            "gui.soulleveling.lobby.rule.reset",
            "gui.soulleveling.lobby.rule.rain",
            "gui.soulleveling.lobby.rule.night",
            "gui.soulleveling.lobby.rule.death",
            "gui.soulleveling.lobby.rule.grace"
    };

    /**
     * Draws the labels and invite row text that go with the widgets from buildWithoutParty; the y
     * offsets here must match that method.
     */
    private void renderWithoutParty(GuiGraphics graphics, float fade) {
        label(graphics, "gui.soulleveling.party.open_parties", leftX(), top(), fade);
        label(graphics, "gui.soulleveling.party.new", rightX(), top(), fade);

        label(graphics, "gui.soulleveling.party.invites", rightX(), top() + 90, fade);
        List<PartyStatePayload.InviteView> invites = ClientPartyData.invites();
        // Placeholder text sits on the first invite row's line when there are no invites at all.
        if (invites.isEmpty()) {
            graphics.drawString(font, Component.translatable("gui.soulleveling.party.invites.empty"),
                    rightX(), inviteRowY(0) + 5,
                    AnimationUtil.withTextAlpha(0x706B62, fade), false);
        }
        // one row per pending invite; the accept/decline buttons sit to its right.
        for (int index = 0; index < Math.min(MAX_INVITES, invites.size()); index++) {
            PartyStatePayload.InviteView invite = invites.get(index);
            int rowY = inviteRowY(index);
            // The inset is 88 px narrower than the column so it ends before the accept button at
            // width - 84; the text is trimmed to 8 px less than the inset.
            SoulDraw.inset(graphics, rightX(), rowY, rightWidth() - 88, 18, fade);
            graphics.drawString(font,
                    trim(invite.leaderName() + "  " + invite.size() + "/" + invite.targetSize(),
                            rightWidth() - 96),
                    rightX() + 4, rowY + 5,
                    AnimationUtil.withTextAlpha(0xE7DFD0, fade), false);
        }
        // Any invites past the first three are summarized on the next row slot; with 5 invites
        // this reads 2 more at inviteRowY(3).
        if (invites.size() > MAX_INVITES) {
            graphics.drawString(font,
                    Component.translatable("gui.soulleveling.party.invites.more",
                            invites.size() - MAX_INVITES),
                    rightX(), inviteRowY(MAX_INVITES) + 4,
                    AnimationUtil.withTextAlpha(0x706B62, fade), false);
        }
    }

    /** one row of the open-parties list. */
    private void renderOpenParty(GuiGraphics graphics, OpenPartiesPayload.Entry party,
                                 int rowX, int rowY, int rowWidth, int rowHeight,
                                 boolean selected, boolean hovered, int mouseX, int mouseY) {
        // Centers 8 px text in the row: an 18 px row gives an offset of 5.
        int textY = rowY + (rowHeight - 8) / 2;
        // Colour rule: selected beats hovered, which beats the default dim colour.
        int nameColor = selected ? 0xFFE09A : (hovered ? 0xE7DFD0 : 0xAAA394);
        String size = party.size() + "/" + party.targetSize();
        // ORing in 0xFF000000 makes the colour fully opaque, since drawString takes ARGB; the name
        // is trimmed to leave 40 px for the size count.
        graphics.drawString(font, trim(party.leaderName(), rowWidth - 40),
                rowX + 4, textY, 0xFF000000 | nameColor, false);
        graphics.drawString(font, size,
                rowX + rowWidth - font.width(size) - 6, textY, 0xFFE2BC70, false);
    }

    /** one row of the running-runs list: leader, phase, watchers. */
    private void renderRun(GuiGraphics graphics, RunningRunsPayload.Entry run,
                           int rowX, int rowY, int rowWidth, int rowHeight,
                           boolean selected, boolean hovered, int mouseX, int mouseY) {
        int textY = rowY + (rowHeight - 8) / 2;
        // A run the player is already watching keeps its own colour whatever its selection or
        // hover state.
        int nameColor = run.watching() ? 0x8FBF6A
                : (selected ? 0xFFE09A : (hovered ? 0xE7DFD0 : 0xAAA394));
        // Shows the leader plus how many others: 3 members gives "Leader +2"; a solo run shows
        // just the leader.
        String who = run.leader() + (run.members().size() > 1
                ? " +" + (run.members().size() - 1) : "");
        // Name is capped at 120 px so it ends before the phase column that starts 130 px in.
        graphics.drawString(font, trim(who, 120), rowX + 4, textY, 0xFF000000 | nameColor, false);

        // Stages 0, 1 and 3 have fixed labels; any other stage shows the day as a roman numeral
        // and the phase's translated name.
        Component phase = switch (run.stage()) {
            case 0 -> Component.translatable("gui.soulleveling.party.run.preparing");
            case 1 -> Component.translatable("gui.soulleveling.party.run.landing");
            case 3 -> Component.translatable("gui.soulleveling.party.run.ending");
            default -> Component.translatable("gui.soulleveling.party.run.day",
                    ExpeditionPhase.roman(run.day()),
                    Component.translatable(ExpeditionPhase.fromId(run.phase()).translationKey()));
        };
        // The phase column gets the row width minus 200 px, leaving room on the right for the
        // watcher count and eye glyph.
        graphics.drawString(font, trim(phase.getString(), rowWidth - 200),
                rowX + 130, textY, 0xFF706B62, false);

        // Open runs show watchers/max such as "2/5"; closed runs show a short closed label
        // instead.
        String watchers = run.open() ? (run.watchers() + "/" + run.maxWatchers())
                : Component.translatable("gui.soulleveling.party.run.closed_short").getString();
        // Right-aligns the count 6 px from the row edge, and the 12 px eye glyph is placed 14 px
        // left of it.
        int countX = rowX + rowWidth - font.width(watchers) - 6;
        graphics.drawString(font, watchers,
                countX, textY, 0xFF000000 | (run.open() ? 0xE2BC70 : 0x706B62), false);
        SoulGlyphs.draw(graphics, SoulGlyphs.Glyph.EYE, countX - 14, rowY + (rowHeight - 12) / 2,
                12, run.watching() ? 0x8FBF6A : 0xAAA394, 1.0F);
    }

    /**
     * Draws member cards and empty slots to match the rows used for the management buttons built
     * in buildWithParty.
     */
    private void renderWithParty(GuiGraphics graphics, PartyStatePayload.PartyView party, float fade) {
        label(graphics, Component.translatable("gui.soulleveling.party.members",
                        party.members().size(), party.targetSize()),
                leftX(), top(), fade);
        List<String> invited = party.invited();
        // Shows the larger of target size and member count, capped at MAX_SLOTS: target 4 with 2
        // members draws 4 rows; 7 members would still draw 6.
        int visible = Math.min(MAX_SLOTS, Math.max(party.targetSize(), party.members().size()));
        for (int index = 0; index < visible; index++) {
            int rowTop = slotY(index);
            if (index < party.members().size()) {
                PartyStatePayload.Member member = party.members().get(index);
                // The card outline uses the ready colour for ready members and a neutral one
                // otherwise; the card is 2 px shorter than the slot, leaving a gap between rows.
                SoulDraw.card(graphics, leftX(), rowTop, COLUMN, SLOT - 2,
                        member.ready() ? 0x8FBF6A : 0x716040, 0.0F, fade);
                drawHead(graphics, member.id(), leftX() + 5, rowTop + 4);
                // Text starts right of the head: 5 px inset + 16 px head + 6 px gap.
                int textX = leftX() + 5 + HEAD + 6;
                // Name trimmed 86 px short of the column so it clears the promote/kick buttons
                // drawn at the card's right end.
                graphics.drawString(font, trim(member.name(), COLUMN - 86),
                        textX, rowTop + 4, AnimationUtil.withTextAlpha(0xE7DFD0, fade), false);

                Component role = member.id().equals(party.leader())
                        ? Component.translatable("gui.soulleveling.party.leader") : Component.empty();
                Component state = Component.translatable(member.ready()
                        ? "gui.soulleveling.party.member.ready" : "gui.soulleveling.party.member.waiting");
                graphics.drawString(font, Component.empty().append(state).append(role),
                        textX, rowTop + 14,
                        AnimationUtil.withTextAlpha(member.ready() ? 0x8FBF6A : 0x706B62, fade), false);
            } else {
                // Slots past the members first list invited names in order, then show free: with 2
                // members and 1 invite, row 2 shows the invite and row 3 shows free.
                int inviteIndex = index - party.members().size();
                SoulDraw.inset(graphics, leftX(), rowTop, COLUMN, SLOT - 2, fade);
                Component empty = inviteIndex < invited.size()
                        ? Component.translatable("gui.soulleveling.party.invited", invited.get(inviteIndex))
                        : Component.translatable("gui.soulleveling.party.free");
                graphics.drawString(font, empty, leftX() + 8, rowTop + 8,
                        AnimationUtil.withTextAlpha(0x706B62, fade), false);
            }
        }

        // Non-leaders get read-only text in the right column where a leader would see the size,
        // open and watchable controls.
        if (!ClientPartyData.isLeader()) {
            graphics.drawString(font, Component.translatable("gui.soulleveling.party.led_by",
                            ClientPartyData.leaderName()),
                    rightX(), top() + 16, AnimationUtil.withTextAlpha(0xAAA394, fade), false);
            graphics.drawString(font, Component.translatable(party.open()
                            ? "gui.soulleveling.party.is_open" : "gui.soulleveling.party.is_closed"),
                    rightX(), top() + 30, AnimationUtil.withTextAlpha(0x706B62, fade), false);
            graphics.drawString(font, Component.translatable(party.watchable()
                            ? "gui.soulleveling.party.is_watchable" : "gui.soulleveling.party.is_not_watchable"),
                    rightX(), top() + 44, AnimationUtil.withTextAlpha(0x706B62, fade), false);
        }
    }

    private int slotY(int index) {
        // Slot rows start 12 px below the section label and step SLOT (26) px: slot 5 is at top()
        // + 142.
        return top() + 12 + index * SLOT;
    }

    private Component status() {
        // Status priority: watching, then no party, then in run, then countdown, then gathering
        // while under the target size, else the ready count.
        if (ClientExpeditionData.isWatching()) {
            return Component.translatable("gui.soulleveling.party.status.watching",
                    SoulKeys.WATCH_STOP.getTranslatedKeyMessage());
        }
        Optional<PartyStatePayload.PartyView> party = ClientPartyData.party();
        if (party.isEmpty()) return Component.translatable("gui.soulleveling.party.status.none");
        PartyStatePayload.PartyView groupView = party.get();
        int countdown = ClientPartyData.countdownSeconds();
        if (groupView.inRun()) return Component.translatable("gui.soulleveling.party.status.in_run");
        if (countdown >= 0) return Component.translatable("gui.soulleveling.party.status.countdown", countdown);
        // The ready count is used only by the last branch, once the party is full and no countdown
        // runs.
        long ready = groupView.members().stream().filter(PartyStatePayload.Member::ready).count();
        // While fewer members than the target are present the line shows members/target, e.g. 2/4,
        // rather than the ready count.
        if (groupView.members().size() < groupView.targetSize()) {
            return Component.translatable("gui.soulleveling.party.status.gathering",
                    groupView.members().size(), groupView.targetSize());
        }
        return Component.translatable("gui.soulleveling.party.status.waiting", ready, groupView.members().size());
    }

    private void label(GuiGraphics graphics, String key, int labelX, int labelY, float fade) {
        label(graphics, Component.translatable(key), labelX, labelY, fade);
    }

    private void label(GuiGraphics graphics, Component text, int labelX, int labelY, float fade) {
        // Section labels are uppercased with Locale.ROOT so the result does not depend on the
        // system locale.
        graphics.drawString(font, text.copy().getString().toUpperCase(Locale.ROOT),
                labelX, labelY, AnimationUtil.withTextAlpha(0xE2BC70, fade), false);
    }

    /** a member's face — the player list skin when known, else the default skin. */
    private void drawHead(GuiGraphics graphics, UUID memberId, int headX, int headY) {
        // Looks up the member in the connection's player list; without a connection or an entry,
        // the default skin for that UUID is used.
        PlayerInfo info = minecraft != null && minecraft.getConnection() != null
                ? minecraft.getConnection().getPlayerInfo(memberId) : null;
        PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(memberId);
        // A black square 1 px larger on every side frames the 16 px face.
        graphics.fill(headX - 1, headY - 1, headX + HEAD + 1, headY + HEAD + 1, 0xFF000000);
        PlayerFaceRenderer.draw(graphics, skin, headX, headY, HEAD);
    }

    private String trim(String text, int maxWidth) {
        // Text within maxWidth is returned unchanged; longer text is cut to maxWidth - 6 px and an
        // ellipsis is appended.
        return font.width(text) <= maxWidth ? text
                : font.plainSubstrByWidth(text, maxWidth - 6) + "…";
    }

    private UUID selfId() {
        // Falls back to a fixed UUID when no local player exists, so callers always get a value to
        // compare against.
        return minecraft != null && minecraft.player != null
                ? minecraft.player.getUUID() : new UUID(0L, 0L);
    }
}
