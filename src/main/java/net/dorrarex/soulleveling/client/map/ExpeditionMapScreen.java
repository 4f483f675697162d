/*
 * Draws a fullscreen expedition map from the layout and state held in ClientMapData, with a fixed
 * order of layers: the map frame, the texture, the rain circles, the points, then the party, the
 * header and a tooltip. The map rectangle is worked out once in init, and screenX and screenY use
 * it to turn world X and Z into screen pixels for every marker. While drawPoints and drawParty
 * draw their markers, they also fill one shared Hover list, and drawTooltip then uses that list to
 * pick the marker under the mouse. If the layout is missing at render time, the screen closes
 * itself.
 */
package net.dorrarex.soulleveling.client.map;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.dorrarex.soulleveling.client.ClientExpeditionData;
import net.dorrarex.soulleveling.client.SoulGlyphs;
import net.dorrarex.soulleveling.client.SoulGuiTextures;
import net.dorrarex.soulleveling.client.SoulKeys;
import net.dorrarex.soulleveling.client.screen.SoulPanelPainter;
import net.dorrarex.soulleveling.expedition.ExpeditionPhase;
import net.dorrarex.soulleveling.expedition.RainCircle;
import net.dorrarex.soulleveling.network.s2c.MapLayoutPayload;
import net.dorrarex.soulleveling.network.s2c.MapStatePayload;

/**
 * The fullscreen expedition map: the layout texture with the rain circle
 * drawn over it, the map's points and the party. The map key closes it.
 */
public final class ExpeditionMapScreen extends Screen {
	private static final int BACKDROP = 0xC00E0C0A;
	private static final int SEA = 0xFF1B2A38;
	private static final int GOLD = 0xFFE2BC70;
	private static final int GOLD_BRIGHT = 0xFFFFE09A;
	private static final int RAIN = 0xFFC9A6FF;
	private static final int OUTSIDE = 0x803A1E6E;
	private static final int DANGER = 0xFFD56759;
	private static final int CLEARED = 0xFF6E6A62;
	private static final int ALLY = 0xFF6FA8DC;
	private static final int MUTED = 0xFFAAA394;
	/**
	 * Distance in screen pixels within which a marker shows its tooltip.
	 */
	private static final int HOVER_RADIUS = 7;
	/**
	 * Side length in pixels of a drawn player face.
	 */
	private static final int HEAD = 12;

	/**
	 * Screen rectangle of the map, set by init; every world-to-screen conversion depends on it.
	 */
	private int mapLeft;
	private int mapTop;
	private int mapWidth;
	private int mapHeight;

	public ExpeditionMapScreen() {
		super(Component.translatable("gui.soulleveling.map.title"));
	}

