/*
 * Passes the share list adapter's callbacks to the fragment's presenter. A tap sends the adapter's
 * whole item list with the tapped index, and an unshare request sends only the affected item.
 */
package unnamed;

import com.selrirex.allconnect.android.view.adapters.MyShareAdapter;
import com.selrirex.allconnect.android.view.fragments.MyShareFragment;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public final class MyShareItemListener implements MyShareAdapter.ShareListener {
    private final MyShareFragment fragment;

    public MyShareItemListener(MyShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShareItemSelected(MediaInfo mediaInfo, int pos) {
        fragment.sharePresenter.onItemClicked(fragment.shareAdapter.getItems(), pos);
    }

    @Override
    public void onUnshareRequested(MediaInfo mediaInfo, int pos) {
        fragment.sharePresenter.unshare(mediaInfo);
    }
}
