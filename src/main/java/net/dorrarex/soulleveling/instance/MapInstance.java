package net.dorrarex.soulleveling.instance;

import java.util.Objects;
import java.util.UUID;

import net.dorrarex.soulleveling.content.MapDef;
import net.minecraft.core.BlockPos;

/** One copy of a map in Limveld: its place, what is built there, and who holds it. */
public final class MapInstance {
    public enum State {
        /** Nothing built yet. */
        IDLE,
        /** The map is being built. */
        BUILDING,
        /** Built and free, a spare waiting for a party. */
        READY,
        /** Held by a run or a preview. */
        RESERVED
    }

    private final int index;
    private final int originX;
    private State state = State.IDLE;
    private MapDef map;
    private UUID owner;
    private boolean built;
    private float progress;

    MapInstance(int index, int originX) {
        this.index = index;
        this.originX = originX;
    }

    public int index() {
        return index;
    }

    public State state() {
        return state;
    }

    public MapDef map() {
        return map;
    }

    /** An expedition id, or a player (or the console) previewing a map. */
    public UUID owner() {
        return owner;
    }

    /** The lowest corner: the map spans origin .. origin + map.size(), from the map's minY up. */
    public BlockPos origin() {
        // Before any map is set, y is 0. z is always 0.
        return new BlockPos(originX, map == null ? 0 : map.minY(), 0);
    }

    public double centerX() {
        // Without a map, this is the origin's x.
        return originX + (map == null ? 0 : map.size().getX() / 2.0);
    }

    public double centerZ() {
        return map == null ? 0 : map.size().getZ() / 2.0;
    }

    /** How far the copy's build has come, 0..1. */
    public float progress() {
        return progress;
    }

    /** Built with its map and held by that owner. */
    public boolean isReadyFor(UUID candidate) {
        // Being built alone is not enough. The copy must also be reserved by exactly this
        // candidate.
        return built && state == State.RESERVED && Objects.equals(owner, candidate);
    }

    public boolean contains(double x, double z) {
        // Half-open: the min edges are inside, the max edges outside.
        return map != null && x >= originX && x < originX + map.size().getX() && z >= 0 && z < map.size().getZ();
    }

    /** A map-local position (a marker's) in the world. */
    public BlockPos toWorld(BlockPos local) {
        return origin().offset(local);
    }

    boolean isBuilt() {
        return built;
    }

    void startBuild(MapDef newMap) {
        this.map = newMap;
        this.built = false;
        this.progress = 0f;
        // A reserved copy stays reserved through its rebuild.
        if (state != State.RESERVED) {
            this.state = State.BUILDING;
        }
    }

    void setProgress(float progress) {
        this.progress = progress;
    }

    void finishBuild(boolean complete) {
        this.built = complete;
        // A dropped build keeps the progress it reached.
        this.progress = complete ? 1f : progress;
        // Only a BUILDING copy changes state here, so a reserved one keeps its owner.
        if (state == State.BUILDING) {
            this.state = complete ? State.READY : State.IDLE;
        }
    }

    void reserve(UUID newOwner) {
        this.owner = newOwner;
        this.state = State.RESERVED;
    }

    void free() {
        this.owner = null;
        // A freed copy becomes a spare only if its build finished.
        this.state = built ? State.READY : State.IDLE;
    }
}
