// Stand-in for Minecraft's EntityType (not available here): a kind of entity with its factory, size and tags, and the vanilla kinds the mod spawns.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", null, 0.6f, 1.8f, Set.of());
    public static final EntityType<Monster> ZOMBIE = monster("zombie", true);
    public static final EntityType<Monster> HUSK = monster("husk", true);
    public static final EntityType<Monster> SKELETON = monster("skeleton", true);
    public static final EntityType<Monster> STRAY = monster("stray", true);
    public static final EntityType<Monster> WITHER_SKELETON = monster("wither_skeleton", true);
    public static final EntityType<Monster> ZOGLIN = monster("zoglin", true);
    public static final EntityType<Monster> PILLAGER = monster("pillager", false);
    public static final EntityType<Monster> VINDICATOR = monster("vindicator", false);
    public static final EntityType<Monster> EVOKER = monster("evoker", false);
    public static final EntityType<Monster> RAVAGER = vanilla("ravager", Monster::new, 1.95f, 2.2f, Set.of());
    public static final EntityType<Warden> WARDEN = vanilla("warden", Warden::new, 0.9f, 2.9f, Set.of());
    public static final EntityType<ItemEntity> ITEM = vanilla("item", ItemEntity::new, 0.25f, 0.25f, Set.of());
    public static final EntityType<Arrow> ARROW = vanilla("arrow", Arrow::new, 0.5f, 0.5f, Set.of());

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final float eyeHeight;
    private final boolean serialize;
    private final boolean fireImmune;
    private final Set<TagKey<EntityType<?>>> tags;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight,
            boolean serialize, boolean fireImmune, Set<TagKey<EntityType<?>>> tags) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.serialize = serialize;
        this.fireImmune = fireImmune;
        this.tags = tags;
    }

    private static <T extends Entity> EntityType<T> vanilla(String path, EntityFactory<T> factory, float width, float height,
            Set<TagKey<EntityType<?>>> tags) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, path,
                new EntityType<>(factory, MobCategory.MONSTER, width, height, height * 0.85f, true, false, tags));
    }

    private static EntityType<Monster> monster(String path, boolean undead) {
        return vanilla(path, Monster::new, 0.6f, 1.95f, undead ? Set.of(EntityTypeTags.UNDEAD) : Set.of());
    }

    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** The entity an NBT snapshot with an "id" describes, loaded from it. */
    public static Entity loadEntityRecursive(CompoundTag tag, Level level, Function<Entity, Entity> whenLoaded) {
        Optional<EntityType<?>> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(tag.getString("id")));
        Entity entity = type.map(found -> found.create(level)).orElse(null);
        if (entity == null) return null;
        entity.load(tag);
        return whenLoaded.apply(entity);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        // Tags are fixed at construction, and types made by the Builder get none, so this is false
        // for every tag on them; Minecraft fills entity type tags from data packs.
        return tags.contains(tag);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public boolean canSerialize() {
        return serialize;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public String getDescriptionId() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toLanguageKey("entity");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f;
        private float height = 1.8f;
        private Float eyeHeight;
        private boolean serialize = true;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.eyeHeight = eyeHeight;
            return this;
        }

        /**
         * This ignores its argument and stores nothing, as do updateInterval,
         * setShouldReceiveVelocityUpdates and noSummon, unlike Minecraft, where these set fields
         * of the type.
         */
        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> noSummon() {
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> build(String id) {
            // The id is ignored in this stub; Minecraft uses it to look up data-fixer types.
            return new EntityType<>(factory, category, width, height, eyeHeight != null ? eyeHeight : height * 0.85f,
                    serialize, fireImmune, Set.of());
        }
    }
}
