/*
 * Holds an analytics record with a category, action and label. The value field is always 0 and has
 * no getter.
 */
package unnamed;

public class TrackingEvent {

    private final String category;
    private final String action;
    private final String label;
    private final long value;

    public TrackingEvent(String category, String action, String label) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = 0;
    }

    public String getLabel() {
        return label;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }
}
