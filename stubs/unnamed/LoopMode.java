package unnamed;

/**
 * Stand-in for the AllPlay SDK's loop modes.
 */
public enum LoopMode {
    NONE, ONE, ALL
}
