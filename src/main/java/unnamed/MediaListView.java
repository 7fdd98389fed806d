package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

/**
 * A feed list of images that can be streamed.
 */
public interface MediaListView extends FeedView {
    void addMedia(MediaInfo mediaInfo);

    void onStreamTokenSelected(StreamToken streamToken);
}