	@Override
	protected void init() {
		MapLayoutPayload layout = ClientMapData.layout();
		if (layout == null) {
			return;
		}
		// Side of a square that fits inside the screen minus the header and footer margins, never
		// below 64; for a 427x240 screen it is min(387, 184) = 184.
		int available = Math.max(64, Math.min(this.width - 40, this.height - 56));
		// The longer world axis is scaled to fill that square, and the max with 1 guards against a
		// zero size; a 512x256 layout gives scale 184/512, so the map is 184 by 92 pixels.
		double scale = (double) available / Math.max(1, Math.max(layout.sizeX(), layout.sizeZ()));
		this.mapWidth = (int) Math.round(layout.sizeX() * scale);
		this.mapHeight = (int) Math.round(layout.sizeZ() * scale);
		// Centres the map horizontally, and vertically inside the band that starts 30 pixels down,
		// so the example gives left (427-184)/2 = 121 and top 30+46 = 76.
		this.mapLeft = (this.width - this.mapWidth) / 2;
		this.mapTop = 30 + (available - this.mapHeight) / 2;
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(0, 0, this.width, this.height, BACKDROP);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Draws the backdrop through renderBackground before any map layer.
		super.render(graphics, mouseX, mouseY, partialTick);
		MapLayoutPayload layout = ClientMapData.layout();
		// The layout can be cleared while the screen is open, and the rectangle would be stale or
		// zero, so the screen closes instead of drawing.
		if (layout == null) {
			this.onClose();
			return;
		}
		SoulPanelPainter.drawPanel(graphics, this.mapLeft - 6, this.mapTop - 6,
				this.mapWidth + 12, this.mapHeight + 12, 1.0F);
		// The sea colour sits under the texture, so the area still shows when no texture has been
		// uploaded.
		graphics.fill(this.mapLeft, this.mapTop, this.mapLeft + this.mapWidth,
				this.mapTop + this.mapHeight, SEA);
		if (ClientMapData.hasTexture()) {
			// Stretches the whole layout texture over the map rectangle, whatever its pixel size.
			graphics.blit(ClientMapData.TEXTURE, this.mapLeft, this.mapTop, this.mapWidth, this.mapHeight,
					0.0F, 0.0F, layout.width(), layout.height(), layout.width(), layout.height());
		}
		// Clips the rings, markers and heads to the map edge; the header and tooltip come after
		// disableScissor so they are not cut off.
		graphics.enableScissor(this.mapLeft, this.mapTop,
				this.mapLeft + this.mapWidth, this.mapTop + this.mapHeight);
		drawCircles(graphics, layout);
		// Filled in drawing order, points first and party after, which decides ties in
		// drawTooltip.
		List<Hover> hovers = new ArrayList<>();
		drawPoints(graphics, layout, hovers);
		drawParty(graphics, layout, hovers, partialTick);
		graphics.disableScissor();
		drawHeader(graphics);
		drawTooltip(graphics, hovers, mouseX, mouseY);
	}

	/** Everything outside the current circle is shaded; the target is a dashed gold ring. */
	private void drawCircles(GuiGraphics graphics, MapLayoutPayload layout) {
		// No circles are drawn before the expedition is active or while it is preparing.
		if (!ClientExpeditionData.isActive() || ClientExpeditionData.isPreparing()) {
			return;
		}
		RainCircle current = ClientExpeditionData.circle();
		RainCircle target = ClientExpeditionData.targetCircle();
		shadeOutside(graphics, layout, current);
		// The target ring appears only when its radius or centre differs from the current circle
		// by more than half a block, since otherwise the two rings would overlap.
		if (Math.abs(target.radius() - current.radius()) > 0.5
				|| Math.hypot(target.x() - current.x(), target.z() - current.z()) > 0.5) {
			drawRing(graphics, layout, target, GOLD_BRIGHT, true);
		}
		// The current ring is drawn last so that it lies over the target ring.
		drawRing(graphics, layout, current, RAIN, false);
	}

	/** Shades everything outside the circle, row by row around its chords. */
	private void shadeOutside(GuiGraphics graphics, MapLayoutPayload layout, RainCircle circle) {
		int right = this.mapLeft + this.mapWidth;
		for (int row = this.mapTop; row < this.mapTop + this.mapHeight; row++) {
			// World Z at the centre of this pixel row, hence the + 0.5.
			double worldZ = layout.originZ() + (row + 0.5 - this.mapTop) * layout.sizeZ()
					/ this.mapHeight;
			double dz = worldZ - circle.z();
			// The row lies above or below the circle, so it is shaded across its full width.
			if (Math.abs(dz) >= circle.radius()) {
				graphics.fill(this.mapLeft, row, right, row + 1, OUTSIDE);
				continue;
			}
			// Half the chord width by Pythagoras; radius 100 with dz 60 gives 80 blocks on each
			// side of the centre.
			double half = Math.sqrt(circle.radius() * circle.radius() - dz * dz);
			// Clamping keeps both fills inside the map; a circle lying off the map to the right
			// gives inLeft = right, so the first fill shades the whole row and the second is
			// empty.
			int inLeft = Mth.clamp(screenX(layout, circle.x() - half), this.mapLeft, right);
			int inRight = Mth.clamp(screenX(layout, circle.x() + half), this.mapLeft, right);
			graphics.fill(this.mapLeft, row, inLeft, row + 1, OUTSIDE);
			graphics.fill(inRight, row, right, row + 1, OUTSIDE);
		}
	}

