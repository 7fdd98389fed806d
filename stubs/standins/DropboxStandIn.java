/*
 * Stand-in for the Dropbox service (not part of the app): one account over a local folder, whose
 * files are served over HTTP on 127.0.0.1 as the temporary links. Started by the host.
 */
package standins;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public final class DropboxStandIn {

    private static File root;
    private static HttpStandIn server;

    private DropboxStandIn() {
    }

    public static void start(File folder) throws IOException {
        root = folder;
        server = new HttpStandIn(0);
        server.files("/files/", folder);
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The account's folder, or null while the stand-in is not running. */
    public static File root() {
        return root;
    }

    public static String displayName() {
        return root.getName();
    }

    /** Signs in at once and issues a new access token. */
    public static String signIn() {
        return UUID.randomUUID().toString();
    }

    public static String link(String path) {
        try {
            return server.url(new java.net.URI(null, null, "/files" + path, null).getRawPath());
        } catch (java.net.URISyntaxException e) {
            throw new IllegalArgumentException(path, e);
        }
    }
}
