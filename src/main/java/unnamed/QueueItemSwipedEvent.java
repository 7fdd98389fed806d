/*
 * Event carrying the position of a swiped queue item.
 */
package unnamed;

public class QueueItemSwipedEvent {
    private final int position;

    public QueueItemSwipedEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
