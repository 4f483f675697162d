/*
 * Lets the editor user pick two region corners, from the player's own block or an aimed block, and
 * shows the derived bounds, a marker checklist and any warnings. Also sends a server request to
 * export the region as a map. build creates the widgets and wires their callbacks to the tab's
 * fields. tick rescans markers every REFRESH_TICKS ticks and re-evaluates buttons every tick,
 * while onData and onStatus react to state pushed into ClientEditorState and to server status.
 * Export progress is read from the latest EditorExportPayload held by ClientEditorState and drawn
 * by render.
 */
package net.dorrarex.soulleveling.client.editor.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.network.PacketDistributor;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.editor.ClientEditorState;
import net.dorrarex.soulleveling.client.editor.MarkerStyle;
import net.dorrarex.soulleveling.client.editor.StaffTargeting;
import net.dorrarex.soulleveling.client.editor.world.MarkerScanCache;
import net.dorrarex.soulleveling.client.util.AnimationUtil;
import net.dorrarex.soulleveling.client.widget.SoulButton;
import net.dorrarex.soulleveling.client.widget.SoulDraw;
import net.dorrarex.soulleveling.client.widget.SoulScrollList;
import net.dorrarex.soulleveling.client.widget.SoulTextField;
import net.dorrarex.soulleveling.client.widget.SoulToggle;
import net.dorrarex.soulleveling.editor.spec.IdRules;
import net.dorrarex.soulleveling.editor.spec.MarkerGroup;
import net.dorrarex.soulleveling.editor.spec.RegionMath;
import net.dorrarex.soulleveling.instance.Limveld;
import net.dorrarex.soulleveling.network.c2s.EditorExportRequestPayload;
import net.dorrarex.soulleveling.network.s2c.EditorExportPayload;
import net.dorrarex.soulleveling.network.s2c.EditorStatusPayload;

/**
 * Region tab — corner capture plus a request to export the region as a map.
 *
 * <p>The region carries its own dimension and map id, and an existing map is
 * only overwritten after the overwrite toggle is ticked.
 */
final class RegionTab implements WorkshopTab {

	// Export stages as reported by EditorExportPayload.
	static final int STAGE_STARTED = 0;
	static final int STAGE_CELLS = 1;
	static final int STAGE_MINIMAP = 2;
	static final int STAGE_WRITING = 3;
	static final int STAGE_RELOADING = 4;
	/**
	 * Stage order matters: a stage below STAGE_DONE counts as running, and STAGE_FAILED sits above
	 * DONE, so a failed export is neither running nor shown with the Open button.
	 */
	static final int STAGE_DONE = 5;
	static final int STAGE_FAILED = 6;

	/**
	 * The summary list starts at LEFT_WIDTH + 8, and the three 18px corner buttons at offsets 0,
	 * 20 and 40 from LEFT_WIDTH - 60 end 2px inside this column.
	 */
	private static final int LEFT_WIDTH = 220;
	/**
	 * The top card is this tall; the summary list gets CARD_HEIGHT - 16 = 118 px, and the export
	 * block is laid out from y + CARD_HEIGHT downward.
	 */
	private static final int CARD_HEIGHT = 134;
	private static final int REFRESH_TICKS = 20;

	/**
	 * A null highlight marks an informational row; a non-null highlight makes the row red, gives
	 * it a hover fill and lets select or activate light up that position in the world.
	 */
	private record SummaryRow(SoulGlyphs.Glyph glyph, int color, Component text, String count,
			List<Component> tooltip, BlockPos highlight) {
	}

	private WorkshopScreen screen;
	private int x;
	private int y;
	private int width;

	private SoulScrollList<SummaryRow> summary;
	private SoulTextField idField;
	private SoulToggle overwrite;
	private SoulButton exportButton;
	private SoulButton openButton;

