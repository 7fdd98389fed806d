/*
 * Callbacks a browser presenter uses to drive its screen. They cover a directory with its
 * contents, the list of visited directories, title and path, and single or batch media queued
 * under a stream token. They also cover video playback, a stream starting, and connection, stream
 * or general errors.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.DirectoryInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;
import java.util.Set;

public interface BrowserView extends LoadableView {

    void showDirectory(DirectoryInfo directory, Set<Object> contents, boolean addHistory);

    void showDirectoryHistory(List<DirectoryInfo> directories);

    void showTitle(String title);

    void showPath(String path);

    void onMediaQueued(MediaInfo mediaInfo, StreamToken token);

    void onMediaBatchQueued(int count, StreamToken token);

    void playVideo(MediaInfo mediaInfo);

    void onStreamStarted(StreamToken token);

    void showConnectionError(String error);

    void showStreamError(StreamException error);

    void showErrorMessage(String error);
}
