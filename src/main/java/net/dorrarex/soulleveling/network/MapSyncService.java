package net.dorrarex.soulleveling.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.content.MapDef;
import net.dorrarex.soulleveling.expedition.Expedition;
import net.dorrarex.soulleveling.expedition.ExpeditionManager;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.instance.MapInstance;
import net.dorrarex.soulleveling.loot.RewardService;
import net.dorrarex.soulleveling.network.s2c.MapLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;
import net.dorrarex.soulleveling.run.LocationInstance;
import net.dorrarex.soulleveling.run.RunState;

/**
 * Assembles minimap data for the client. The layout carries the static terrain bounds, map id and
 * image; the {@link MapStatePayload} carries the points of interest and the party.
 */
public final class MapSyncService {

  /** Marker color for members without a hero. */
  private static final int NO_CLASS_COLOR = 0xE7DFD0;

  private MapSyncService() {}

  /** Sends the static layout (terrain bounds, map id, minimap image). */
  public static void sendLayout(ServerPlayer player, MapInstance instance) {
    MapDef map = instance.map();
    // With no minimap the layout still goes out, carrying a 0×0 image, scale 1 and an empty pixel
    // array, so the client gets bounds and id but no picture.
    MapDef.Minimap minimap = map.minimap().orElse(null);
    PacketDistributor.sendToPlayer(player, new MapLayoutPayload(
        map.id().toString(),
        instance.origin().getX(), instance.origin().getZ(),
        map.size().getX(), map.size().getZ(),
        minimap == null ? 0 : minimap.width(),
        minimap == null ? 0 : minimap.height(),
        minimap == null ? 1 : minimap.scale(),
        minimap == null ? new byte[0] : minimap.pixels()));
  }

  /** Clears the client map. */
  public static void clear(ServerPlayer player) {
    // Both payloads are sent so the layout and the point/party state are emptied together, leaving
    // no stale markers over a blank map.
    PacketDistributor.sendToPlayer(player, MapLayoutPayload.CLEAR);
    PacketDistributor.sendToPlayer(player, MapStatePayload.EMPTY);
  }

  /**
   * The run-wide point set: graces, named locations and merchants. Personal altars and rift portals
   * are added per receiver in {@link #stateFor}.
   */
  public static List<MapStatePayload.Point> points(RunState run) {
    List<MapStatePayload.Point> out = new ArrayList<>();
    // Every grace is sent as kind 0, state 0, with no name and no size.
    for (BlockPos grace : run.graces()) {
      out.add(new MapStatePayload.Point(MapStatePayload.KIND_GRACE, MapStatePayload.STATE_DORMANT, grace.getX(), grace.getZ(), "", "grace", ""));
    }
    for (LocationInstance loc : run.locations()) {
      // Camps are skipped before the state switch, so they never add a point whatever their state.
      if (loc.kind() == LocationInstance.Kind.CAMP) continue; // camps are not shown as locations
      // The switch is exhaustive with no default, so a new location state fails to compile until
      // it is mapped here.
      byte state = switch (loc.state()) {
        case DORMANT -> MapStatePayload.STATE_DORMANT;
        case ACTIVE -> MapStatePayload.STATE_ACTIVE;
        case CLEARED -> MapStatePayload.STATE_CLEARED;
      };
      // Field bosses get kind 2 and every other shown location gets kind 1; merchants use 4,
      // altars 3 and rifts 5.
      byte kind = loc.kind() == LocationInstance.Kind.FIELD_BOSS
          ? MapStatePayload.KIND_FIELD_BOSS : MapStatePayload.KIND_LOCATION;
      out.add(new MapStatePayload.Point(kind, state, loc.center().getX(), loc.center().getZ(),
          loc.name(), loc.icon(), loc.size()));
    }
    for (BlockPos merchant : run.merchants()) {
      out.add(new MapStatePayload.Point(MapStatePayload.KIND_MERCHANT, MapStatePayload.STATE_DORMANT,
          merchant.getX(), merchant.getZ(), "", "merchant", ""));
    }
    return out;
  }

  /** Snapshot of the party's position, vitals and marker (participants present in Limveld only). */
  public static List<MapStatePayload.Member> party(Expedition expedition) {
    List<MapStatePayload.Member> out = new ArrayList<>();
    for (Expedition.Participant part : expedition.participants()) {
      ServerPlayer p = expedition.player(part);
      // Members who are offline or outside Limveld are left out, so the list may be shorter than
      // the participant list or empty.
      if (p == null || !Limveld.is(p.level())) continue;
      // The mask keeps only the low 24 RGB bits, dropping any alpha byte in the class color.
      int color = part.hero() != null
          ? part.hero().def().color() & 0xFFFFFF
          : NO_CLASS_COLOR;
      out.add(new MapStatePayload.Member(p.getUUID(), p.getGameProfile().getName(),
          p.getBlockX(), p.getBlockZ(),
          part.isFallen(), ExpeditionManager.isKnockedDown(p),
          p.getHealth(), p.getMaxHealth(), color));
    }
    return out;
  }

  /**
   * A personalised state for one receiver: the shared run points + the full party +
   * {@code participant}'s own altars and rift portals. Without altars or rifts the shared list is
   * used as is.
   */
  public static MapStatePayload stateFor(List<MapStatePayload.Point> shared,
      List<MapStatePayload.Member> party, RunState run, Expedition.Participant participant) {
    // Without a run owner there are no rifts; a null participant is still passed on to the rift
    // lookup.
    List<RewardService.RiftView> rifts = run.owner() == null
        ? List.of() : RewardService.rifts(run.owner(), participant == null ? null : participant.id());
    // Fast path: with nothing personal to add, the shared list is wrapped as is rather than
    // copied.
    if ((participant == null || run.altars().isEmpty()) && rifts.isEmpty()) {
      return new MapStatePayload(shared, party);
    }
    // Copied so the per-receiver additions never change the shared list that other receivers
    // reuse.
    List<MapStatePayload.Point> points = new ArrayList<>(shared);
    if (participant != null) {
      for (BlockPos altar : run.altars()) {
        // An altar shows state 2 once this participant has used it and 0 otherwise, keyed by the
        // packed block position.
        byte altarState = participant.flask().hasUsedAltar(altar.asLong())
            ? MapStatePayload.STATE_CLEARED : MapStatePayload.STATE_DORMANT;
        points.add(new MapStatePayload.Point(MapStatePayload.KIND_ALTAR, altarState,
            altar.getX(), altar.getZ(), "", "altar", ""));
      }
    }
    for (RewardService.RiftView rift : rifts) {
      byte state = rift.waiting() ? MapStatePayload.STATE_DORMANT : MapStatePayload.STATE_CLEARED;
      points.add(new MapStatePayload.Point(MapStatePayload.KIND_RIFT, state,
          (int) Math.floor(rift.pos().x), (int) Math.floor(rift.pos().z),
          "", rift.rarity().id(), ""));
    }
    return new MapStatePayload(points, party);
  }

  public static void sendState(ServerPlayer player, MapStatePayload state) {
    PacketDistributor.sendToPlayer(player, state);
  }
}
