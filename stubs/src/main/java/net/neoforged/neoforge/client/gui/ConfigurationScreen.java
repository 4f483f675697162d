// Stand-in for NeoForge's ConfigurationScreen (not available here): the generic config screen: lists the mod's config files as buttons, each opening a list of that file's entries with their current values, and returns to its parent on close.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    protected final ModContainer mod;
    protected final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.translatable("neoforge.configuration.title", mod.getModId()));
        this.mod = mod;
        this.parent = parent;
    }

    @Override
    protected void init() {
        int y = 40;
        for (ModConfig config : mod.getConfigs()) {
            addRenderableWidget(Button.builder(Component.literal(config.getFileName()), button -> minecraft.setScreen(new ConfigurationSectionScreen(this, config))).bounds(width / 2 - 75, y, 150, 20).build());
            y += 24;
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(width / 2 - 75, height - 28, 150, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    /** One config file's entries, a line each: its path and current value. */
    public static class ConfigurationSectionScreen extends Screen {
        private final Screen parent;
        private final ModConfig config;

        public ConfigurationSectionScreen(Screen parent, ModConfig config) {
            super(Component.literal(config.getFileName()));
            this.parent = parent;
            this.config = config;
        }

        @Override
        protected void init() {
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(width / 2 - 75, height - 28, 150, 20).build());
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.render(graphics, mouseX, mouseY, partialTick);
            graphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);
            int y = 30;
            // Values here are only shown as path = value and cannot be changed, while NeoForge's
            // screen gives controls to edit and save them.
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().values()) {
                graphics.drawString(font, value.getPath() + " = " + value.get(), 20, y, 0xFFFFFF);
                y += 10;
            }
        }

        @Override
        public void onClose() { minecraft.setScreen(parent); }
    }
}
