// Stand-in for Minecraft's Minecraft (not available here): the one client instance: player, level, open screen, options, font, HUD, window (854x480, GUI scale 2), camera, sounds, textures and the client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.debug.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.MobEffectTextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer = new GameRenderer();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final MobEffectTextureManager mobEffectTextures = new MobEffectTextureManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private ClientPacketListener connection;
    private Entity cameraEntity;
    private Overlay overlay;
    private DeltaTracker deltaTracker = DeltaTracker.ONE;
    private boolean paused;

    /** Makes the one client instance (the host does this once). */
    public Minecraft() {
        instance = this;
        gui = new Gui(this);
        entityRenderDispatcher = new EntityRenderDispatcher(itemRenderer, blockRenderer, entityModels, font, gameRenderer.getMainCamera());
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public MobEffectTextureManager getMobEffectTextures() { return mobEffectTextures; }
    public ItemRenderer getItemRenderer() { return itemRenderer; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public RenderBuffers renderBuffers() { return renderBuffers; }
    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public Overlay getOverlay() { return overlay; }
    public void setOverlay(Overlay overlay) { this.overlay = overlay; }
    /**
     * Nothing in this stub assigns deltaTracker, so this is always DeltaTracker.ONE with a partial
     * tick of 1.0 every frame, whereas Minecraft's tracker moves between 0 and 1.
     */
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    /**
     * Nothing in this stub sets paused, so this stays false; Minecraft sets it when a screen that
     * pauses the game is open in a single-player world.
     */
    public boolean isPaused() { return paused; }
    /**
     * Runs the task at once on the calling thread; Minecraft runs it at once only on its main
     * thread and otherwise queues it there.
     */
    public void execute(Runnable task) { task.run(); }

    public ClientPacketListener getConnection() { return connection; }
    public void setConnection(ClientPacketListener connection) { this.connection = connection; }

    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }

    /**
     * Opens a screen (null closes the current one). ScreenEvent.Opening may replace or cancel it; the old screen
     * is told removed(), the new one added() and init(minecraft, 427, 240).
     */
    public void setScreen(Screen next) {
        // Unlike Minecraft, a null screen is not swapped for the title screen (no level) or the
        // death screen (dead player), and opening a screen does not call KeyMapping.releaseAll.
        if (next != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(screen, next);
            if (NeoForge.EVENT_BUS.post(opening).isCanceled()) return;
            next = opening.getNewScreen();
        }
        Screen old = screen;
        if (old != null && next != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        screen = next;
        if (next != null) {
            next.added();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** One client tick: ClientTickEvent.Pre, the open screen's tick, the sounds, the camera, ClientTickEvent.Post (the host calls this). */
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        soundManager.tick(paused);
        Entity camera = getCameraEntity();
        if (camera != null) gameRenderer.getMainCamera().setup(camera, !options.getCameraType().isFirstPerson(), 1.0F);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A fresh GuiGraphics that records the text drawn through it (see GuiGraphics.drawnText). */
    public GuiGraphics newGuiGraphics() { return new GuiGraphics(this, new MultiBufferSource.BufferSource()); }

    /** Draws the HUD layers, then the open screen with the mouse at (mouseX, mouseY); answers the recording graphics. */
    public GuiGraphics renderFrame(boolean hud, boolean screenToo, int mouseX, int mouseY) {
        GuiGraphics graphics = newGuiGraphics();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        if (hud && !options.hideGui) gui.render(graphics, deltaTracker);
        if (screenToo && screen != null) screen.render(graphics, mouseX, mouseY, partialTick);
        return graphics;
    }
}
