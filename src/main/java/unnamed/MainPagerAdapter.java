/*
 * Supplies the two pages of a pager, albums and timeline, as new fragments with matching title
 * string resources. The count comes from the title array, so titleResIds and the switch in getItem
 * must keep the same positions.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.TimelineFragment;
import com.selrirex.streambels.R;

public class MainPagerAdapter implements PageFactory {
    private static final int[] titleResIds = {
            R.string.Albums,
            R.string.Timeline
    };

    @Override
    @StringRes
    public int getPageTitleRes(int position) {
        return titleResIds[position];
    }

    @Override
    public int getCount() {
        return titleResIds.length;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment result = null;
        // Positions other than 0 and 1 return null here, while getPageTitleRes throws
        // ArrayIndexOutOfBoundsException for them.
        switch (position) {
            case 0:
                // Each call creates a new fragment through newInstance; nothing is cached per
                // position.
                result = AlbumFragment.newInstance();
                break;
            case 1:
                result = TimelineFragment.newInstance();
                break;
        }

        return result;
    }

}
