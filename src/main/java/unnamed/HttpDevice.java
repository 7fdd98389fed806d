package unnamed;

import java.net.URL;

/**
 * How a remote device is reached: the URL of its description.
 */
public class HttpDevice {

    private final URL url;

    public HttpDevice(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }
}
