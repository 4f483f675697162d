// Stand-in for Minecraft's LootContextParamSet (not available here): which loot parameters a kind of roll needs and which it allows.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.LinkedHashSet;
import java.util.Set;

public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    private LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        Set<LootContextParam<?>> both = new LinkedHashSet<>(required);
        both.addAll(optional);
        this.all = Set.copyOf(both);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return all;
    }

    public boolean isAllowed(LootContextParam<?> param) {
        return all.contains(param);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Set<LootContextParam<?>> required = new LinkedHashSet<>();
        private final Set<LootContextParam<?>> optional = new LinkedHashSet<>();

        public Builder required(LootContextParam<?> param) {
            // Vanilla's builder throws an IllegalArgumentException when a parameter is marked both
            // required and optional. This stub moves it to required instead, and optional ignores
            // it.
            optional.remove(param);
            required.add(param);
            return this;
        }

        public Builder optional(LootContextParam<?> param) {
            if (!required.contains(param)) optional.add(param);
            return this;
        }

        public LootContextParamSet build() {
            return new LootContextParamSet(required, optional);
        }
    }
}