	/**
	 * Kept across rebuilds of the same tab instance; build copies it back into the text field, so
	 * a typed id survives relayout.
	 */
	private String mapId = ClientEditorState.lastExportId().isEmpty()
			? "mypack:limveld" : ClientEditorState.lastExportId();
	/**
	 * Set when the id names a non-demo catalog map or the server reports export_exists; the
	 * overwrite flag is only sent while this is true.
	 */
	private boolean showOverwrite;
	private boolean overwriteValue;
	/**
	 * True from sending the request until an export payload or an export status arrives;
	 * exporting() uses it to block a second click in that gap.
	 */
	private boolean requested;
	private int ticks;
	/**
	 * The last marker scan, or null when there is no region or its corners are in another
	 * dimension; warnings reads missingColumns from it.
	 */
	private MarkerScanCache.RegionSummary scan;

	@Override
	public Component title() {
		return Component.translatable("gui.soulleveling.editor.workshop.tab.region");
	}

	@Override
	public SoulGlyphs.Glyph glyph() {
		return SoulGlyphs.Glyph.REGION;
	}

	@Override
	public Component hint() {
		return Component.translatable("gui.soulleveling.editor.hint.region");
	}

	/**
	 * Widgets are recreated on each call, so every persistent value lives in this tab's fields and
	 * is pushed back into the new widgets here.
	 */
	@Override
	public void build(WorkshopScreen screen, int x, int y, int width, int height) {
		this.screen = screen;
		this.x = x;
		this.y = y;
		this.width = width;
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;

		// Corner buttons: here / aim / clear, per corner.
		cornerButtons(false, y + 16);
		cornerButtons(true, y + 34);

		// Marker summary (right column).
		int sx = x + LEFT_WIDTH + 8;
		// Rows are 14 px high; the renderer only paints the hover fill for rows with a highlight
		// position, and colours their text red to match.
		summary = screen.add(new SoulScrollList<SummaryRow>(sx, y + 16, width - LEFT_WIDTH - 8,
				CARD_HEIGHT - 16, 14, (gfx, row, rx, ry, rw, rh, sel, hov, mouseX, mouseY) -> {
					if (hov && row.highlight() != null) {
						gfx.fill(rx, ry, rx + rw, ry + rh, AnimationUtil.withAlpha(0x2A261D, 0.8F));
					}
					SoulGlyphs.draw(gfx, row.glyph(), rx + 3, ry + 1, 12, row.color(), 1.0F);
					String count = row.count();
					int countWidth = font.width(count);
					// Text width leaves room for the glyph, padding and the right-aligned count: a
					// 200 px row with a 12 px count gets 200 - 10 - 16 - 12 = 162 px before
					// ellipsizing.
					gfx.drawString(font, SoulDraw.ellipsize(font, row.text().getString(),
							rw - 10 - 16 - countWidth), rx + 18, ry + 3,
							0xFF000000 | (row.highlight() != null ? 0xD56759 : 0xE7DFD0), false);
					gfx.drawString(font, count, rx + rw - countWidth - 4, ry + 3, 0xFFFFE09A, false);
				}))
				.tooltips(SummaryRow::tooltip)
				.onActivate(this::showInWorld)
				.onSelect(this::showInWorld)
				.emptyText(Component.translatable("gui.soulleveling.editor.region.no_region"));

		// Export block (lower area).
		int ey = y + CARD_HEIGHT + 22;
		idField = screen.add(new SoulTextField(font, x, ey, 200, 16,
				Component.translatable("gui.soulleveling.editor.region.map_id")));
		idField.setValue(mapId);
		idField.placeholder(Component.literal("namespace:path"));
		idField.validator(RegionTab::idError);
		idField.withTooltip(List.of(
				Component.translatable("gui.soulleveling.editor.region.map_id"),
				Component.translatable("gui.soulleveling.editor.region.map_id.hint")));
		// Recomputes visibility from the catalog on each edit, so changing the id away from an
		// existing map hides the toggle again.
		idField.setResponder(text -> {
			mapId = text;
			showOverwrite = existsInCatalog(text);
		});
		// Keeps a true value set earlier by a status message; otherwise checks the catalog for the
		// restored id.
		showOverwrite = showOverwrite || existsInCatalog(mapId);

		overwrite = screen.add(new SoulToggle(x + 208, ey + 1, 118, 14,
				Component.translatable("gui.soulleveling.editor.region.overwrite"), overwriteValue));
		// The value is mirrored in overwriteValue so a rebuilt toggle starts in the same state.
		overwrite.onChange(value -> overwriteValue = value);
		overwrite.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.region.overwrite.hint")));

		exportButton = screen.add(new SoulButton(x + width - 120, ey - 1, 120, 18,
				Component.translatable("gui.soulleveling.editor.region.export"), b -> export()))
				.variant(SoulButton.Variant.PRIMARY).glyph(SoulGlyphs.Glyph.ARROW)
				.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.region.export.hint")));
		openButton = screen.add(new SoulButton(x + width - 120, y + height - 20, 120, 16,
				Component.translatable("gui.soulleveling.editor.region.open_maps"), b -> openInMaps()))
				.glyph(SoulGlyphs.Glyph.MAPS);

		// Runs once immediately so the list and button states are correct before the first tick.
		refresh();
		updateButtons();
	}

