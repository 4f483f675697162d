// Stand-in for brigadier's SuggestionContext (not available here): the node whose children complete the word starting at startPos.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class SuggestionContext<S> {
    public final CommandNode<S> parent;
    public final int startPos;

    public SuggestionContext(CommandNode<S> parent, int startPos) { this.parent = parent; this.startPos = startPos; }
}
