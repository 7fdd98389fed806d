package unnamed;

/**
 * Load and authentication callbacks shared by the feed's list views.
 */
public interface FeedView {
    void onSessionExpired();

    void onUnauthorized();

    void onLoadStarted();

    void onLoadFinished();

    void onTokenExpired();

    void onTokenInvalid();

    void clearItems();
}
