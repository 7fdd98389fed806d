/*
 * Screen contract for artist lists: reporting a queued artist with its song count and stream
 * token, showing errors, opening and adding artists.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;

public interface ArtistView extends LoadableView {

    void onArtistQueued(ArtistInfo artistInfo, int songCnt, StreamToken token);

    void showArtistError(StreamException ex);

    void openArtist(ArtistInfo info);

    void addArtist(ArtistInfo info);
}
