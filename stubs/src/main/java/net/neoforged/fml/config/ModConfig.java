// Stand-in for FML's ModConfig (not available here): one registered config (its type, spec and mod) for the host to load.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String modId) {
    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    /** The default file name: {@code <modid>-<type>.toml}. */
    public String getFileName() {
        return modId + "-" + type.extension() + ".toml";
    }

    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
