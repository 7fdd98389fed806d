/*
 * Shows a short toast of a string resource in the given context; cannot be instantiated.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

public final class ToastHelper {
    private ToastHelper() {}

    public static void show(Context context, @StringRes int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
