/*
 * Builds the SSDP M-SEARCH request for a SearchTarget, with the MX wait given in seconds.
 */
package unnamed;

import java.util.Locale;

public class SearchRequest {

    private final SearchTarget target;
    private final int maxWaitSeconds;

    public SearchRequest(SearchTarget target) {
        // MX defaults to 2 seconds.
        this(target, 2);
    }

    public SearchRequest(SearchTarget target, int maxWaitSeconds) {
        this.target = target;
        this.maxWaitSeconds = maxWaitSeconds;
    }

    public SearchTarget getTarget() {
        return target;
    }

    /**
     * The M-SEARCH datagram for the given SSDP address.
     */
    public String toMessage(String host, int port) {
        // Locale.US keeps the port and MX as ASCII digits; each header ends in CRLF, and an empty
        // line ends the request.
        return String.format(Locale.US, "M-SEARCH * HTTP/1.1\r\nHOST: %s:%d\r\nMAN: \"ssdp:discover\"\r\nMX: %d\r\nST: %s\r\n\r\n",
                host, port, maxWaitSeconds, target);
    }
}
