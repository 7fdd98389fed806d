package unnamed;

import android.os.Build;

/**
 * Platform features the app uses only where the running API level offers them.
 */
public final class FeatureFlags {
    public static final boolean TRANSITIONS_ENABLED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean themeColorEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    public static final boolean quitSafelySupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    public static final boolean supportsLayer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    private FeatureFlags() {
    }
}
