/*
 * Turns progress and completion callbacks from a command-started export into chat messages for the
 * command source. Progress is shown only for the cells stage, with at most one line per two
 * seconds tracked in `lastReport`. The final summary is sent as either a single failure line, or a
 * broadcast success line followed by one failure line per reported problem.
 */
package net.dorrarex.soulleveling.editor;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;

/** Command-driven export progress → chat, throttled to one line per two seconds. */
final class CommandExportListener implements ExportListener {
    private static final long REPORT_INTERVAL_MS = 2000;

    private final CommandSourceStack source;
    /**
     * Starts at 0, so the first cells-stage update always passes the interval check and gets
     * reported.
     */
    private long lastReport;

    CommandExportListener(CommandSourceStack source) {
        this.source = source;
    }

    @Override
    public CommandSourceStack reloadFeedback() {
        return source;
    }

    @Override
    public void stage(Stage stage, float progress, Vec3i size) {
        // All other stages are ignored and do not reset the throttle.
        if (stage != Stage.CELLS) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastReport < REPORT_INTERVAL_MS) {
            return;
        }
        lastReport = now;
        // Progress is a 0–1 fraction turned into a whole percent, e.g. 0.374 becomes 37.
        source.sendSuccess(() -> Component.translatable(
                "message.soulleveling.editor.export_progress", Math.round(progress * 100)), false);
    }

    @Override
    public void finished(Summary summary) {
        // A failed export reports only its id; the problem list is not shown in that case.
        if (!summary.success()) {
            source.sendFailure(Component.translatable(
                    "message.soulleveling.editor.export_failed", summary.id().toString()));
            return;
        }
        Vec3i dimensions = summary.size();
        // The second argument `true` broadcasts the success line to other operators as well; the
        // size is shown as X×Y×Z.
        source.sendSuccess(() -> Component.translatable("message.soulleveling.editor.export_done",
                summary.id().toString(),
                dimensions.getX() + "×" + dimensions.getY() + "×" + dimensions.getZ(),
                summary.cells(), summary.markers()), true);
        for (String problem : summary.problems()) {
            source.sendFailure(Component.translatable(
                    "message.soulleveling.editor.bad_marker", problem));
        }
    }
}
