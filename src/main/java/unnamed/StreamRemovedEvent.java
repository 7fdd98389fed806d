/*
 * Event object carrying the StreamToken of a stream that was removed; it holds nothing else.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public class StreamRemovedEvent {
    private final StreamToken streamToken;

    public StreamRemovedEvent(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
