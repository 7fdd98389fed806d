package unnamed;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * Shows a titled list of pages, each an icon with its text.
 */
public interface IconListView {
    void showIcons(@DrawableRes int[] drawableIconIds, @StringRes int[] titles, @StringRes int description);
}