	/**
	 * Adds here, aim and clear buttons for one corner; second is false for the A row and true for
	 * the B row.
	 */
	private void cornerButtons(boolean second, int rowY) {
		int bx = x + LEFT_WIDTH - 60;
		screen.add(new SoulButton(bx, rowY, 18, 14, Component.empty(), b -> setHere(second)))
				.glyph(SoulGlyphs.Glyph.PIN)
				.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.region.here")));
		screen.add(new SoulButton(bx + 20, rowY, 18, 14, Component.empty(), b -> setAimed(second)))
				.glyph(SoulGlyphs.Glyph.EYE)
				.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.region.aim")));
		screen.add(new SoulButton(bx + 40, rowY, 18, 14, Component.empty(),
				b -> ClientEditorState.clearCorner(second))).glyph(SoulGlyphs.Glyph.CROSS)
				.withTooltip(List.of(Component.translatable("gui.soulleveling.editor.region.clear")));
	}

	/**
	 * Stores the player's block position with the current dimension; without a player or level it
	 * does nothing and shows no message.
	 */
	private static void setHere(boolean second) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player != null && mc.level != null) {
			ClientEditorState.setCorner(second, mc.player.blockPosition(), mc.level.dimension());
		}
	}

	/**
	 * Prefers the staff's target and falls back to the vanilla crosshair only when it is an actual
	 * block hit; with neither, a warning toast is shown instead.
	 */
	private void setAimed(boolean second) {
		Minecraft mc = Minecraft.getInstance();
		BlockHitResult hit = StaffTargeting.hit();
		if (hit == null && mc.hitResult instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
			hit = block;
		}
		if (hit == null || mc.level == null) {
			screen.toast(Component.translatable("gui.soulleveling.editor.region.no_aim"), EditorStatusPayload.WARNING);
			return;
		}
		ClientEditorState.setCorner(second, hit.getBlockPos(), mc.level.dimension());
	}

	/**
	 * Rows without a position, such as checklist and count rows, ignore selection.
	 */
	private void showInWorld(SummaryRow row) {
		if (row.highlight() != null) {
			ClientEditorState.highlight(row.highlight(), 10_000L);
			screen.toast(Component.translatable("gui.soulleveling.editor.region.highlighted"), EditorStatusPayload.INFO);
		}
	}

	/**
	 * Repeats the region, level and id checks before sending. The dimension sent is the player's
	 * current one, which updateButtons requires to match the corners. A ticked but hidden toggle
	 * sends false because of the showOverwrite term.
	 */
	private void export() {
		Minecraft mc = Minecraft.getInstance();
		Optional<RegionMath> region = ClientEditorState.region();
		if (region.isEmpty() || mc.level == null || idError(mapId).isPresent()) {
			return;
		}
		requested = true;
		ClientEditorState.setLastExportId(mapId.trim());
		PacketDistributor.sendToServer(new EditorExportRequestPayload(mapId.trim(),
				ClientEditorState.cornerA(), ClientEditorState.cornerB(),
				mc.level.dimension().location().toString(), overwriteValue && showOverwrite));
	}

	/**
	 * Records the finished export's map id with setLastMapId before switching to the maps tab.
	 */
	private void openInMaps() {
		ClientEditorState.export().ifPresent(export -> ClientEditorState.setLastMapId(export.mapId()));
		screen.switchTab(WorkshopScreen.TAB_MAPS);
	}

	/** Inline map-id check against IdRules; empty means valid. */
	private static Optional<Component> idError(String id) {
		String trimmed = id.trim();
		if (trimmed.indexOf(':') <= 0) {
			return Optional.of(Component.translatable("gui.soulleveling.editor.region.id_namespace"));
		}
		return IdRules.isWritableId(trimmed) ? Optional.empty()
				: Optional.of(Component.translatable("gui.soulleveling.editor.status.bad_id", trimmed));
	}

	/** True for a real (non-demo) map with this id — drives the overwrite opt-in. */
	private static boolean existsInCatalog(String id) {
		return ClientEditorState.catalog().maps().stream()
				.anyMatch(map -> map.id().equals(id.trim()) && !map.demo());
	}

	@Override
	public void tick() {
		// With REFRESH_TICKS at 20, the region is rescanned on ticks 20, 40, 60 and so on, but
		// buttons update every tick.
		if (++ticks % REFRESH_TICKS == 0) {
			refresh();
		}
		updateButtons();
	}

	@Override
	public void onData(ClientEditorState.Topic topic) {
		// The summary null check skips refreshes that arrive before build has created the list.
		if (topic == ClientEditorState.Topic.EXPORT && summary != null) {
			refresh();
			updateButtons();
		}
		// Only ever turns the toggle on; it is hidden again only by editing the id.
		if (topic == ClientEditorState.Topic.CATALOG) {
			showOverwrite = showOverwrite || existsInCatalog(mapId);
		}
	}

	@Override
	public void onStatus(EditorStatusPayload payload) {
		// Any export status ends the pending request; an "already exists" refusal reveals the
		// toggle so the user can opt in and retry.
		if (payload.topic() == EditorStatusPayload.EXPORT) {
			requested = false;
			if (payload.key().endsWith("export_exists")) {
				showOverwrite = true;
			}
		}
	}

	/**
	 * Stages 0 to 4 count as running; DONE and FAILED do not.
	 */
	private boolean exporting() {
		Optional<EditorExportPayload> export = ClientEditorState.export();
		return requested || (export.isPresent() && export.get().stage() < STAGE_DONE);
	}

	/**
	 * Does nothing before build has created the buttons. Export needs a region within size limits,
	 * corners in this dimension, a level other than Limveld, a valid id and no export in progress.
	 */
	private void updateButtons() {
		if (exportButton == null) {
			return;
		}
		Minecraft mc = Minecraft.getInstance();
		boolean inLimveld = mc.level != null && mc.level.dimension().equals(Limveld.DIMENSION);
		Optional<RegionMath> region = ClientEditorState.region();
		exportButton.active = region.isPresent() && !region.get().exceeds()
				&& ClientEditorState.cornersHere() && !inLimveld
				&& idError(mapId).isEmpty() && !exporting();
		overwrite.visible = showOverwrite;

		Optional<EditorExportPayload> export = ClientEditorState.export();
		openButton.visible = export.isPresent() && export.get().stage() == STAGE_DONE;
		// Once any payload with a stage of 0 or more is present, the pending flag is dropped and
		// exporting() relies on the payload's stage alone.
		if (export.isPresent() && export.get().stage() >= STAGE_STARTED) {
			requested = false;
		}
	}

	/**
	 * Scans only when a region exists and its corners are in the current dimension; otherwise the
	 * list is emptied and shows its empty text.
	 */
	private void refresh() {
		Optional<RegionMath> region = ClientEditorState.region();
		List<SummaryRow> rows = new ArrayList<>();
		if (region.isPresent() && ClientEditorState.cornersHere()) {
			scan = MarkerScanCache.scanRegion(region.get());
			// Checklist of the required marker types.
			for (String type : List.of("spawn", "arena", "grace")) {
				boolean present = scan.counts().getOrDefault(type, 0) > 0;
				rows.add(new SummaryRow(present ? SoulGlyphs.Glyph.CHECK : SoulGlyphs.Glyph.WARNING,
						present ? 0x8FBF6A : 0xE2BC70,
						Component.translatable("gui.soulleveling.editor.region.check." + type), "",
						List.of(Component.translatable("gui.soulleveling.editor.region.check." + type + ".hint")), null));
			}
			// One row per marker type found, with its count; the order follows the iteration order
			// of the scan's counts map.
			for (Map.Entry<String, Integer> entry : scan.counts().entrySet()) {
				rows.add(new SummaryRow(MarkerStyle.glyph(entry.getKey()), MarkerStyle.color(entry.getKey()),
						MarkerStyle.name(entry.getKey()), Integer.toString(entry.getValue()),
						List.of(MarkerStyle.name(entry.getKey()),
								MarkerStyle.description(entry.getKey(), MarkerGroup.MAP)), null));
			}
			// Unreadable markers get red rows carrying their position, so they can be shown in the
			// world; the tooltip quotes the raw text.
			for (MarkerScanCache.MarkerView bad : scan.unreadable()) {
				BlockPos p = bad.pos();
				rows.add(new SummaryRow(SoulGlyphs.Glyph.UNKNOWN, 0xD56759,
						Component.translatable("gui.soulleveling.editor.region.unreadable",
								p.getX() + " " + p.getY() + " " + p.getZ()), "",
						List.of(Component.literal("'" + bad.raw() + "'"),
								Component.translatable("gui.soulleveling.editor.region.show_in_world")),
						p));
			}
		} else {
			scan = null;
		}
		if (summary != null) {
			summary.setItems(rows);
		}
	}

	@Override
	public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick, float alpha) {
		Minecraft mc = Minecraft.getInstance();
		Font font = mc.font;

		// --- Left: corners and derived values ---
		SoulDraw.inset(g, x, y, LEFT_WIDTH, CARD_HEIGHT, alpha * 0.6F);
		heading(g, font, SoulGlyphs.Glyph.REGION, Component.translatable("gui.soulleveling.editor.region.corners"), x + 4, y + 3, alpha);
		heading(g, font, SoulGlyphs.Glyph.MAPS, Component.translatable("gui.soulleveling.editor.region.markers"), x + LEFT_WIDTH + 8, y + 3, alpha);

		corner(g, font, SoulGlyphs.Glyph.CORNER_A, 0x6FA8DC, ClientEditorState.cornerA(), y + 18, alpha);
		corner(g, font, SoulGlyphs.Glyph.CORNER_B, 0xB69CF0, ClientEditorState.cornerB(), y + 36, alpha);

		// Values start below the two corner rows; info returns each next y at 11 px steps, so five
		// rows put the warning at y + 58 + 55 + 2.
		int ly = y + 58;
		Optional<RegionMath> region = ClientEditorState.region();
		if (region.isPresent()) {
			RegionMath r = region.get();
			ly = info(g, font, "gui.soulleveling.editor.region.from",
					r.minX() + " " + r.minY() + " " + r.minZ(), ly, alpha);
			ly = info(g, font, "gui.soulleveling.editor.region.to",
					r.maxX() + " " + r.maxY() + " " + r.maxZ(), ly, alpha);
			ly = info(g, font, "gui.soulleveling.editor.region.size",
					r.sizeX() + " × " + r.sizeY() + " × " + r.sizeZ(), ly, alpha);
			ly = info(g, font, "gui.soulleveling.editor.region.cells",
					r.cellsX() + "×" + r.cellsY() + "×" + r.cellsZ() + " = " + r.cellCount(), ly, alpha);
			// Shows "?" when no corner dimension is stored.
			String dimension = ClientEditorState.cornerDimension() == null
					? "?" : ClientEditorState.cornerDimension().location().toString();
			ly = info(g, font, "gui.soulleveling.editor.region.dimension", dimension, ly, alpha);

			// Warnings about the selected region.
			warnings(g, font, r, ly + 2, alpha);
		} else {
			SoulDraw.wrapped(g, font, Component.translatable("gui.soulleveling.editor.region.how"),
					x + 6, ly, LEFT_WIDTH - 12, 0x706B62, alpha, 6);
		}

		// --- Bottom: export ---
		int ey = y + CARD_HEIGHT + 8;
		heading(g, font, SoulGlyphs.Glyph.ARROW, Component.translatable("gui.soulleveling.editor.region.export_title"), x, ey, alpha);
		renderExport(g, font, ey + 34, alpha);
	}

	private void heading(GuiGraphics g, Font font, SoulGlyphs.Glyph glyph, Component text, int hx, int hy, float alpha) {
		SoulGlyphs.draw(g, glyph, hx, hy - 1, 12, 0xE2BC70, alpha);
		g.drawString(font, text, hx + 15, hy + 1, AnimationUtil.withTextAlpha(0xFFE09A, alpha), false);
	}

	private void corner(GuiGraphics g, Font font, SoulGlyphs.Glyph glyph, int color, BlockPos pos, int rowY, float alpha) {
		SoulGlyphs.draw(g, glyph, x + 6, rowY, 12, color, alpha);
		String text = pos == null
				? Component.translatable("gui.soulleveling.editor.region.unset").getString()
				: pos.getX() + "  " + pos.getY() + "  " + pos.getZ();
		g.drawString(font, text, x + 22, rowY + 2,
				AnimationUtil.withTextAlpha(pos == null ? 0x706B62 : 0xE7DFD0, alpha), false);
	}

	/**
	 * Draws the label on the left and the value right-aligned to LEFT_WIDTH - 8, then returns the
	 * y for the next row.
	 */
	private int info(GuiGraphics g, Font font, String key, String value, int rowY, float alpha) {
		g.drawString(font, Component.translatable(key), x + 8, rowY, AnimationUtil.withTextAlpha(0xAAA394, alpha), false);
		g.drawString(font, value, x + LEFT_WIDTH - 8 - font.width(value), rowY, AnimationUtil.withTextAlpha(0xE7DFD0, alpha), false);
		return rowY + 11;
	}

	/**
	 * Shows at most one warning, in priority order: too big, other dimension, inside Limveld, then
	 * unloaded columns. Only the last of these is amber rather than red.
	 */
	private void warnings(GuiGraphics g, Font font, RegionMath region, int rowY, float alpha) {
		Minecraft mc = Minecraft.getInstance();
		Component warning = null;
		int color = 0xE2BC70;
		if (region.exceeds()) {
			// The limit is for display only; the size check itself is region.exceeds().
			warning = Component.translatable("gui.soulleveling.editor.status.region_too_big", RegionMath.MAX_HORIZONTAL);
			color = 0xD56759;
		} else if (!ClientEditorState.cornersHere()) {
			warning = Component.translatable("gui.soulleveling.editor.status.other_dimension");
			color = 0xD56759;
		} else if (mc.level != null && mc.level.dimension().equals(Limveld.DIMENSION)) {
			warning = Component.translatable("gui.soulleveling.editor.status.in_limveld");
			color = 0xD56759;
		} else if (scan != null && scan.missingColumns() > 0) {
			warning = Component.translatable("gui.soulleveling.editor.region.unloaded", scan.missingColumns());
		}
		if (warning != null) {
			SoulGlyphs.draw(g, SoulGlyphs.Glyph.WARNING, x + 6, rowY - 1, 12, color, alpha);
			SoulDraw.wrapped(g, font, warning, x + 21, rowY + 1, LEFT_WIDTH - 27, color, alpha, 2);
		}
	}

	/**
	 * Without any export payload, only the help text is drawn.
	 */
	private void renderExport(GuiGraphics g, Font font, int top, float alpha) {
		Optional<EditorExportPayload> state = ClientEditorState.export();
		if (state.isEmpty()) {
			SoulDraw.wrapped(g, font, Component.translatable("gui.soulleveling.editor.region.export_how"),
					x, top + 2, width, 0x706B62, alpha, 3);
			return;
		}
		EditorExportPayload export = state.get();
		boolean running = export.stage() < STAGE_DONE;
		// Red for failed, green for done, amber while running.
		int color = export.stage() == STAGE_FAILED ? 0xD56759 : export.stage() == STAGE_DONE ? 0x8FBF6A : 0xE2BC70;

		// All stages share one labelled progress bar.
		SoulDraw.progressBar(g, x, top, width, 6, running ? stageProgress(export) : 1.0F, color, running, alpha);
		// The stage name picks the translation key, and the percent is rounded from progress:
		// 0.437 gives 44.
		Component stage = Component.translatable("gui.soulleveling.editor.export.stage." + stageName(export.stage()),
				export.mapId(), Math.round(export.progress() * 100.0F));
		g.drawString(font, stage, x, top + 10, AnimationUtil.withTextAlpha(color, alpha), false);

		if (export.stage() == STAGE_DONE) {
			Component done = Component.translatable("gui.soulleveling.editor.export.summary",
					export.sizeX() + "×" + export.sizeY() + "×" + export.sizeZ(), export.cells(), export.markers());
			g.drawString(font, done, x, top + 22, AnimationUtil.withTextAlpha(0xE7DFD0, alpha), false);
			if (!export.problems().isEmpty()) {
				Component problems = Component.translatable("gui.soulleveling.editor.export.problems",
						export.problems().size());
				g.drawString(font, problems, x, top + 33, AnimationUtil.withTextAlpha(0xD56759, alpha), false);
				List<Component> lines = new ArrayList<>();
				lines.add(problems);
				// The tooltip shows the count line followed by at most 12 problem lines.
				export.problems().stream().limit(12)
						.map(Component::literal).forEach(lines::add);
				screen.tooltip(x, top + 31, font.width(problems), 11, lines);
			}
		}
	}

	/**
	 * Cells and minimap both map their 0 to 1 progress onto 0 to 0.9 of the bar, so 0.5 gives
	 * 0.45; writing and reloading use fixed steps after that.
	 */
	private static float stageProgress(EditorExportPayload export) {
		return switch (export.stage()) {
			case STAGE_STARTED -> 0.0F;
			case STAGE_CELLS, STAGE_MINIMAP -> export.progress() * 0.9F;
			case STAGE_WRITING -> 0.92F;
			case STAGE_RELOADING -> 0.96F;
			default -> 1.0F;
		};
	}

	/**
	 * Any stage outside 0 to 5 falls through to "failed".
	 */
	private static String stageName(int stage) {
		return switch (stage) {
			case STAGE_STARTED -> "started";
			case STAGE_CELLS -> "cells";
			case STAGE_MINIMAP -> "minimap";
			case STAGE_WRITING -> "writing";
			case STAGE_RELOADING -> "reloading";
			case STAGE_DONE -> "done";
			default -> "failed";
		};
	}
}
