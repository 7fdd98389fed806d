package unnamed;

/**
 * The content cache's media sync worker; the cache holds the one instance.
 */
final class MediaSyncer {

    private static MediaSyncer instance;

    private MediaSyncer() {
    }

    static synchronized MediaSyncer getInstance() {
        if (instance == null) {
            instance = new MediaSyncer();
        }
        return instance;
    }
}
