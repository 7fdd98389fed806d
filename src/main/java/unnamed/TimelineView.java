/*
 * Callbacks of a timeline screen: a timeline with its media items, the count of media added to the
 * queue, stream errors, and taps on a timeline or a token.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

public interface TimelineView extends LoadableView {

    void showTimeline(TimelineInfo timeline, List<MediaInfo> itemList);

    void showAddToQueueMessage(int mediaCount);

    void showStreamError(StreamException error);

    void onTimelineClicked(TimelineInfo timeline);

    void onTokenClicked(StreamToken token);
}
