// Stand-in for Minecraft's SynchedEntityData (not available here): an entity's synced values, telling the entity when one changes.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Holds an entity's synced values by slot id and calls the owner on each change, but keeps no
 * dirty flags for sending to clients.
 */
public final class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final SyncedDataHolder owner;
    private final Map<Integer, Object> values;

    private SynchedEntityData(SyncedDataHolder owner, Map<Integer, Object> values) {
        this.owner = owner;
        this.values = values;
    }

    /** A new slot after every slot its superclasses defined. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = nextId(owner);
        NEXT_IDS.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int nextId(Class<?> owner) {
        if (NEXT_IDS.containsKey(owner)) return NEXT_IDS.get(owner);
        Class<?> parent = owner.getSuperclass();
        return parent == null ? 0 : nextId(parent);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Undefined data " + accessor);
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!Objects.equals(get(accessor), value)) {
            values.put(accessor.id(), accessor.serializer().copy(value));
            owner.onSyncedDataUpdated(accessor);
        }
    }

    public static final class Builder {
        private final SyncedDataHolder owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            // Defining an id twice overwrites the first value here, where Minecraft's builder
            // throws.
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(owner, values);
        }
    }
}
