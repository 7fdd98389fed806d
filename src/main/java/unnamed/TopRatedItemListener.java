/*
 * Turns a tap in the top rated grid into a presenter call carrying the adapter's whole item list
 * and the tapped position, from which the presenter takes the item.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.TopRatedAdapter;
import com.selrirex.allconnect.android.view.fragments.TopRatedFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class TopRatedItemListener implements TopRatedAdapter.TopRatedItemListener {
    private final TopRatedFragment fragment;

    public TopRatedItemListener(TopRatedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(MediaInfo mediaInfo, int position) {
        fragment.topRatedPresenter.onItemClicked(fragment.topRatedAdapter.getItems(), position);
    }
}
