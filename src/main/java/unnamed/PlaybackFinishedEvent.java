/*
 * Event for finished playback that carries one userAction flag, read through isUserAction.
 */
package unnamed;

public class PlaybackFinishedEvent {
    private final boolean userAction;

    public PlaybackFinishedEvent(boolean userAction) {
        this.userAction = userAction;
    }

    public boolean isUserAction() {
        return userAction;
    }
}
