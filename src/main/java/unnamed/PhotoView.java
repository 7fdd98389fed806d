/*
 * Photo list view that receives photos one at a time and then queues or plays a stream.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public interface PhotoView extends LoadableView {

    void showMediaInfo(MediaInfo mediaInfo);

    void playStream(StreamToken token, int interval);

    void queueStream(StreamToken token);
}
