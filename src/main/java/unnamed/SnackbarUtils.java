package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import butterknife.ButterKnife;

import com.selrirex.streambels.R;

/**
 * Helpers that show snackbars in the view with id coordinatorLayout; every public method returns
 * null when the activity is null or has no such view.
 */
public class SnackbarUtils {

    /**
     * Display a disconnected message.
     *
     * @param activity the {@link Activity} to be closed after the snackbar is dismissed.
     * @return the presented {@link Snackbar}.
     */
    public static Snackbar showDisconnectedSnackbar(final Activity activity) {
        if (activity == null) {
            return null;
        }
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ButterKnife.findById(activity, R.id.coordinatorLayout);
        if (coordinatorLayout != null) {
            final Snackbar snackbar = buildSnackbar(coordinatorLayout, R.string.device_disconnected, Snackbar.LENGTH_SHORT, new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    // finishAfterTransition plays the activity's exit transition where the
                    // platform supports it, and otherwise just finishes.
                    ActivityCompat.finishAfterTransition(activity);
                }
            });
            snackbar.show();
            return snackbar;
        }
        return null;
    }

    /**
     * Display a message snackbar.
     *
     * @param activity the {@link Activity} where the {@link Snackbar} is shown.
     * @param resId    the message.
     * @return the presented {@link Snackbar}.
     */
    public static Snackbar showSnackbar(Activity activity, @StringRes int resId) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                return showSnackbarIn(coordinatorLayout, resId);
            }
        }
        return null;
    }

    /**
     * Display a message snackbar.
     *
     * @param content the view where the {@link Snackbar} is shown.
     * @param resId   the message.
     * @return the presented {@link Snackbar}.
     */
    private static Snackbar showSnackbarIn(View content, @StringRes int resId) {
        final Snackbar snackbar = buildSnackbar(content, resId, Snackbar.LENGTH_SHORT, null);
        snackbar.show();
        return snackbar;
    }

    /**
     * Build a  snackbar that shows the specified message for a given amount of time.
     *
     * @param content  the content view.
     * @param resId    the message to show.
     * @param duration the amount of time that the {@link Snackbar} should be shown on screen.
     * @param callback {@link Snackbar.Callback} to be invoked after is dismissed.
     * @return the built {@link Snackbar}.
     */
    private static Snackbar buildSnackbar(View content, @StringRes int resId, int duration, Snackbar.Callback callback) {
        // Every caller in this class passes a layout it has already checked for null, so this
        // branch is not reached from here.
        if (content == null) {
            return null;
        }
        Snackbar snackbar;
        // The callback is attached only when supplied; with null the snackbar has none.
        if (callback != null) {
            snackbar = Snackbar.make(content, resId, duration)
                    .setCallback(callback);
        } else {
            snackbar = Snackbar.make(content, resId, duration);
        }
        return snackbar;
    }

    /**
     * Show a {@link Snackbar} messages with {@link Snackbar.Callback} to be called after is dismissed.
     *
     * @param activity the {@link Activity} on which the {@link Snackbar} is displayed.
     * @param resId    the message to be shown.
     * @param callback the {@link Snackbar.Callback} to be called after message is dismissed.
     * @return the displayed snackbar.
     */
    public static Snackbar showSnackbarWithCallback(Activity activity, @StringRes int resId, Snackbar.Callback callback) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                // Always uses the short length; a null callback means none is attached.
                final Snackbar snackbar = buildSnackbar(coordinatorLayout, resId, Snackbar.LENGTH_SHORT, callback);
                snackbar.show();
                return snackbar;
            }
        }
        return null;
    }

    /**
     * Show a {@link Snackbar} messages with action button.
     *
     * @param activity the {@link Activity} on which the {@link Snackbar} is displayed.
     * @param message  the message to be shown.
     * @param duration the time while the message is displayed.
     * @param click    the click action.
     * @param callback the {@link Snackbar.Callback} to be called after message is dismissed.
     * @return the displayed snackbar.
     */
    public static Snackbar showActionSnackbar(Activity activity, String message, long duration, View.OnClickListener click, Snackbar.Callback callback) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                // Created as indefinite, but setDuration then replaces that with the given
                // duration narrowed from long to int; it may be a Snackbar length constant or a
                // millisecond count.
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(Color.RED)
                        .setDuration((int) duration)
                        .setAction(R.string.cancel, click)
                        .setCallback(callback);
                snackbar.show();
                return snackbar;
            }
        }
        return null;
    }

    /**
     * Show a {@link Snackbar} messages with {@link Snackbar.Callback} to be called after is dismissed.
     *
     * @param activity the {@link Activity} on which the {@link Snackbar} is displayed.
     * @param message  the message to be shown.
     * @param callback the {@link Snackbar.Callback} to be called after message is dismissed.
     * @return the displayed snackbar.
     */
    public static Snackbar showTextSnackbarWithCallback(Activity activity, String message, Snackbar.Callback callback) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                // Same as showSnackbarWithCallback, but with a literal message instead of a string
                // resource.
                final Snackbar snackbar = buildTextSnackbar(coordinatorLayout, message, Snackbar.LENGTH_SHORT, callback);
                snackbar.show();
                return snackbar;
            }
        }
        return null;
    }

    /**
     * Build a  snackbar that shows the specified message for a given amount of time.
     *
     * @param content  the content view.
     * @param message  the message to show.
     * @param duration the amount of time that the {@link Snackbar} should be shown on screen.
     * @param callback {@link Snackbar.Callback} to be invoked after is dismissed.
     * @return the built {@link Snackbar}.
     */
    private static Snackbar buildTextSnackbar(View content, String message, int duration, Snackbar.Callback callback) {
        if (content == null) {
            return null;
        }
        Snackbar snackbar;
        // Same rule as buildSnackbar: the callback is attached only when it is non-null.
        if (callback != null) {
            snackbar = Snackbar.make(content, message, duration).setCallback(callback);
        } else {
            snackbar = Snackbar.make(content, message, duration);
        }
        return snackbar;
    }

    /**
     * Display a message snackbar.
     *
     * @param activity the {@link Activity} where the {@link Snackbar} is shown.
     * @param message  the message.
     * @return the presented {@link Snackbar}.
     */
    public static Snackbar showTextSnackbar(Activity activity, String message) {
        if (activity != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) ButterKnife.findById(activity, R.id.coordinatorLayout);
            if (coordinatorLayout != null) {
                // Shown for the short length, with no callback.
                return showViewSnackbar(coordinatorLayout, message);
            }
        }
        return null;
    }

    /**
     * Display a message snackbar.
     *
     * @param content the view where the {@link Snackbar} is shown.
     * @param message the message.
     * @return the presented {@link Snackbar}.
     */
    private static Snackbar showViewSnackbar(View content, String message) {
        final Snackbar snackbar = buildTextSnackbar(content, message, Snackbar.LENGTH_SHORT, null);
        snackbar.show();
        return snackbar;
    }
}
