/*
 * Marker type with no state; only its class carries meaning.
 */
package unnamed;

public class ClearQueueEvent {
}
