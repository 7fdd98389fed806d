package unnamed;

/**
 * Stand-in for the outcome of an AllPlay SDK request.
 */
public class Operation {
}
