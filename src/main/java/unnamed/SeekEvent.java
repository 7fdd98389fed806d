/*
 * Carries a seek position; StreamController clamps negative values to zero.
 */
package unnamed;

public class SeekEvent {
    private final long position;

    public SeekEvent(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
