/*
 * Turns a tap in the latest uploads grid into a presenter call carrying the adapter's whole item
 * list and the tapped position, from which the presenter takes the item.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.LatestUploadsAdapter;
import com.selrirex.allconnect.android.view.fragments.LatestUploadsFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class UploadsItemListener implements LatestUploadsAdapter.ItemClickListener {
    private final LatestUploadsFragment fragment;

    public UploadsItemListener(LatestUploadsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMediaClicked(MediaInfo mediaInfo, int pos) {
        fragment.uploadsPresenter.onItemClicked(fragment.uploadsAdapter.getItems(), pos);
    }
}
