package unnamed;

/**
 * userAction is true when the user asked for it, false when the queue moves on by itself.
 */
public class PreviousEvent {
    private final boolean userAction;

    public PreviousEvent(boolean userAction) {
        this.userAction = userAction;
    }

    public boolean isUserAction() {
        return userAction;
    }
}
