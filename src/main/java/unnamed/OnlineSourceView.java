/*
 * Callbacks for resolving an online URL: progress, resulting media, extraction failure,
 * unsupported playlists.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface OnlineSourceView {

    void showMedia(MediaInfo mediaInfo);

    void showExtractionError();

    void showResolving(String url);

    void showPlaylistUnsupported();
}
