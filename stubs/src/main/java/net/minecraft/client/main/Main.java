// Stand-in for Minecraft's client Main (not available here): a text-console host that loads the mods, runs an integrated server with one client and takes one action a line.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetCameraPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public class Main {
    /** The operator's name; players added with join are not operators. */
    public static final String OPERATOR = "Dev";

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean modsLoaded;
    private static Minecraft minecraft;

    private final Path runFolder;
    private final PrintStream out;
    private final MinecraftServer server;
    private ServerPlayer current;
    /** The server player whose game the client shows. */
    private ServerPlayer clientOwner;
    private int chatSeen;
    private Component overlaySeen;
    private long screenOpened;
    private Screen lastScreen;
    /** Where the mouse is on the open screen (off-screen until hover moves it). */
    private int mouseX = -1;
    private int mouseY = -1;
    private boolean running = true;
    /** Players who logged out, by name: what their save keeps for when they log in again. */
    private final Map<String, ServerPlayer> loggedOut = new LinkedHashMap<>();

    /**
     * The only argument is an optional run folder, which defaults to "run". After that, console
     * actions are read from standard input until it ends or quit runs. Minecraft's Main instead
     * parses launcher options and opens the game window.
     */
    public static void main(String[] args) throws IOException {
        Path run = Paths.get(args.length > 0 ? args[0] : "run");
        Main host = new Main(run, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && host.isRunning(); line = in.readLine()) {
            host.execute(line);
        }
        host.stop();
    }

    /** Loads the mods (once a JVM), starts a server on run/world and logs the operator in. */
    public Main(Path runFolder, PrintStream out) {
        this.runFolder = runFolder;
        this.out = out;
        loadMods(runFolder);
        this.server = new MinecraftServer(runFolder.resolve("world"), builtInPacks()) {
            @Override
            public void sendSystemMessage(Component message) {
                out.println("[server] " + message.getString());
            }
        };
        startServer();
        this.current = login(OPERATOR, 4);
        joinClient(current);
        flush();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return current;
    }

    public boolean isRunning() {
        return running;
    }

    // --- loading the mods ---

    private static synchronized void loadMods(Path runFolder) {
        if (modsLoaded) {
            // A later game in the same JVM reads its own run folder's config files.
            for (ModContainer mod : MODS) for (ModConfig config : mod.getConfigs()) loadConfig(runFolder, config);
            return;
        }
        modsLoaded = true;
        NeoForge.EVENT_BUS.start();
        // NeoForge's registries and the vanilla tabs exist before any mod registers into them.
        java.util.Objects.requireNonNull(NeoForgeRegistries.ATTACHMENT_TYPES);
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            // Mods are found by scanning class-path folders for @Mod classes, not from mod files
            // and their metadata as FML does. A class whose @Mod dist leaves out CLIENT is
            // skipped, and @Mod classes sharing one id share one container.
            if (mod == null || !List.of(mod.dist()).contains(Dist.CLIENT)) continue;
            ModContainer container = MODS.stream().filter(c -> c.getModId().equals(mod.value())).findFirst().orElseGet(() -> {
                IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
                ModContainer created = new ModContainer(mod.value(), modBus);
                MODS.add(created);
                ModList.get().add(created);
                return created;
            });
            construct(type, container);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !List.of(subscriber.value()).contains(Dist.CLIENT)) continue;
            IEventBus bus = subscriber.bus() == EventBusSubscriber.Bus.MOD
                    ? MODS.stream().filter(c -> c.getModId().equals(subscriber.modid())).findFirst().orElseThrow().getEventBus()
                    : NeoForge.EVENT_BUS;
            bus.register(type);
        }
        // Each mod receives all of these events before the next mod gets any, and within one mod
        // RegisterEvent runs once per registry. FML instead posts each event to every mod before
        // moving on, and it also posts FMLCommonSetupEvent, which is not posted here.
        for (ModContainer mod : MODS) {
            IEventBus modBus = mod.getEventBus();
            modBus.start();
            for (ModConfig config : mod.getConfigs()) loadConfig(runFolder, config);
            for (Registry<?> registry : List.copyOf(toList(BuiltInRegistries.REGISTRY))) modBus.post(new RegisterEvent(registry));
            modBus.post(new EntityAttributeCreationEvent());
            modBus.post(new ModifyDefaultComponentsEvent());
            NetworkRegistry.clear();
            modBus.post(new RegisterPayloadHandlersEvent());
            for (CreativeModeTab tab : CreativeModeTabs.allTabs()) {
                ResourceKey<CreativeModeTab> key = ResourceKey.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB,
                        BuiltInRegistries.CREATIVE_MODE_TAB.getKey(tab));
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true));
                modBus.post(new BuildCreativeModeTabContentsEvent(key, new CreativeModeTab.ItemDisplayParameters(true),
                        stack -> tab.getDisplayItems().add(stack)));
            }
        }
        minecraft = new Minecraft();
        for (ModContainer mod : MODS) {
            IEventBus modBus = mod.getEventBus();
            modBus.post(new FMLClientSetupEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            minecraft.gui.setLayers(modBus.post(new RegisterGuiLayersEvent()).getLayers());
            minecraft.getEntityModels().register(modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions()).getLayerDefinitions());
            minecraft.getEntityRenderDispatcher().registerRenderers(modBus.post(new EntityRenderersEvent.RegisterRenderers()).getRenderers());
            modBus.post(new RegisterColorHandlersEvent.Item());
        }
    }

    private static <T> List<T> toList(Iterable<T> values) {
        List<T> list = new ArrayList<>();
        values.forEach(list::add);
        return list;
    }

    /** Constructs an entry class with the arguments its constructor asks for. */
    private static void construct(Class<?> type, ModContainer container) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            Object[] args = new Object[constructor.getParameterCount()];
            Class<?>[] parameters = constructor.getParameterTypes();
            for (int i = 0; i < args.length; i++) {
                args[i] = parameters[i] == IEventBus.class ? container.getEventBus()
                        : parameters[i] == ModContainer.class ? container
                        : parameters[i] == Dist.class ? Dist.CLIENT : null;
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + type.getName(), e);
        }
    }

    /** Every class of the class-path folders that carries @Mod or @EventBusSubscriber, loaded without initialising it. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> found = new ArrayList<>();
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources(""))) {
                if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class") && !f.toString().contains("$")).sorted().toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    if (name.startsWith("net.minecraft.") || name.startsWith("net.neoforged.") || name.startsWith("com.mojang.")) continue;
                    try {
                        Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                        if (type.isAnnotationPresent(Mod.class) || type.isAnnotationPresent(EventBusSubscriber.class)) found.add(type);
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // Not a class this loader can see.
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        found.sort(Comparator.comparing(Class::getName));
        return found;
    }

    /** Defaults, overridden by `key = value` lines under [sections] in config/<modid>-<type>.toml. */
    private static void loadConfig(Path runFolder, ModConfig config) {
        Path file = runFolder.resolve("config").resolve(config.getFileName());
        Map<String, String> values = new LinkedHashMap<>();
        if (Files.isRegularFile(file)) {
            try {
                String section = "";
                // These lines are read one at a time, not by a TOML parser. A "# note" after a
                // value stays part of the value, arrays must fit on one line, and quoted keys keep
                // their quotes. For example, a line "count = 5 # max" gives the text "5 # max",
                // and Integer.parseInt then throws.
                for (String raw : Files.readAllLines(file)) {
                    String line = raw.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[")) {
                        section = line.substring(1, line.indexOf(']')).strip() + ".";
                    } else if (line.contains("=")) {
                        values.put(section + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ModConfigSpec.ConfigValue<?> value : config.getSpec().values()) {
            String text = values.get(value.getPath());
            if (text != null) setConfig(value, text);
            else resetConfig(value);
        }
        config.getSpec().setLoaded(true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void resetConfig(ModConfigSpec.ConfigValue value) {
        value.set(value.getDefault());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void setConfig(ModConfigSpec.ConfigValue value, String text) {
        Object current = value.get();
        String unquoted = text.replaceAll("^\"|\"$", "");
        Object parsed;
        // Boolean text other than "true" in any case becomes false. TOML numbers with underscores
        // such as 1_000 make the parse methods throw, unlike a TOML reader, which accepts them.
        if (current instanceof Boolean) parsed = Boolean.parseBoolean(text);
        else if (current instanceof Integer) parsed = Integer.parseInt(text);
        else if (current instanceof Long) parsed = Long.parseLong(text);
        else if (current instanceof Double) parsed = Double.parseDouble(text);
        else if (current instanceof Enum<?> e) parsed = Enum.valueOf(e.getDeclaringClass(), unquoted);
        else if (current instanceof List) {
            String inner = text.replaceAll("^\\[|\\]$", "").strip();
            parsed = inner.isEmpty() ? List.of() : Stream.of(inner.split(",")).map(s -> s.strip().replaceAll("^\"|\"$", "")).toList();
        } else parsed = unquoted;
        value.set(parsed);
    }

    /** The class-path folders that hold a data/ folder: the mod's built-in data pack. */
    private static Map<String, Path> builtInPacks() {
        Map<String, Path> packs = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("data"))) {
                if (url.getProtocol().equals("file")) {
                    Path folder = Paths.get(url.toURI()).getParent();
                    packs.put("mod:" + folder.getFileName(), folder);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return packs;
    }

    // --- the server ---

    private void startServer() {
        ServerLifecycleHooks.setCurrentServer(server);
        buildFlatGround(server.overworld());
        PermissionAPI.initializePermissionAPI();
        server.reloadResources(server.getPackRepository().getSelectedIds());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    /** The overworld is flat ground around the spawn: bedrock, dirt, then grass at y -61. */
    private static void buildFlatGround(ServerLevel level) {
        // Only a 128 by 128 square is laid, with x and z running from -64 to 63. Past that there
        // is no ground, unlike a generated flat world, which keeps going.
        for (int x = -64; x < 64; x++) {
            for (int z = -64; z < 64; z++) {
                level.setBlock(new BlockPos(x, -64, z), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(x, -63, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(x, -62, z), Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                level.setBlock(new BlockPos(x, -61, z), Blocks.GRASS_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setDefaultSpawnPos(new BlockPos(0, -60, 0), 0);
    }

    /** Logs a player in at the world spawn, with an operator level. */
    public ServerPlayer login(String name, int opLevel) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        if (opLevel > 0) server.getPlayerList().op(profile.getId(), opLevel);
        // A returning player is rebuilt from the object logout kept in this Main's memory, not
        // read from a playerdata file as Minecraft does. Their save therefore lasts only as long
        // as this Main instance.
        ServerPlayer saved = loggedOut.remove(name);
        ServerPlayer player = saved != null ? reload(saved) : spawn(profile);
        server.getProfileCache().add(profile);
        server.getPlayerList().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    private ServerPlayer spawn(GameProfile profile) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        player.connection.packetReceiver = packet -> {
            if (packet instanceof ClientboundSetTitleTextPacket title) tell(player, "[title] " + title.text().getString());
            else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) tell(player, "[subtitle] " + subtitle.text().getString());
        };
        level.addPlayer(player);
        return player;
    }

    /**
     * A player logging in again comes back as saved: in their level at their position, with their game mode, health,
     * inventory, effects, persistent data and the attachments that serialize (through their codecs).
     */
    private ServerPlayer reload(ServerPlayer saved) {
        ServerLevel level = saved.serverLevel();
        ServerPlayer player = new ServerPlayer(server, level, saved.getGameProfile());
        player.load(saved.saveWithoutId(new net.minecraft.nbt.CompoundTag()));
        player.setGameMode(saved.gameMode.getGameModeForPlayer());
        for (int slot = 0; slot < saved.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, saved.getInventory().getItem(slot).copy());
        }
        player.getInventory().selected = saved.getInventory().selected;
        saved.getActiveEffects().forEach(effect -> player.addEffect(new MobEffectInstance(effect)));
        saved.attachments().forEach((type, value) -> copySaved(type, value, player));
        player.connection.packetReceiver = packet -> {
            if (packet instanceof ClientboundSetTitleTextPacket title) tell(player, "[title] " + title.text().getString());
            else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) tell(player, "[subtitle] " + subtitle.text().getString());
        };
        level.addPlayer(player);
        return player;
    }

    @SuppressWarnings("unchecked")
    private static <T> void copySaved(net.neoforged.neoforge.attachment.AttachmentType<T> type, Object value, ServerPlayer player) {
        if (!type.shouldSerialize((T) value)) return;
        type.codec().encodeStart(net.minecraft.nbt.NbtOps.INSTANCE, (T) value)
                .flatMap(tag -> type.codec().parse(net.minecraft.nbt.NbtOps.INSTANCE, tag))
                .result().ifPresent(copy -> player.attachments().put(type, copy));
    }

    /** Logs a player out (not the client's): NeoForge's event, then out of the player list and their level; their save is kept. */
    private void logout(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        if (player == clientOwner) throw new IllegalArgumentException(name + " plays on the client; quit ends that game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
        player.serverLevel().removePlayer(player);
        loggedOut.put(name, player);
    }

    private final List<String> pending = new ArrayList<>();

    private void tell(ServerPlayer player, String text) {
        pending.add(player == current ? text : "[" + player.getGameProfile().getName() + "] " + text);
    }

    /** Prints what every player has been told since the last call. */
    private void flush() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            for (ServerPlayer.Message message : player.drainMessages()) {
                tell(player, (message.actionBar() ? "[action bar] " : "") + message.text().getString());
            }
        }
        if (minecraft != null && minecraft.player != null) {
            List<Component> chat = minecraft.gui.getChat().getMessages();
            for (Component line : chat.subList(Math.min(chatSeen, chat.size()), chat.size())) pending.add(line.getString());
            chatSeen = chat.size();
            Component overlay = minecraft.gui.getOverlayMessage();
            if (overlay != null && overlay != overlaySeen) pending.add("[action bar] " + overlay.getString());
            overlaySeen = overlay;
        }
        pending.forEach(out::println);
        pending.clear();
    }

    /** A dead player comes back as a new player object at the spawn, keeping what is copied on death. */
    private void respawnDead() {
        // A dead player respawns right after each action and each tick, without the client's
        // respawn request that Minecraft waits for. They always come back at the world spawn, and
        // any bed or anchor spawn point is ignored.
        for (ServerPlayer dead : server.getPlayerList().getPlayers()) {
            if (!dead.isDeadOrDying()) continue;
            spawnAfterDeath(dead);
        }
    }

    private ServerPlayer spawnAfterDeath(ServerPlayer dead) {
        dead.serverLevel().removePlayer(dead);
        ServerPlayer fresh = spawn(dead.getGameProfile());
        fresh.setGameMode(dead.gameMode.getGameModeForPlayer());
        dead.attachments().forEach((type, value) -> {
            // The new player gets the same attachment object, so the dead and fresh players share
            // it. NeoForge copies a copy-on-death attachment through its serializer instead.
            if (type.copyOnDeath()) fresh.attachments().put(type, value);
        });
        server.getPlayerList().replace(dead, fresh);
        // The client follows the new player before the events, so what they send on respawn reaches it.
        if (dead == current) current = fresh;
        if (dead == clientOwner) routePayloads(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead, true));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    // --- the client ---

    /** Gives the player the one client: a client level over its level, a local player, and the payload routes. */
    private void joinClient(ServerPlayer player) {
        // The one client is kept for the next game in this JVM: it starts with no screen and an empty chat.
        minecraft.setScreen(null);
        minecraft.gui.getChat().clearMessages(true);
        clientOwner = player;
        ClientLevel level = new ClientLevel(player.serverLevel());
        LocalPlayer local = new LocalPlayer(level, player.getGameProfile());
        local.setPermissionLevel(server.getProfilePermissions(player.getGameProfile()));
        level.addPlayer(local);
        minecraft.level = level;
        minecraft.player = local;
        minecraft.setCameraEntity(local); // a new game's camera is its own player, not what an earlier game watched
        ClientPacketListener connection = new ClientPacketListener();
        connection.setLevel(level);
        server.getPlayerList().getPlayers().forEach(p -> connection.addPlayer(p.getGameProfile()));
        minecraft.setConnection(connection);
        routePayloads(player);
        NetworkRegistry.clientToServer = payload -> NetworkRegistry.handleServerbound(clientOwner, payload);
        syncClient();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
    }

    private void routePayloads(ServerPlayer player) {
        clientOwner = player;
        player.connection.payloadReceiver = payload -> NetworkRegistry.handleClientbound(payload, minecraft.player);
        java.util.function.Consumer<net.minecraft.network.protocol.Packet<?>> printed = player.connection.packetReceiver;
        player.connection.packetReceiver = packet -> {
            printed.accept(packet);
            if (packet instanceof ClientboundSetCameraPacket camera) minecraft.setCameraEntity(camera.getEntity(minecraft.level));
        };
    }

    /** The local player copies the server player: level, position, rotation, health, effects, inventory, game mode. */
    private void syncClient() {
        ServerPlayer player = clientOwner;
        LocalPlayer local = minecraft.player;
        // The client copies fields straight from the server objects on each sync instead of
        // receiving packets, so only the state copied in this method reaches the local player.
        if (minecraft.level.source() != player.level()) {
            ClientLevel level = new ClientLevel(player.level());
            level.addPlayer(local);
            local.setLevel(level);
            minecraft.level = level;
            minecraft.getConnection().setLevel(level);
        }
        local.setId(player.getId());
        local.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        local.setYHeadRot(player.getYHeadRot());
        local.clientVehicle = player.getVehicle();
        local.getAttribute(Attributes.MAX_HEALTH).setBaseValue(player.getMaxHealth());
        local.setHealth(player.getHealth());
        local.setAbsorptionAmount(player.getAbsorptionAmount());
        local.removeAllEffects();
        player.getActiveEffects().forEach(effect -> local.addEffect(new MobEffectInstance(effect)));
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            local.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
        }
        local.getInventory().selected = player.getInventory().selected;
        local.setGameMode(player.gameMode.getGameModeForPlayer());
        local.experienceLevel = player.experienceLevel;
        local.setDeltaMovement(player.getDeltaMovement());
        minecraft.gui.getBossOverlay().update(net.minecraft.server.level.ServerBossEvent.shownTo(player));
    }

    private void tickClient() {
        syncClient();
        minecraft.tick();
        tickLocalPlayer();
        if (minecraft.screen != lastScreen) {
            lastScreen = minecraft.screen;
            screenOpened = System.nanoTime();
        }
    }

    /**
     * The local player's own tick (PlayerTickEvent): a motion the client's code gives it there (a glide) moves it, onto
     * the top of a solid block it would sink into, and the server player takes the new position (the movement packet).
     * Without such a motion the client moves nothing: the stand-in has no physics.
     */
    private void tickLocalPlayer() {
        LocalPlayer local = minecraft.player;
        ServerPlayer player = clientOwner;
        local.setDeltaMovement(Vec3.ZERO);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre(local));
        Vec3 motion = local.getDeltaMovement();
        if (!motion.equals(Vec3.ZERO) && !local.isPassenger() && !player.isPassenger()) {
            Vec3 to = local.position().add(motion);
            BlockPos feet = BlockPos.containing(to);
            if (player.level().getBlockState(feet).isSolid()) to = new Vec3(to.x, feet.getY() + 1, to.z);
            local.setPos(to.x, to.y, to.z);
            player.setPos(to.x, to.y, to.z);
        }
        local.setDeltaMovement(player.getDeltaMovement());
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.PlayerTickEvent.Post(local));
    }

    /** Screens animate in real time: input and drawing wait until an opening screen has settled (the mod's open in 300 ms). */
    private void settleScreen() {
        if (minecraft.screen != lastScreen) {
            lastScreen = minecraft.screen;
            screenOpened = System.nanoTime();
        }
        long left = 350 - (System.nanoTime() - screenOpened) / 1_000_000;
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private Screen screen() {
        if (minecraft.screen == null) throw new IllegalStateException("No screen is open");
        settleScreen();
        return minecraft.screen;
    }

    /** Prints the text a rendered frame drew, with its positions. */
    private void printDrawn(GuiGraphics graphics) {
        for (GuiGraphics.DrawnText text : graphics.drawnText()) {
            out.println(text.x() + "," + text.y() + " " + (text.item() ? "[item] " : "") + text.text());
        }
    }

    /** GLFW key codes by name: a letter or digit, or one of the named keys. */
    private static int glfwKey(String name) {
        if (name.length() == 1) return Character.toUpperCase(name.charAt(0));
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "space" -> 32;
            case "escape" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            case "delete" -> 261;
            case "right" -> 262;
            case "left" -> 263;
            case "down" -> 264;
            case "up" -> 265;
            case "home" -> 268;
            case "end" -> 269;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    public void stop() {
        if (!running) return;
        running = false;
        if (minecraft.player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        if (clientOwner != null) clientOwner.connection.payloadReceiver = payload -> {}; // the client has left: what the stopping server sends is dropped
        minecraft.setScreen(null); // and the one client (kept for the next game in this JVM) leaves its screens with it
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            server.getPlayerList().remove(player);
        }
        server.saveAll();
        server.halt(false);
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        flush();
    }

    // --- the console ---

    /** Runs one console line and prints what comes of it. */
    public void execute(String line) {
        try {
            run(current, line.stripLeading()); // a trailing space matters to suggest
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
        respawnDead();
        flush();
    }

    private void run(ServerPlayer player, String line) {
        if (line.isEmpty()) return;
        String[] words = line.split("\\s+");
        switch (line.startsWith("/") ? "/" : words[0]) {
            case "/" -> server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.strip());
            case "suggest" -> {
                String partial = line.substring(7).stripLeading();
                CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
                ParseResults<CommandSourceStack> parse = dispatcher.parse(partial.startsWith("/") ? partial.substring(1) : partial,
                        player.createCommandSourceStack());
                dispatcher.getCompletionSuggestions(parse).join().getList().forEach(suggestion -> out.println(suggestion.getText()));
            }
            case "say" -> {
                String text = line.substring(3).strip();
                // After ServerChatEvent, chat goes out as a plain system message of the form
                // "<name> text". Minecraft sends it as signed player chat decorated through its
                // chat type.
                ServerChatEvent chat = new ServerChatEvent(player, text, Component.literal(text));
                if (!NeoForge.EVENT_BUS.post(chat).isCanceled()) {
                    server.getPlayerList().broadcastSystemMessage(Component.literal("<" + player.getGameProfile().getName() + "> ").append(chat.getMessage()), false);
                }
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks && running; i++) {
                    server.tickServer();
                    respawnDead();
                    tickClient();
                }
            }
            case "use" -> use(player, pos(words, 1));
            case "useitem" -> useItem(player);
            case "interact" -> interact(player, entity(player, words[1]));
            case "attack" -> player.attack(entity(player, words[1]));
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(words[1])).orElseThrow(
                        () -> new IllegalArgumentException("Unknown item " + words[1]));
                player.getInventory().add(new ItemStack(item, words.length > 2 ? Integer.parseInt(words[2]) : 1));
                out.println("Gave " + words[1]);
            }
            case "setblock" -> {
                Block block = BuiltInRegistries.BLOCK.getOptional(ResourceLocation.parse(words[4])).orElseThrow(
                        () -> new IllegalArgumentException("Unknown block " + words[4]));
                player.serverLevel().setBlock(pos(words, 1), block.defaultBlockState(), Block.UPDATE_ALL);
                out.println("Placed " + words[4]);
            }
            case "tp" -> {
                ServerLevel target = words.length > 4 ? server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(words[4])))
                        : player.serverLevel();
                if (target == null) throw new IllegalArgumentException("Unknown dimension " + words[4]);
                if (!player.teleportTo(target, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Set.of(), player.getYRot(), player.getXRot())) out.println("Teleport: cancelled");
            }
            case "break" -> breakBlock(player, pos(words, 1));
            case "inventory" -> {
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    ItemStack stack = player.getInventory().getItem(slot);
                    if (stack.isEmpty()) continue;
                    List<Component> lines = Screen.getTooltipFromItem(minecraft, stack);
                    out.println(slot + " " + stack.getCount() + " " + lines.get(0).getString());
                    lines.subList(1, lines.size()).forEach(tooltip -> out.println("  " + tooltip.getString()));
                }
            }
            case "entities" -> entities(player, words.length > 1 ? Double.parseDouble(words[1]) : 32);
            case "where" -> out.printf(Locale.ROOT, "%s %.1f %.1f %.1f health %.1f/%.1f %s%n", player.level().dimension().location(),
                    player.getX(), player.getY(), player.getZ(), player.getHealth(), player.getMaxHealth(),
                    player.gameMode.getGameModeForPlayer().getName());
            case "join" -> {
                login(words[1], 0);
                out.println(words[1] + " joined the game");
            }
            case "logout" -> {
                logout(words[1]);
                out.println(words[1] + " left the game");
            }
            case "as" -> {
                ServerPlayer other = server.getPlayerList().getPlayerByName(words[1]);
                if (other == null) throw new IllegalArgumentException("No player " + words[1]);
                run(other, line.substring(line.indexOf(words[1]) + words[1].length()).strip());
            }
            case "key" -> {
                KeyMapping mapping = KeyMapping.get(words[1]);
                if (mapping == null) throw new IllegalArgumentException("No key mapping " + words[1]);
                mapping.press();
                tickClient();
            }
            case "click" -> {
                Screen open = screen();
                open.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
                open.mouseReleased(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            }
            case "type" -> {
                Screen open = screen();
                line.substring(4).strip().chars().forEach(c -> open.charTyped((char) c, 0));
            }
            case "press" -> screen().keyPressed(glfwKey(words[1]), 0, 0);
            case "hover" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                screen().mouseMoved(mouseX, mouseY);
            }
            case "config" -> {
                // As the mods list's Config button: the screen each mod registered, over the open one.
                for (ModContainer mod : MODS) {
                    mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> minecraft.setScreen(factory.createScreen(mod, minecraft.screen)));
                }
            }
            case "screen" -> {
                Screen open = screen();
                out.println("Screen: " + open.getClass().getSimpleName());
                printDrawn(minecraft.renderFrame(false, true, mouseX, mouseY));
            }
            case "hud" -> printDrawn(minecraft.renderFrame(true, false, -1, -1));
            case "quit" -> stop();
            default -> out.println("Unknown action: " + words[0]);
        }
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static Entity entity(ServerPlayer player, String id) {
        Entity entity = player.serverLevel().getEntity(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("No entity " + id);
        return entity;
    }

    /** A right click on a block: NeoForge's event, then the held item's use. */
    private void use(ServerPlayer player, BlockPos pos) {
        if (player == clientOwner && clientUse(player, pos)) return;
        // The hit is always on the top face. Apart from opening loot containers, only the held
        // item's use runs: unlike Minecraft, the block's own use and the item's useOn, which
        // places blocks, are never called.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit));
        if (event.isCanceled()) {
            out.println("Use: " + event.getCancellationResult().name().toLowerCase(Locale.ROOT));
            return;
        }
        // A container opens: it is filled from its loot table the first time, and its contents are listed.
        if (player.level().getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container) {
            container.unpackLootTable(player);
            out.println("Opened: " + container.getItems().stream().map(ItemStack::toString).toList());
            return;
        }
        useItem(player);
    }

    /**
     * The client's side of a right click on a block: the player turns to the block's face seen from the eye, a client
     * tick updates what the crosshair hits, and InputEvent.InteractionKeyMappingTriggered may take the click before
     * it reaches the server (true when it did).
     */
    private boolean clientUse(ServerPlayer player, BlockPos pos) {
        Vec3 eye = player.getEyePosition();
        Vec3 center = Vec3.atCenterOf(pos);
        Vec3 offset = eye.subtract(center);
        Direction face = eye.y > pos.getY() + 1 ? Direction.UP : eye.y < pos.getY() ? Direction.DOWN
                : Math.abs(offset.x) >= Math.abs(offset.z) ? (offset.x > 0 ? Direction.EAST : Direction.WEST)
                : (offset.z > 0 ? Direction.SOUTH : Direction.NORTH);
        Vec3 aim = center.add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        Vec3 look = aim.subtract(eye);
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) Math.toDegrees(Math.atan2(-look.y, Math.sqrt(look.x * look.x + look.z * look.z))));
        tickClient();
        minecraft.hitResult = new BlockHitResult(aim, face, pos, false);
        if (!NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered(
                1, minecraft.options.keyUse, InteractionHand.MAIN_HAND)).isCanceled()) return false;
        out.println("Use: taken by the client");
        return true;
    }

    /**
     * Breaking a block as the player: a spectator or adventure player breaks nothing, a survival one no unbreakable
     * block; NeoForge's BreakEvent may keep it.
     */
    private void breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = player.level().getBlockState(pos);
        GameType mode = player.gameMode.getGameModeForPlayer();
        // Unlike Minecraft, an adventure player can never break a block, even holding an item
        // allowed to break it. Breaking takes no time and needs no correct tool, because the block
        // is removed directly rather than through the game mode.
        if (state.isAir() || mode == GameType.SPECTATOR || mode == GameType.ADVENTURE
                || mode == GameType.SURVIVAL && state.getBlock().properties().destroyTime < 0) {
            out.println("Break: can't");
        } else if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, state, player)).isCanceled()) {
            out.println("Break: cancelled");
        } else {
            player.level().removeBlock(pos, false);
            out.println("Broke " + BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        }
    }

    private void useItem(ServerPlayer player) {
        // Only the main hand is tried. Minecraft also tries the off hand when the main hand
        // passes.
        if (player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem())) {
            out.println("Use: pass");
            return;
        }
        PlayerInteractEvent.RightClickItem event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        InteractionResult result = event.isCanceled() ? event.getCancellationResult()
                : player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND).getResult();
        out.println("Use: " + result.name().toLowerCase(Locale.ROOT));
    }

    private void interact(ServerPlayer player, Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        // When the entity passes, the held item's interactLivingEntity is not tried, unlike in
        // Minecraft.
        InteractionResult result = event.isCanceled() ? event.getCancellationResult() : target.interact(player, InteractionHand.MAIN_HAND);
        out.println("Interact: " + result.name().toLowerCase(Locale.ROOT));
    }

    private void entities(ServerPlayer player, double radius) {
        AABB box = player.getBoundingBox().inflate(radius);
        List<Entity> near = new ArrayList<>(player.serverLevel().getEntities(null, box, entity -> true));
        near.addAll(player.serverLevel().players().stream().filter(p -> p.getBoundingBox().intersects(box) && !near.contains(p)).toList());
        near.sort(Comparator.comparingInt(Entity::getId));
        for (Entity entity : near) {
            out.printf(Locale.ROOT, "%d %s %.1f %.1f %.1f%s%n", entity.getId(), BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()),
                    entity.getX(), entity.getY(), entity.getZ(),
                    entity instanceof LivingEntity living ? String.format(Locale.ROOT, " health %.1f", living.getHealth()) : "");
        }
    }
}