	private void drawRing(GuiGraphics graphics, MapLayoutPayload layout, RainCircle circle,
			int color, boolean dashed) {
		// Circumference in screen pixels, using the horizontal scale.
		double pixels = 2.0 * Math.PI * circle.radius() * this.mapWidth / layout.sizeX();
		// About 1.5 squares per pixel of circumference, kept between 90 and 4096; radius 100 at
		// scale 184/512 gives about 226 pixels and 339 segments.
		int segments = Mth.clamp(Mth.ceil(pixels * 1.5), 90, 4096);
		// In that example the dash is max(3, 339/72) = 4 segments, so groups of 4 are drawn and
		// skipped in turn.
		int dash = Math.max(3, segments / 72);
		// The first pass lays 5-pixel dark squares as an outline, and the second lays 3-pixel
		// coloured squares over them; reversing the passes would hide the colour.
		for (int pass = 0; pass < 2; pass++) {
			int size = pass == 0 ? 5 : 3;
			int fill = pass == 0 ? 0xE0000000 : color;
			for (int index = 0; index < segments; index++) {
				// In dashed mode, every odd group of dash segments is skipped.
				if (dashed && (index / dash) % 2 == 1) {
					continue;
				}
				double angle = index * 2.0 * Math.PI / segments;
				// Subtracting size / 2 centres each square on the circle point.
				int x = screenX(layout, circle.x() + Math.cos(angle) * circle.radius()) - size / 2;
				int y = screenY(layout, circle.z() + Math.sin(angle) * circle.radius()) - size / 2;
				graphics.fill(x, y, x + size, y + size, fill);
			}
		}
	}

	private void drawPoints(GuiGraphics graphics, MapLayoutPayload layout, List<Hover> hovers) {
		for (MapStatePayload.Point point : ClientMapData.state().points()) {
			// Block coordinates get + 0.5 so the marker sits at the block centre.
			int x = screenX(layout, point.x() + 0.5);
			int y = screenY(layout, point.z() + 0.5);
			// A point counts as cleared when its state is 2, and cleared points are drawn greyed
			// or faded below.
			boolean cleared = point.state() == 2;
			Component label;
			switch (point.kind()) {
				case 0 -> {
					SoulGuiTextures.REST.drawIcon(graphics, x - 5, y - 5, 10, 1.0F);
					label = Component.translatable("gui.soulleveling.map.grace");
				}
				case 2 -> {
					SoulGuiTextures.WARNING.drawIcon(graphics, x - 5, y - 5, 10,
							cleared ? 0.35F : 1.0F);
					label = Component.translatable(point.label());
				}
				case 3 -> {
					// A flask mark, greyed once it has been spent.
					Minimap.drawFlask(graphics, x, y, cleared ? CLEARED : Minimap.ALTAR);
					label = Component.translatable("gui.soulleveling.map.altar");
				}
				case 4 -> {
					MapIcons.draw(graphics, SoulGlyphs.Glyph.MERCHANT, x, y, 11, MapIcons.MERCHANT, 1.0F);
					label = Component.translatable("gui.soulleveling.map.merchant");
				}
				case 5 -> {
					Minimap.drawRift(graphics, x, y,
							cleared ? CLEARED : Minimap.riftColor(point));
					label = Component.translatable("gui.soulleveling.map.rift");
				}
				default -> {
					// Colour by state: cleared is grey, state 1 is the danger colour, and anything
					// else is gold.
					int color = cleared ? CLEARED
							: point.state() == 1 ? DANGER : GOLD;
					SoulGlyphs.Glyph glyph = MapIcons.forIcon(point.icon());
					if (glyph != null) {
						// Known icons get their glyph; the diamond is the
						// fallback.
						MapIcons.draw(graphics, glyph, x, y,
								MapIcons.size(point.size(), 10, 12, 14), color & 0xFFFFFF, 1.0F);
					} else {
						int radius = MapIcons.size(point.size(), 3, 4, 5);
						// A black diamond one pixel larger, drawn first, gives the coloured
						// diamond an outline.
						drawDiamond(graphics, x, y, radius + 1, 0xFF000000);
						drawDiamond(graphics, x, y, radius, color);
					}
					label = Component.translatable(point.label());
				}
			}
			// Tooltip lines start with the label; kinds 0 and 4 add nothing after it.
			List<Component> lines = new ArrayList<>();
			lines.add(label);
			if (point.kind() == 3) {
				lines.add(Component.translatable(cleared
						? "gui.soulleveling.map.altar.used" : "gui.soulleveling.map.altar.ready"));
			} else if (point.kind() == 5) {
				lines.add(Component.translatable("gui.soulleveling.map.rift.rarity",
						Component.translatable("rarity.soulleveling." + point.icon())
								.withColor(Minimap.riftColor(point) & 0xFFFFFF)));
				lines.add(Component.translatable(cleared
						? "gui.soulleveling.map.rift.taken" : "gui.soulleveling.map.rift.ready"));
			} else if (point.kind() != 0
					&& point.kind() != 4) {
				lines.add(Component.translatable("gui.soulleveling.map.state."
						+ (cleared ? "cleared" : point.state() == 1
								? "active" : "dormant")));
			}
			// The hover anchor is the marker centre, the same spot drawTooltip measures from.
			hovers.add(new Hover(x, y, lines));
		}
	}

