/*
 * Empty event; StreamController toggles shuffle mode on each one it receives.
 */
package unnamed;

public class ShuffleEvent {
}
