// Stand-in for Minecraft's ChatComponent (not available here): the chat lines the client received, newest last.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) { messages.add(message); if (messages.size() > 100) messages.remove(0); }
    /**
     * Ignores the flag; Minecraft also clears the sent-message history when it is true.
     */
    public void clearMessages(boolean clearSentHistory) { messages.clear(); }

    /** The last 100 lines received, oldest first (for the host). */
    public List<Component> getMessages() { return List.copyOf(messages); }
}
