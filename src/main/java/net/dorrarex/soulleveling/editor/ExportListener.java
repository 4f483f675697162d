package net.dorrarex.soulleveling.editor;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Vec3i;

/**
 * Receives progress reports and the final summary of a map export.
 */
public interface ExportListener {
    enum Stage {STARTED, CELLS, MINIMAP, WRITING, RELOADING, DONE, FAILED}

    void stage(Stage stage, float progress, Vec3i size);

    void finished(Summary summary);

    /** Command source for the reload feedback; null by default. */
    default CommandSourceStack reloadFeedback() {
        return null;
    }

    record Summary(net.minecraft.resources.ResourceLocation id, boolean success, Vec3i size,
                   net.minecraft.core.BlockPos min, int cells, int markers, java.util.List<String> problems) {
        public Summary {
            // The problems list is copied into an unmodifiable list; a null list throws here.
            problems = List.copyOf(problems);
        }
    }
}
