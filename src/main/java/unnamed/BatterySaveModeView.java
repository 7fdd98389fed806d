package unnamed;

/**
 * Shows or hides the battery save mode banner.
 */
public interface BatterySaveModeView extends BusAwareView {
    void setBatterySaveModeVisible(boolean isVisible);
}