	private void drawParty(GuiGraphics graphics, MapLayoutPayload layout, List<Hover> hovers,
			float partialTick) {
		// The level and the player are needed to find loaded players and the pulse tick count.
		if (this.minecraft == null || this.minecraft.player == null || this.minecraft.level == null) {
			return;
		}
		// Party members other than the viewer first, then the viewer on top.
		Entity viewer = ClientExpeditionData.viewer(this.minecraft);
		UUID self = viewer.getUUID();
		List<Runnable> labels = new ArrayList<>();
		// Pulse swings between 0 and 1 on a sine at 0.3 radians per tick, so one cycle takes about
		// 21 ticks.
		float pulse = 0.5F + 0.5F * Mth.sin((this.minecraft.player.tickCount + partialTick) * 0.3F);
		for (MapStatePayload.Member member : ClientMapData.state().party()) {
			// The viewer is skipped here and drawn after every other member, so its marker ends up
			// on top.
			if (member.id().equals(self)) {
				continue;
			}
			Player seen = this.minecraft.level.getPlayerByUUID(member.id());
			// A loaded player is drawn at its interpolated position for smooth movement; otherwise
			// the synced block coordinates are used.
			double worldX = seen != null ? Mth.lerp(partialTick, seen.xo, seen.getX()) : member.x() + 0.5;
			double worldZ = seen != null ? Mth.lerp(partialTick, seen.zo, seen.getZ()) : member.z() + 0.5;
			int x = screenX(layout, worldX);
			int y = screenY(layout, worldZ);
			// A downed member's frame blends from the danger colour up to halfway toward white as
			// the pulse rises.
			int frame = member.fallen() ? CLEARED
					: member.downed() ? blend(DANGER, 0xFFFFFFFF, pulse * 0.5F) : ALLY;
			drawHead(graphics, member.id(), x, y, frame, member.fallen());
			int nameColor = member.fallen() ? MUTED : member.downed() ? DANGER : 0xFFFFFFFF;
			// Names are deferred, and the lambda captures this member's final x, y and colour.
			labels.add(() -> drawName(graphics, member.name(), x, y + HEAD / 2 + 3, nameColor));
			List<Component> lines = new ArrayList<>();
			lines.add(Component.literal(member.name()));
			if (member.fallen()) {
				lines.add(Component.translatable("gui.soulleveling.map.fallen"));
			} else if (member.downed()) {
				lines.add(Component.translatable("gui.soulleveling.map.downed"));
			}
			hovers.add(new Hover(x, y, lines));
		}
		// The viewer's own marker is drawn only inside the expedition dimension, since its real
		// coordinates mean nothing on the map elsewhere.
		if (ClientExpeditionData.isInExpeditionDimension(this.minecraft)) {
			// The viewer's own marker, in gold, with a facing arrow.
			double worldX = Mth.lerp(partialTick, viewer.xo, viewer.getX());
			double worldZ = Mth.lerp(partialTick, viewer.zo, viewer.getZ());
			int x = screenX(layout, worldX);
			int y = screenY(layout, worldZ);
			drawFacing(graphics, x, y, viewer.getViewYRot(partialTick));
			drawHead(graphics, self, x, y, GOLD_BRIGHT, false);
			// A player is named from its game profile; any other entity uses its display name.
			String name = viewer instanceof Player shown
					? shown.getGameProfile().getName() : viewer.getName().getString();
			labels.add(() -> drawName(graphics, name, x, y + HEAD / 2 + 3, GOLD_BRIGHT));
			hovers.add(new Hover(x, y, List.of(Component.translatable(viewer == this.minecraft.player
					? "gui.soulleveling.map.you" : "gui.soulleveling.map.watched"))));
		}
		// Names after every head, so no head is painted over them.
		labels.forEach(Runnable::run);
	}

