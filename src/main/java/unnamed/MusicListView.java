/*
 * A loadable song list view that adds songs with an album-art index and shows a stream's song
 * count, selection changes, queue additions and stream errors.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface MusicListView extends LoadableView {

    void addSongItem(MediaInfo item, int albumArtIndex);

    void showSongCount(int numSongs, StreamToken stream);

    void onSelectionChanged(StreamToken token, boolean selected);

    void onAddToQueue(MediaInfo item, StreamToken stream);

    void showStreamError(StreamException error);
}
