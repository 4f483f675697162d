// Stand-in for Minecraft's MultiBufferSource (not available here): hands out vertex consumers that draw nothing; the immediate source keeps the GUI text record.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate() { return new BufferSource(); }

    class BufferSource implements MultiBufferSource {
        private final List<GuiGraphics.DrawnText> drawnText = new ArrayList<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) { return VertexConsumer.NONE; }

        /**
         * This stub draws nothing; Minecraft draws the buffered vertices here.
         */
        public void endBatch() {}
        public void endBatch(RenderType type) {}

        /** The text the GUI drew through this source (see GuiGraphics.drawnText). */
        public List<GuiGraphics.DrawnText> drawnText() { return drawnText; }
    }
}
