package unnamed;

import de.greenrobot.event.EventBus;
import android.content.Context;
import android.content.SharedPreferences;

import com.selrirex.allconnect.android.data.StreamToken;
import com.vungle.publisher.VunglePub;

import java.text.DateFormatSymbols;
import java.util.concurrent.TimeUnit;

public class AppUtils {
    /**
     * Filled on the first call to formatMonthYear with the month names of the default locale at
     * that time, and kept for the process.
     */
    public static String[] monthNames = null;

    /**
     * Format the duration from milliseconds to hours, minutes and seconds.
     *
     * @param duration the duration to be formatted.
     * @return the formatted string.
     */
    public static String formatDuration(long duration) {
        // Hours are not wrapped: 3,723,000 ms gives "1:02:03", 65,000 ms gives "1:05" and
        // 90,000,000 ms gives "25:00:00".
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
        String format;
        if (hours > 0) {
            format = String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            format = String.format("%d:%02d", minutes, seconds);
        }
        return format;
    }

    /**
     * Format the file size to k, M, G.
     *
     * @param bytes the file size in bytes.
     * @param si    if we use k=1000 or k=1024.
     * @return the nicer string representation of the file size.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // The exponent is the floor of the log to base unit: 1536 bytes with si false gives exp 1
        // and "1.5 KiB", and 1500 with si true gives "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // The prefixes reach exa, which covers the whole positive long range for either unit.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Save the current sort mode in our shared preferences.
     *
     * @param mode    the sort mode.
     * @param context the {@link Context}.
     */
    public static void saveSortMode(int mode, Context context) {
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Only 0 to 3 are stored as given; any other mode is saved as 0.
        switch (mode) {
            case 0:
                editor.putInt("SORT_SETTING_TAG", 0);
                break;
            case 1:
                editor.putInt("SORT_SETTING_TAG", 1);
                break;
            case 2:
                editor.putInt("SORT_SETTING_TAG", 2);
                break;
            case 3:
                editor.putInt("SORT_SETTING_TAG", 3);
                break;
            default:
                editor.putInt("SORT_SETTING_TAG", 0);
                break;
        }
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    /**
     * Get current sort mode from our shared preferences.
     *
     * @param context the {@link Context}.
     * @return the sorting mode.
     */
    public static int getSortMode(Context context) {
        if (context != null) {
            final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sp.getInt("SORT_SETTING_TAG", 0);
        }
        return 0;
    }

    /**
     * Given a month number, display the user's spoken representation.
     *
     * @param month the month number.
     * @param year the year number.
     * @return the formatted month, year.
     */
    public static String formatMonthYear(int month, int year) {
        String displayedMonth = null;
        // month is 1-based; outside 1..12, or for a negative year, the result is null. For
        // example, 2 and 10 give "February, 10" in an English locale.
        if (month <= 12 && month >= 1 && year >= 0) {
            if (monthNames == null)
                monthNames = new DateFormatSymbols().getMonths();
            displayedMonth = monthNames[month - 1] + ", " + year;
        }
        return displayedMonth;
    }

    /**
     * Save the current layout mode in our shared preferences.
     *
     * @param mode    the current layout mode.
     * @param context the {@link Context}.
     */
    public static void saveLayoutMode(int mode, Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        // Any mode other than 1 is saved as 0; saveLayoutPreference writes the same key but maps
        // anything other than 0 to 1.
        if (mode == 1) {
            editor.putInt("LAYOUT_SETTING_TAG", 1);
        } else {
            editor.putInt("LAYOUT_SETTING_TAG", 0);
        }
        editor.commit();
    }

    /**
     * Get the current layout mode from our shared preferences.
     *
     * @param context the {@link Context}.
     * @return the current layout mode.
     */
    public static int getLayoutMode(Context context) {
        if (context != null) {
            final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            return sp.getInt("LAYOUT_SETTING_TAG", 0);
        }
        return 0;
    }
    /**
     * Get the default layout mode from our shared preferences.
     *
     * @param context the {@link Context}.
     * @return the current layout mode.
     */
    public static int getDefaultLayoutMode(Context context) {
        if (context != null) {
            final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Shares its key with getLayoutMode; the two differ only before any layout mode has
            // been saved, defaulting to 1 here and to 0 there.
            return sp.getInt("LAYOUT_SETTING_TAG", 1);
        }
        return 1;
    }

    /**
     * Save the current toggle mode in our shared preferences.
     *
     * @param mode    the toggle mode.
     * @param context the {@link Context}.
     */
    public static void saveLayoutPreference(int mode, Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        if (mode == 0) {
            editor.putInt("LAYOUT_SETTING_TAG", 0);
        } else {
            editor.putInt("LAYOUT_SETTING_TAG", 1);
        }
        editor.commit();
    }

    /**
     * Play Vungle video.
     *
     * @param vunglePub           The Vungle Publisher SDK. Allows us to play an advertisement.
     * @param streamToken         the streaming token.
     * @param isVungleSdkAvailable if the Vungle SDK was enabled.
     * @param isChromecastActive  if we are streaming to chromecast or not.
     */
    public static void playAdIfNeeded(VunglePub vunglePub, StreamToken streamToken, boolean isVungleSdkAvailable, boolean isChromecastActive) {
        // streamToken is read last, so it may be null only when an earlier check has already
        // failed; no ad plays for the LOCAL_DEVICE_ID device.
        if (!isChromecastActive && isVungleSdkAvailable && vunglePub != null && !"LOCAL_DEVICE_ID".equals(streamToken.getDeviceId())) {
            vunglePub.playAd();
        }
    }

    /**
     * Invoke the callback method when data is retrieved.
     *
     * @param callback   the callback.
     * @param dataBundle the retrieved data.
     */
    public static void invokeCallback(EventBus callback, Object dataBundle) {
        if (callback != null) {
            callback.post(dataBundle);
        }
    }
}