	/** A player's face inside a coloured frame, dimmed when requested. */
	private void drawHead(GuiGraphics graphics, UUID id, int x, int y, int frame, boolean dim) {
		// With no connection or no player entry, a default skin derived from the UUID is used.
		PlayerInfo info = this.minecraft.getConnection() == null ? null
				: this.minecraft.getConnection().getPlayerInfo(id);
		PlayerSkin skin = info != null ? info.getSkin() : DefaultPlayerSkin.get(id);
		int left = x - HEAD / 2;
		int top = y - HEAD / 2;
		// A black border 2 pixels out, then the frame colour 1 pixel out, then the face over both.
		graphics.fill(left - 2, top - 2, left + HEAD + 2, top + HEAD + 2, 0xFF000000);
		graphics.fill(left - 1, top - 1, left + HEAD + 1, top + HEAD + 1, frame);
		PlayerFaceRenderer.draw(graphics, skin, left, top, HEAD);
		if (dim) {
			// A translucent dark square over the face dims it.
			graphics.fill(left, top, left + HEAD, top + HEAD, 0xA0101010);
		}
	}

	/** An arrow above the marker, turned with the given yaw. */
	private void drawFacing(GuiGraphics graphics, int x, int y, float yaw) {
		graphics.pose().pushPose();
		graphics.pose().translate(x, y, 0.0F);
		// Yaw 0 faces +Z, which is down on the map, hence the half turn.
		graphics.pose().mulPose(Axis.ZP.rotationDegrees(yaw + 180.0F));
		// The tip sits 13 pixels from the marker centre, just beyond the head's 8-pixel frame, so
		// the arrow clears the head.
		int tip = -(HEAD + 1);
		for (int row = 0; row < 5; row++) {
			// A black triangle with rows 2 to 10 pixels wide.
			graphics.fill(-row - 1, tip + row, row + 1, tip + row + 1, 0xFF000000);
		}
		for (int row = 1; row < 4; row++) {
			// Narrower gold rows, starting one row lower, so a black edge stays around the gold.
			graphics.fill(-row, tip + row, row, tip + row + 1, GOLD_BRIGHT);
		}
		graphics.pose().popPose();
	}

