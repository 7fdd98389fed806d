/*
 * Event object carrying the StreamToken of a stream that has started; it holds nothing else.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public class StreamStartEvent {
    private final StreamToken streamToken;

    public StreamStartEvent(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
