// Stand-in for NeoForge's CommandEvent (not available here): posted before a parsed command runs; cancelling stops it, the parse may be replaced.
package net.neoforged.neoforge.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class CommandEvent extends Event implements ICancellableEvent {
    /**
     * This stub has no setters for the parse or the exception, unlike NeoForge.
     */
    private ParseResults<CommandSourceStack> parse;
    private Throwable exception;

    public CommandEvent(ParseResults<CommandSourceStack> parse) {
        this.parse = parse;
    }

    public ParseResults<CommandSourceStack> getParseResults() {
        return parse;
    }

    /** Thrown in place of running the command when the event is cancelled. */
    public Throwable getException() {
        return exception;
    }
}
