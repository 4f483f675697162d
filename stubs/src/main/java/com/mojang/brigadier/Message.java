// Stand-in for brigadier's Message (not available here): a text shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
