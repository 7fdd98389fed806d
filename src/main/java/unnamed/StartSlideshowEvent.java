/*
 * Names the stream token that a slideshow start applies to.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

public class StartSlideshowEvent {
    private final StreamToken streamToken;

    public StartSlideshowEvent(StreamToken streamToken) {
        this.streamToken = streamToken;
    }

    public StreamToken getStreamToken() {
        return streamToken;
    }
}
