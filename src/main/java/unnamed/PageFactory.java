package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

/**
 * The pages of a tabbed pager: their count, fragments and titles.
 */
public interface PageFactory {
    int getCount();

    Fragment getItem(int position);

    @StringRes
    int getPageTitleRes(int position);
}
