package unnamed;

/**
 * Stand-in for the AllPlay SDK's player states.
 */
public enum PlayerState {
    STOPPED, TRANSITIONING, BUFFERING, PLAYING, PAUSED
}
