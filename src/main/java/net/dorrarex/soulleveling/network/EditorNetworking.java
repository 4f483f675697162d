/*
 * Registers every editor payload with NeoForge's registrar in both directions. Each server-bound
 * handler first calls EditorAccess.gate with the packet context and a cost chosen for that
 * payload, and only when gate returns a value does it pass that value and the payload to the
 * matching EditorService method. Each client-bound handler forwards to one of the static handler
 * fields through a lambda that reads the field on every packet rather than capturing it at
 * registration. As a result, assigning a field after register has run still takes effect.
 */
package net.dorrarex.soulleveling.network;

import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.dorrarex.soulleveling.editor.EditorAccess;
import net.dorrarex.soulleveling.editor.EditorService;
import net.dorrarex.soulleveling.network.c2s.EditorCatalogRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorExportRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorLocationRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorMapRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorMarkerEditPayload;
import net.dorrarex.soulleveling.network.c2s.EditorPoolRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorPreviewRequestPayload;
import net.dorrarex.soulleveling.network.c2s.EditorSaveLocationPayload;
import net.dorrarex.soulleveling.network.c2s.EditorSavePoolPayload;
import net.dorrarex.soulleveling.network.s2c.EditorCatalogPayload;
import net.dorrarex.soulleveling.network.s2c.EditorExportPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.EditorLocationDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMapDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorMarkerResultPayload;
import net.dorrarex.soulleveling.network.s2c.EditorOpenPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPoolDetailPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPreviewStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorRegionPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStructureListPayload;
import net.dorrarex.soulleveling.network.s2c.EditorValidationPayload;

/**
 * Editor payload registration. Server-bound payloads pass a permission gate
 * before reaching EditorService; client-bound handlers default to no-ops and
 * are public so they can be replaced.
 */
public final class EditorNetworking {

    /**
     * Each field starts as a handler that ignores its payload, so a packet that arrives before
     * anything assigns the field is decoded and discarded without failing. Assignment can happen
     * at any time, because the registered lambdas look the field up on each call.
     */
    public static IPayloadHandler<EditorOpenPayload> openHandler = (p, c) -> {};
    public static IPayloadHandler<EditorCatalogPayload> catalogHandler = (p, c) -> {};
    public static IPayloadHandler<EditorMarkerResultPayload> markerResultHandler = (p, c) -> {};
    public static IPayloadHandler<EditorExportPayload> exportHandler = (p, c) -> {};
    public static IPayloadHandler<EditorMapDetailPayload> mapDetailHandler = (p, c) -> {};
    public static IPayloadHandler<EditorValidationPayload> validationHandler = (p, c) -> {};
    public static IPayloadHandler<EditorLayoutPayload> layoutHandler = (p, c) -> {};
    public static IPayloadHandler<EditorPreviewStatusPayload> previewStatusHandler = (p, c) -> {};
    public static IPayloadHandler<EditorLocationDetailPayload> locationDetailHandler = (p, c) -> {};
    public static IPayloadHandler<EditorStructureListPayload> structureListHandler = (p, c) -> {};
    public static IPayloadHandler<EditorPoolDetailPayload> poolDetailHandler = (p, c) -> {};
    public static IPayloadHandler<EditorRegionPayload> regionHandler = (p, c) -> {};
    public static IPayloadHandler<EditorStatusPayload> statusHandler = (p, c) -> {};

    private EditorNetworking() {}

