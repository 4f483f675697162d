/*
 * Wires the editor's server-to-client payloads to client behaviour by putting one handler into
 * each static slot on EditorNetworking. Most payloads are stored as-is in ClientEditorState, which
 * is the state the editor screens read. Marker results, regions, preview status and status notes
 * need extra steps, so they go through the private methods below. Those methods look at the
 * current Minecraft screen: an open editor screen gets the result, and otherwise a short message
 * goes to the action bar.
 */
package net.dorrarex.soulleveling.client.editor;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.dorrarex.soulleveling.client.editor.screen.EditorScreenBase;
import net.dorrarex.soulleveling.client.editor.screen.MarkerEditorScreen;
import net.dorrarex.soulleveling.client.editor.screen.WorkshopScreen;
import net.dorrarex.soulleveling.client.editor.world.MarkerScanCache;
import net.dorrarex.soulleveling.network.EditorNetworking;
import net.dorrarex.soulleveling.network.s2c.EditorMarkerResultPayload;
import net.dorrarex.soulleveling.network.s2c.EditorPreviewStatusPayload;
import net.dorrarex.soulleveling.network.s2c.EditorRegionPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

/**
 * Registers the client-side handlers for every editor payload; each lambda takes the payload
 * type its slot receives and ignores the context argument.
 */
final class EditorPayloadHandler {
    private EditorPayloadHandler() {}

    /**
     * Each call assigns all thirteen slots, so a later call replaces any handler set earlier.
     * Payloads that arrive before this runs find whatever the slots held before.
     */
    static void install() {
        // The workshop opens on the tab chosen by the sender, not on the tab the client last used.
        EditorNetworking.openHandler = (p, c) -> WorkshopScreen.open(p.tab());
        EditorNetworking.catalogHandler = (p, c) -> ClientEditorState.applyCatalog(p);
        EditorNetworking.markerResultHandler = (p, c) -> onMarkerResult(p);
        EditorNetworking.exportHandler = (p, c) -> ClientEditorState.putExport(p);
        EditorNetworking.mapDetailHandler = (p, c) -> ClientEditorState.putDetail(p);
        EditorNetworking.validationHandler = (p, c) -> ClientEditorState.putValidation(p);
        EditorNetworking.layoutHandler = (p, c) -> ClientEditorState.putLayout(p);
        EditorNetworking.previewStatusHandler = (p, c) -> onPreviewStatus(p);
        EditorNetworking.locationDetailHandler = (p, c) ->
                ClientEditorState.putLocation(p);
        EditorNetworking.structureListHandler = (p, c) ->
                ClientEditorState.putStructures(p);
        EditorNetworking.poolDetailHandler = (p, c) -> ClientEditorState.putPool(p);
        EditorNetworking.regionHandler = (p, c) -> onRegion(p);
        EditorNetworking.statusHandler = (p, c) -> onStatus(p);
    }

    /**
     * Fills the scan cache on success and hands the result to the marker editor when it is open;
     * otherwise the result key is shown on the action bar.
     */
    private static void onMarkerResult(EditorMarkerResultPayload payload) {
        // A failed scan leaves the cache untouched, so an earlier successful scan of the same
        // position stays cached.
        if (payload.success()) {
            MarkerScanCache.put(payload.pos(), payload.metadata());
        }
        if (Minecraft.getInstance().screen instanceof MarkerEditorScreen editor) {
            editor.onResult(payload);
        } else if (Minecraft.getInstance().player != null) {
            // The second argument true puts the message on the action bar rather than in chat.
            Minecraft.getInstance().player.displayClientMessage(
                    Component.translatable(payload.key()), true);
        }
    }

    /** Applies both region corners and remembers the export id when one is sent. */
    private static void onRegion(EditorRegionPayload payload) {
        // A malformed dimension string yields null, and the whole payload is then dropped: neither
        // corner is set and the export id is not stored.
        ResourceLocation id = ResourceLocation.tryParse(payload.dimension());
        if (id == null) {
            return;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, id);
        // false selects corner A and true selects corner B, the same flag the staff's attack
        // passes (shift held means the second corner).
        ClientEditorState.setCorner(false, payload.a(), dimension);
        ClientEditorState.setCorner(true, payload.b(), dimension);
        // An empty export id means none was sent, so the previously stored id is kept.
        if (!payload.exportId().isEmpty()) {
            ClientEditorState.setLastExportId(payload.exportId());
        }
    }

    /** Stores the preview state and closes the workshop once the preview is ready. */
    private static void onPreviewStatus(EditorPreviewStatusPayload payload) {
        ClientEditorState.putPreview(payload);
        // Only the READY stage closes anything, and only a WorkshopScreen; any other open screen
        // stays up.
        if (payload.stage() == EditorPreviewStatusPayload.READY
                && Minecraft.getInstance().screen instanceof WorkshopScreen) {
            Minecraft.getInstance().screen.onClose();
        }
    }

    /**
     * Content notes clear cached data and refresh the catalog before the note is shown. An open
     * editor screen gets the note in order: a toast with its severity, a STATUS data notice, then
     * the raw payload. With no editor screen open, content notes produce no message at all.
     */
    private static void onStatus(EditorStatusPayload payload) {
        if (payload.topic() == EditorStatusPayload.CONTENT) {
            // The content changed, so cached editor data is dropped and the catalog refreshed.
            ClientEditorState.invalidateContent();
            ClientEditorState.notifyScreen(ClientEditorState.Topic.CATALOG);
        }
        // The argument list is spread into the translation's format arguments in its stored order.
        Component note = Component.translatable(payload.key(), payload.args().toArray());
        if (Minecraft.getInstance().screen instanceof EditorScreenBase screen) {
            screen.toast(note, payload.severity());
            screen.onEditorData(ClientEditorState.Topic.STATUS);
            screen.onStatus(payload);
        } else if (Minecraft.getInstance().player != null
                && payload.topic() != EditorStatusPayload.CONTENT) {
            Minecraft.getInstance().player.displayClientMessage(note, true);
        }
    }
}
