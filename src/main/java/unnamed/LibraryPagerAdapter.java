/*
 * Supplies the library pager with four tabs: each position maps both to a title string resource in
 * tabTitleIds and to a new fragment from getItem. The array order and the switch cases must stay
 * aligned, since getCount takes the tab count from the array length alone.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.selrirex.allconnect.android.view.fragments.AlbumFragment;
import com.selrirex.allconnect.android.view.fragments.ArtistsFragment;
import com.selrirex.allconnect.android.view.fragments.PlaylistsFragment;
import com.selrirex.allconnect.android.view.fragments.SongsListFragment;
import com.selrirex.streambels.R;

public class LibraryPagerAdapter implements PageFactory {

    /**
     * Index order is the tab order; adding a tab needs both an entry here and a matching case in
     * getItem.
     */
    private static final int[] tabTitleIds = new int[]{
            R.string.albums, R.string.playlists, R.string.artists, R.string.songs
    };

    @Override
    public @StringRes int getPageTitleRes(final int position) {
        // A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return tabTitleIds[position];
    }

    @Override
    public Fragment getItem(final int position) {
        switch (position) {
            case 0: return AlbumFragment.newInstance();
            case 1: return PlaylistsFragment.newInstance();
            case 2: return ArtistsFragment.newInstance();
            case 3: return SongsListFragment.newInstance();
            default:
                throw new IllegalArgumentException("Invalid page position " + position);
        }
    }

    @Override
    public int getCount() {
        return tabTitleIds.length;
    }
}
