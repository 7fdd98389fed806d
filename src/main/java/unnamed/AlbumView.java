/*
 * Screen contract for album lists: reporting a queued album with its song count and stream token,
 * showing errors, opening and adding albums.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;

public interface AlbumView extends LoadableView {

    void onAlbumQueued(AlbumInfo albumInfo, int songCnt, StreamToken token);

    void showAlbumError(StreamException ex);

    void openAlbum(AlbumInfo info);

    void addAlbum(AlbumInfo info);
}
