package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;

/**
 * Listens on an image stream's bus and logs the start of its slideshow.
 */
public class StreamTokenListener {
    private final StreamToken token;

    public StreamTokenListener(StreamToken token) {
        this.token = token;
    }

    public void onEvent(StartSlideshowEvent event) {
        if (token.equals(event.getStreamToken())) {
            Logger.debug("Slideshow started on %s", token);
        }
    }
}
