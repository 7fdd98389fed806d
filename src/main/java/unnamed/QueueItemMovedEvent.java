/*
 * Event carrying a queue item's move from one position to another.
 */
package unnamed;

public class QueueItemMovedEvent {
    private final int from;
    private final int to;

    public QueueItemMovedEvent(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
