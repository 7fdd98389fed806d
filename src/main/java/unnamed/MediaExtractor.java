package unnamed;

/**
 * Resolves an online page to a playable MediaInfo in the background.
 */
public interface MediaExtractor {

    void start();

    void stop();
}
