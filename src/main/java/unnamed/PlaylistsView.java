/*
 * Screen contract for playlists, on top of LoadableView. It shows a playlist paired with its
 * tracks, reports how many items were queued with their stream token, reacts to a selection and
 * shows queueing failures.
 */
package unnamed;

import android.support.v4.util.Pair;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.PlaylistInfo;

import java.util.List;

public interface PlaylistsView extends LoadableView {

    void showPlaylistTracks(Pair<PlaylistInfo, List<MediaInfo>> playlist);

    void informPlaylistQueued2(PlaylistInfo playlistInfo, int numberOfMediaQueued, StreamToken streamToken);

    void onPlaylistSelected(PlaylistInfo playlistInfo);

    void informQueueFailed(StreamException ex);
}
