/*
 * Collects the findings from validating one map as an ordered list of entries, and renders them
 * for chat. Callers in this package add findings in order with info and problem. problem also
 * raises a running count, and toComponents uses that count for the final verdict, so the verdict
 * counts every problem even when some chat lines are cut.
 */
package net.dorrarex.soulleveling.editor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Everything the dry-run planner found for one map. Failures are {@link Severity#PROBLEM}
 * entries and may carry the index of the marker they concern.
 */
public final class ValidationReport {
    /** At most this many problem lines go to chat. */
    private static final int CHAT_PROBLEMS = 40;

    public enum Severity { INFO, PROBLEM }

    public enum Category {
        SUMMARY, MARKERS, SLOTS, FIELD_BOSSES, POOLS, LOCATIONS, ENTITIES, CONTENT
    }

    /** One finding; {@code markerIndex} is -1 when it concerns no marker. */
    public record Entry(Severity severity, Category category, String key, List<String> args,
                        int markerIndex) {
        /**
         * Copying makes an entry immune to later changes in the caller's list. text never passes
         * null elements to List.copyOf, because String.valueOf turns null into the string "null".
         */
        public Entry { args = List.copyOf(args); }
    }

    private final ResourceLocation mapId;
    private final List<Entry> entries = new ArrayList<>();
    /**
     * This count stays equal to the number of PROBLEM entries, so problems() needs no scan of the
     * list.
     */
    private int problems;

    ValidationReport(ResourceLocation mapId) {
        this.mapId = mapId;
    }

    void info(Category category, String key, Object... args) {
        entries.add(new Entry(Severity.INFO, category, key, text(args), -1));
    }

    void problem(Category category, int markerIndex, String key, Object... args) {
        problems++;
        entries.add(new Entry(Severity.PROBLEM, category, key, text(args), markerIndex));
    }

    public ResourceLocation mapId() {
        return mapId;
    }

    public List<Entry> entries() {
        // Callers get a copy, so they cannot add entries that the problem count would miss.
        return List.copyOf(entries);
    }

    public int problems() {
        return problems;
    }

    /** Chat rendering: one line per finding, then the overall verdict. */
    public List<Component> toComponents() {
        List<Component> lines = new ArrayList<>();
        int printed = 0;
        for (Entry entry : entries) {
            Object[] fillers = entry.args().toArray();
            if (entry.severity() == Severity.INFO) {
                lines.add(Component.translatable(entry.key(), fillers)
                        .withStyle(ChatFormatting.GRAY));
                continue;
            }
            // printed counts every problem, whether shown or not. With 45 problems, the first 40
            // get a bullet line, the last 5 are dropped, and the verdict still reports 45. Info
            // lines are never capped.
            if (++printed > CHAT_PROBLEMS) {
                continue;
            }
            lines.add(Component.literal("• ").append(Component.translatable(entry.key(), fillers))
                    .withStyle(ChatFormatting.GOLD));
        }
        if (problems == 0) {
            lines.add(Component.translatable("message.soulleveling.validate.ok")
                    .withStyle(ChatFormatting.GREEN));
        } else {
            lines.add(Component.translatable("message.soulleveling.validate.problems", problems)
                    .withStyle(ChatFormatting.RED));
        }
        return lines;
    }

    private static List<String> text(Object[] args) {
        List<String> out = new ArrayList<>(args.length);
        for (Object argument : args) {
            out.add(String.valueOf(argument));
        }
        return out;
    }
}
