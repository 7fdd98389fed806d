/*
 * Carries no fields; only its type identifies it when it is posted.
 */
package unnamed;

public class RepeatEvent {
}
