// Stand-in for Minecraft's CommandSource (not available here): something that can be told the outcome of a command.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
