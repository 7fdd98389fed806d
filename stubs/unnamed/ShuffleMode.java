package unnamed;

/**
 * Stand-in for the AllPlay SDK's shuffle modes.
 */
public enum ShuffleMode {
    LINEAR, SHUFFLE
}