    /**
     * The second argument to gate is the bucket cost of the request; when gate returns empty (no
     * permission or the bucket is empty), the request is dropped without reaching EditorService.
     */
    static void register(PayloadRegistrar registrar) {
        // Catalog requests cost medium. EditorService never sees the raw context c, only h, the
        // value gate yields, and it is never called when gate returns empty.
        registrar.playToServer(EditorCatalogRequestPayload.TYPE, EditorCatalogRequestPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, EditorAccess.COST_MEDIUM)
                        .ifPresent(h -> EditorService.onCatalogRequest(h, p)));
        // Marker edits are the only request with a fixed light cost.
        registrar.playToServer(EditorMarkerEditPayload.TYPE, EditorMarkerEditPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, EditorAccess.COST_LIGHT)
                        .ifPresent(h -> EditorService.onMarkerEdit(h, p)));
        // Exports are charged heavy whatever the payload holds.
        registrar.playToServer(EditorExportRequestPayload.TYPE, EditorExportRequestPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, EditorAccess.COST_HEAVY)
                        .ifPresent(h -> EditorService.onExport(h, p)));
        // The cost depends on the request kind: UNPACK is heavy, THUMB and LAYOUT are light, the
        // rest medium.
        registrar.playToServer(EditorMapRequestPayload.TYPE, EditorMapRequestPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, p.kind() == EditorMapRequestPayload.UNPACK ? EditorAccess.COST_HEAVY
                        : p.kind() == EditorMapRequestPayload.THUMB || p.kind() == EditorMapRequestPayload.LAYOUT
                        ? EditorAccess.COST_LIGHT : EditorAccess.COST_MEDIUM)
                        .ifPresent(h -> EditorService.onMapRequest(h, p)));
        // The map request above chooses its cost with a ternary chain: heavy for UNPACK, then
        // light for THUMB or LAYOUT, then medium for any other kind. For example, kind LAYOUT
        // fails the first test, passes the second and is charged light, and a kind matching none
        // of the three costs medium. Preview requests skip that choice and always pass one fixed
        // cost.
        registrar.playToServer(EditorPreviewRequestPayload.TYPE, EditorPreviewRequestPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, EditorAccess.COST_HEAVY).ifPresent(h -> EditorService.onPreview(h, p)));
        // PLACE is heavy, other kinds medium; pool requests split the same way (DELETE heavy).
        registrar.playToServer(EditorLocationRequestPayload.TYPE, EditorLocationRequestPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, p.kind() == EditorLocationRequestPayload.PLACE
                        ? EditorAccess.COST_HEAVY : EditorAccess.COST_MEDIUM)
                        .ifPresent(h -> EditorService.onLocationRequest(h, p)));
        // Saves, previews and exports are always heavy.
        registrar.playToServer(EditorSaveLocationPayload.TYPE, EditorSaveLocationPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, EditorAccess.COST_HEAVY).ifPresent(h -> EditorService.onSaveLocation(h, p)));
        // The kind is read from the payload after it is decoded, so the cost is settled before
        // gate runs. A DELETE that gate turns away never reaches onPoolRequest.
        registrar.playToServer(EditorPoolRequestPayload.TYPE, EditorPoolRequestPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, p.kind() == EditorPoolRequestPayload.DELETE
                        ? EditorAccess.COST_HEAVY : EditorAccess.COST_MEDIUM)
                        .ifPresent(h -> EditorService.onPoolRequest(h, p)));
        // Each server-bound payload type reaches exactly one EditorService method. A new
        // server-bound payload needs its own gate call and cost chosen here, or its handler would
        // skip the permission and cost check.
        registrar.playToServer(EditorSavePoolPayload.TYPE, EditorSavePoolPayload.STREAM_CODEC,
                (p, c) -> EditorAccess.gate(c, EditorAccess.COST_HEAVY).ifPresent(h -> EditorService.onSavePool(h, p)));

        // Client-bound registrations: the stream codec decodes each payload, and these handlers
        // run on the receiving client. Each lambda defers to its field, so client-side setup can
        // install real handlers without registering anything again.
        registrar.playToClient(EditorOpenPayload.TYPE, EditorOpenPayload.STREAM_CODEC,
                (p, c) -> openHandler.handle(p, c));
        registrar.playToClient(EditorCatalogPayload.TYPE, EditorCatalogPayload.STREAM_CODEC,
                (p, c) -> catalogHandler.handle(p, c));
        registrar.playToClient(EditorMarkerResultPayload.TYPE, EditorMarkerResultPayload.STREAM_CODEC,
                (p, c) -> markerResultHandler.handle(p, c));
        registrar.playToClient(EditorExportPayload.TYPE, EditorExportPayload.STREAM_CODEC,
                (p, c) -> exportHandler.handle(p, c));
        registrar.playToClient(EditorMapDetailPayload.TYPE, EditorMapDetailPayload.STREAM_CODEC,
                (p, c) -> mapDetailHandler.handle(p, c));
        registrar.playToClient(EditorValidationPayload.TYPE, EditorValidationPayload.STREAM_CODEC,
                (p, c) -> validationHandler.handle(p, c));
        registrar.playToClient(EditorLayoutPayload.TYPE, EditorLayoutPayload.STREAM_CODEC,
                (p, c) -> layoutHandler.handle(p, c));
        registrar.playToClient(EditorPreviewStatusPayload.TYPE, EditorPreviewStatusPayload.STREAM_CODEC,
                (p, c) -> previewStatusHandler.handle(p, c));
        registrar.playToClient(EditorLocationDetailPayload.TYPE, EditorLocationDetailPayload.STREAM_CODEC,
                (p, c) -> locationDetailHandler.handle(p, c));
        registrar.playToClient(EditorStructureListPayload.TYPE, EditorStructureListPayload.STREAM_CODEC,
                (p, c) -> structureListHandler.handle(p, c));
        registrar.playToClient(EditorPoolDetailPayload.TYPE, EditorPoolDetailPayload.STREAM_CODEC,
                (p, c) -> poolDetailHandler.handle(p, c));
        registrar.playToClient(EditorRegionPayload.TYPE, EditorRegionPayload.STREAM_CODEC,
                (p, c) -> regionHandler.handle(p, c));
        // Status payloads follow the same pattern; with no handler assigned they are decoded and
        // then dropped.
        registrar.playToClient(EditorStatusPayload.TYPE, EditorStatusPayload.STREAM_CODEC,
                (p, c) -> statusHandler.handle(p, c));
    }
}
