/*
 * Callbacks of a track list screen: media added, queued or selected, a stream token received, and
 * an item action's stream exception.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface TrackView extends LoadableView {

    void addMedia(MediaInfo mediaItem);

    void onAddToQueue(MediaInfo mediaItem);

    void onMediaSelected(MediaInfo mediaItem);

    void onStreamToken(StreamToken token);

    void onItemAction(StreamException se);
}
