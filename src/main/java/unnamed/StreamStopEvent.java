/*
 * Event object carrying the StreamToken of a stream that has stopped; it holds nothing else.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public class StreamStopEvent {
    private final StreamToken streamToken;

    public StreamStopEvent(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
