/*
 * Writes logger diagnostics to standard error: messages with a fixed prefix, and exceptions with a
 * header line and stack trace.
 */
package app.logging;

/**
 * Logger-related reporting: exceptions, messages.
 */
public class LogReporter {

    public static final void reportException(String message, Throwable t) {
        System.err.println(message);
        System.err.println("Reported exception:");
        t.printStackTrace();
    }

    public static final void printMessage(String message) {
        System.err.println("SLF4J: " + message);
    }
}
