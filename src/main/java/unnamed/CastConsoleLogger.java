package unnamed;

/**
 * The audio streaming engine's log, written through the app's Logger.
 */
public final class CastConsoleLogger {

    private CastConsoleLogger() {
    }

    public static void debug(String format, Object... args) {
        Logger.debug(format, args);
    }

    public static void error(String format, Object... args) {
        Logger.error(format, args);
    }
}
