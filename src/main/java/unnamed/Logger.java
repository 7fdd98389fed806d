/*
 * Each public method maps to one of five log levels and calls write, whatever its name. write
 * formats the message, writes it to the system log under one fixed tag, and then passes it to each
 * handler. Aliases such as v and verbose, or e and error, behave identically at their level. The
 * handler list is static, so it is shared by the whole process.
 */
package unnamed;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logging over android.util.Log. A message with arguments is formatted with
 * String.format; added handlers get every message after it is written to the log.
 */
public final class Logger {
    /**
     * Every line, at every level, is logged under this one tag.
     */
    private static final String TAG = "AllConnect";
    /**
     * Iteration works on a snapshot, so a handler added during write's loop neither causes a
     * ConcurrentModificationException nor receives that message.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    /**
     * Receives the level, the tag, the formatted message without the stack trace, and the
     * throwable, which may be null.
     */
    public abstract static class Handler {
        protected abstract void log(int logLevel, String tag, String message, Throwable throwable);
    }

    public static void addHandler(Handler handler) {
        handlers.add(handler);
    }

    public static void v(String format, Object... args) {
        write(Log.VERBOSE, null, format, args);
    }

    public static void verbose(String format, Object... args) {
        write(Log.VERBOSE, null, format, args);
    }

    public static void d(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    /**
     * Same as d and debug: DEBUG level.
     */
    public static void log(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    /**
     * Formats like every other method, only when args are given.
     */
    public static void logFormat(String format, Object... args) {
        write(Log.DEBUG, null, format, args);
    }

    public static void i(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, null, format, args);
    }

    public static void w(String format, Object... args) {
        write(Log.WARN, null, format, args);
    }

    public static void warn(String format, Object... args) {
        write(Log.WARN, null, format, args);
    }

    public static void warning(String format, Object... args) {
        write(Log.WARN, null, format, args);
    }

    public static void e(String format, Object... args) {
        write(Log.ERROR, null, format, args);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, null, format, args);
    }

    /**
     * Appends the throwable's stack trace to the logged line; error and exception behave
     * identically.
     */
    public static void error(Throwable throwable, String format, Object... args) {
        write(Log.ERROR, throwable, format, args);
    }

    public static void exception(Throwable throwable, String format, Object... args) {
        write(Log.ERROR, throwable, format, args);
    }

    /**
     * Not formatted: the message is logged as it is, so a % in it stays literal. A call whose one
     * extra argument is a Throwable binds here, not to the varargs logError.
     */
    public static void logError(String message, Throwable throwable) {
        write(Log.ERROR, throwable, message);
    }

    public static void logError(String format, Object... args) {
        write(Log.ERROR, null, format, args);
    }

    /**
     * Formats only when args is non-empty, using Locale.US so numbers get a dot decimal. For
     * example, ("n=%d", 5) gives n=5, while ("100%") with no args stays 100%. A format that
     * doesn't match its args makes String.format throw to the caller.
     */
    private static void write(int level, Throwable throwable, String format, Object... args) {
        String message = format;
        if (format != null && args != null && args.length > 0) {
            message = String.format(Locale.US, format, args);
        }
        if (throwable != null) {
            // The stack trace goes on the lines after the message; a null message shows as null
            // here.
            Log.println(level, TAG, message + '\n' + Log.getStackTraceString(throwable));
        } else {
            // String.valueOf turns a null message into the text null.
            Log.println(level, TAG, String.valueOf(message));
        }
        // Handlers run on the caller's thread, after the system log write. An exception from one
        // handler skips the rest and reaches the caller.
        for (Handler handler : handlers) {
            handler.log(level, TAG, message, throwable);
        }
    }
}
