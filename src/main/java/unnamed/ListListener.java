package unnamed;

/**
 * Parent callbacks of the feed lists.
 */
public interface ListListener {
    void onContentEmpty();

    void onAuthError();
}
