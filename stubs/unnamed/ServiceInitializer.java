package unnamed;

import android.content.Context;

/**
 * Stand-in for the crash reporter's start-up (Fabric shape): remembers the reporter it was given.
 */
public class ServiceInitializer {
    private static ErrorReporter reporter;

    public static void init(Context context, ErrorReporter errorReporter) {
        reporter = errorReporter;
    }

    public static ErrorReporter getReporter() {
        return reporter;
    }
}
