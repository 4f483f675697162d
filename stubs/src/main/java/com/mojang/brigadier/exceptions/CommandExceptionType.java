// Stand-in for brigadier's CommandExceptionType (not available here): the marker for a kind of command error.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
