// Stand-in for Minecraft's StructureBlockEditScreen (not available here): the vanilla structure block editor, showing the block's mode and data.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.StructureBlockEntity;

public class StructureBlockEditScreen extends Screen {
    private final StructureBlockEntity structure;

    public StructureBlockEditScreen(StructureBlockEntity structure) {
        super(Component.translatable("structure_block.edit"));
        this.structure = structure;
    }

    /**
     * This stub has only a Done button and one mode-and-data line. Minecraft's editor has name,
     * position, size and mode controls.
     */
    @Override
    protected void init() { addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose()).bounds(width / 2 - 75, height - 28, 150, 20).build()); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 10, 0xFFFFFF);
        graphics.drawString(font, structure.getMode().name() + ": " + structure.getMetaData(), 10, 30, 0xA0A0A0);
    }
}
