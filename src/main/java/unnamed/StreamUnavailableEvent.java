/*
 * Event object carrying the StreamToken of a stream reported as unavailable; no other data.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public class StreamUnavailableEvent {
    private final StreamToken token;

    public StreamUnavailableEvent(StreamToken token) {
        this.token = token;
    }

    public StreamToken getToken() {
        return token;
    }
}