	private void drawName(GuiGraphics graphics, String name, int x, int y, int color) {
		int width = this.font.width(name);
		int left = x - width / 2;
		// A translucent box with 2 pixels of padding keeps the name readable over the map.
		graphics.fill(left - 2, y - 1, left + width + 2, y + this.font.lineHeight, 0xA0000000);
		graphics.drawString(this.font, name, left, y, color, false);
	}

	/**
	 * Blends each channel separately and forces full alpha; blending the danger red channel 213
	 * with white at 0.5 gives 234.
	 */
	private static int blend(int from, int to, float t) {
		int r = Math.round(Mth.lerp(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF));
		int g = Math.round(Mth.lerp(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF));
		int b = Math.round(Mth.lerp(t, from & 0xFF, to & 0xFF));
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	private void drawHeader(GuiGraphics graphics) {
		// While the expedition runs, the header shows the day in roman numerals and the phase;
		// otherwise it shows the screen title.
		Component title = ClientExpeditionData.isActive() && !ClientExpeditionData.isPreparing()
				? Component.translatable("gui.soulleveling.map.header",
						ExpeditionPhase.roman(ClientExpeditionData.day()),
						Component.translatable(ClientExpeditionData.phase().translationKey()))
				: this.title;
		graphics.drawCenteredString(this.font, title, this.width / 2, 12, GOLD_BRIGHT);
		// The footer hint names the key currently bound to the map.
		graphics.drawCenteredString(this.font, Component.translatable(
				"gui.soulleveling.map.hint", SoulKeys.MAP.getTranslatedKeyMessage()),
				this.width / 2, this.height - 14, MUTED);
	}

	private void drawTooltip(GuiGraphics graphics, List<Hover> hovers, int mouseX, int mouseY) {
		Hover best = null;
		// Starting at the squared hover radius limits candidates to within 7 pixels; an offset of
		// (4,5) gives 41 and qualifies, while (5,5) gives 50 and does not.
		double bestDistance = HOVER_RADIUS * (double) HOVER_RADIUS;
		for (Hover hover : hovers) {
			double distance = Math.pow(hover.x - mouseX, 2) + Math.pow(hover.y - mouseY, 2);
			// Using <= makes the later entry win a tie, so a party member beats a point at the
			// same spot.
			if (distance <= bestDistance) {
				bestDistance = distance;
				best = hover;
			}
		}
		if (best != null) {
			graphics.renderComponentTooltip(this.font, best.lines, mouseX, mouseY);
		}
	}

	/**
	 * A marker's screen anchor and its tooltip lines.
	 */
	private record Hover(int x, int y, List<Component> lines) {
	}

	private static void drawDiamond(GuiGraphics graphics, int x, int y, int radius, int color) {
		// Row half-widths shrink with distance from the centre, so radius 3 gives rows 1, 3, 5, 7,
		// 5, 3 and 1 pixels wide.
		for (int dy = -radius; dy <= radius; dy++) {
			int half = radius - Math.abs(dy);
			graphics.fill(x - half, y + dy, x + half + 1, y + dy + 1, color);
		}
	}

	/**
	 * Linear world-to-screen mapping; with origin -256, sizeX 512 and mapWidth 184, world X 0
	 * lands 92 pixels right of mapLeft.
	 */
	private int screenX(MapLayoutPayload layout, double worldX) {
		return this.mapLeft + (int) Math.round((worldX - layout.originX()) * this.mapWidth / layout.sizeX());
	}

	/**
	 * The same mapping for world Z on the vertical axis, using the Z size and map height.
	 */
	private int screenY(MapLayoutPayload layout, double worldZ) {
		return this.mapTop + (int) Math.round((worldZ - layout.originZ()) * this.mapHeight / layout.sizeZ());
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// The map key toggles the screen shut; other keys, such as Escape, go to the default
		// handling.
		if (SoulKeys.MAP.matches(keyCode, scanCode)) {
			this.onClose();
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while the map is open, so markers keep moving.
		return false;
	}
}
