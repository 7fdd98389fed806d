package unnamed;

/**
 * Implemented by the feed's host activity: hands its session component to the fragments and
 * dialogs it holds.
 */
public interface LoginCallbacks {
    Object getComponent();
}
