// Stand-in for Minecraft's MinecraftServer (not available here): the integrated server: world folder, registries, data packs and their reloads, levels, players and the tick.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds a world's levels, players, packs and registries, and runs reloads and ticks synchronously
 * on the caller's thread.
 */
public class MinecraftServer implements CommandSource {
    private final Path worldFolder;
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final StructureTemplateManager structureManager;
    private final PackRepository packRepository;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private ResourceManager resourceManager;
    private int tickCount;
    private boolean running = true;

    /** A server for a world folder whose data packs are the built-in folders plus <world>/datapacks/*. */
    public MinecraftServer(Path worldFolder, Map<String, Path> builtInPacks) {
        this.worldFolder = worldFolder;
        this.packRepository = new PackRepository(builtInPacks, getWorldPath(LevelResource.DATAPACK_DIR));
        this.resourceManager = new MultiPackResourceManager(packRepository.selectedFolders());
        this.structureManager = new StructureTemplateManager(this);
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        for (ResourceLocation id : new FileToIdConverter("dimension", ".json").listMatchingResources(resourceManager).keySet()) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, new FileToIdConverter("dimension", ".json").fileToId(id));
            levels.putIfAbsent(key, new ServerLevel(this, key));
        }
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public int getProfilePermissions(GameProfile profile) {
        return playerList.getOpLevel(profile.getId());
    }

    /**
     * This is a fixed value here, where Minecraft reads the game type from the world's data.
     */
    public GameType getDefaultGameType() {
        return GameType.SURVIVAL;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only clears the running flag and ignores wait, where Minecraft stops the server and, when
     * asked, waits for its thread.
     */
    public void halt(boolean wait) {
        running = false;
    }

    /**
     * Runs the task at once on the calling thread, where Minecraft queues it for the server thread
     * when it is called from another thread.
     */
    public void execute(Runnable task) {
        task.run();
    }

    /**
     * Drops the message, where Minecraft writes it to the server log.
     */
    @Override
    public void sendSystemMessage(Component message) {
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), level, 4, "Server",
                Component.literal("Server"), this, null);
    }

    /** Selects the packs and reloads everything that reads them: damage types, loot, templates and the listeners the mods add. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        // The whole reload finishes before this returns, so the future is already complete.
        packRepository.setSelected(selectedIds);
        resourceManager = new MultiPackResourceManager(packRepository.selectedFolders());
        // Damage types are read again on every reload here, where Minecraft loads them once with
        // the world. A file that fails to parse is skipped.
        loadDamageTypes();
        reloadableRegistries.reload(resourceManager);
        structureManager.onResourceManagerReload(resourceManager);
        AddReloadListenerEvent event = NeoForge.EVENT_BUS.post(new AddReloadListenerEvent(registryAccess));
        event.getListeners().forEach(listener -> listener.reload(resourceManager));
        return CompletableFuture.completedFuture(null);
    }

    private void loadDamageTypes() {
        FileToIdConverter types = FileToIdConverter.json("damage_type");
        MappedRegistry<DamageType> registry = (MappedRegistry<DamageType>) registryAccess.<DamageType>registryOrThrow(Registries.DAMAGE_TYPE);
        for (Map.Entry<ResourceLocation, Resource> entry : types.listMatchingResources(resourceManager).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = JsonParser.parseReader(reader);
                DamageType.CODEC.parse(JsonOps.INSTANCE, json).result()
                        .ifPresent(type -> registry.register(types.fileToId(entry.getKey()), type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** One server tick: the tick events around every level and every player. */
    public void tickServer() {
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        for (ServerLevel level : getAllLevels()) level.tick();
        for (ServerPlayer player : playerList.getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }

    /** Writes the saved data of every level. */
    public void saveAll() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
