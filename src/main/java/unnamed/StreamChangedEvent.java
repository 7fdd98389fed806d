/*
 * Posted on the app bus by StreamController.init, naming the stream token that changed.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public class StreamChangedEvent {
    private final StreamToken token;

    public StreamChangedEvent(StreamToken token) {
        this.token = token;
    }

    public StreamToken getToken() {
        return token;
    }
}
