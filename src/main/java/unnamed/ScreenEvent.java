package unnamed;

/**
 * Posted on the app bus when a screen is shown; the application sends it as a screen view.
 */
public class ScreenEvent {
    private final String name;

    public ScreenEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
