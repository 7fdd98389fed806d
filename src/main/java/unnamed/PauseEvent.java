/*
 * Event with no data that the photo player posts to the stream bus to pause a running slideshow.
 */
package unnamed;

public class PauseEvent {
}
