package unnamed;

/**
 * The account object a DropboxBrowser is configured with; it carries the sign-in listener.
 */
public class DropboxListener {

    private final AuthResultListener listener;

    public DropboxListener(AuthResultListener listener) {
        this.listener = listener;
    }

}
