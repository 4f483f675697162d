/*
 * An immutable editor finding, made of a severity, a code and string arguments. The factory
 * methods set the severity, and only ERROR findings count as blocking.
 */
package net.dorrarex.soulleveling.editor.spec;

import java.util.List;

/** One editor finding: a code plus the arguments that go with it. */
public record Issue(Severity severity, String code, List<String> args) {
    public enum Severity { INFO, WARNING, ERROR }

    /**
     * Copying keeps the record from sharing a mutable list with the caller. List.copyOf rejects
     * null arguments.
     */
    public Issue {
        args = List.copyOf(args);
    }

    public static Issue info(String code, String... args) {
        return new Issue(Severity.INFO, code, List.of(args));
    }

    public static Issue warning(String code, String... args) {
        return new Issue(Severity.WARNING, code, List.of(args));
    }

    public static Issue error(String code, String... args) {
        return new Issue(Severity.ERROR, code, List.of(args));
    }

    public boolean blocking() {
        return severity == Severity.ERROR;
    }
}
