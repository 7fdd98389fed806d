package unnamed;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash reporter (Crashlytics shape): writes to the log and keeps the last keys set;
 * it sends nothing over the network.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static final Map<String, Object> keys = new HashMap<>();
    private final AppOptions options;

    private ErrorReporter(AppOptions options) {
        this.options = options;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Crashlytics records the throwable as a non-fatal event for its reports; this stub only
     * writes it to logcat as a warning, with every key set so far.
     */
    public static void logException(Throwable throwable) {
        Log.w(TAG, "reported " + keys, throwable);
    }

    public static void setInt(String key, int value) {
        keys.put(key, value);
    }

    public static void setString(String key, String value) {
        keys.put(key, value);
    }

    public boolean isDisabled() {
        return options != null && options.isDisabled();
    }

    public static class Builder {
        private AppOptions options;

        public Builder setOptions(AppOptions options) {
            this.options = options;
            return this;
        }

        public ErrorReporter build() {
            return new ErrorReporter(options);
        }
    }
}
