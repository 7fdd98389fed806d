package unnamed;

/**
 * Where the old version's local queue plays: on the phone or on an AllPlay speaker.
 */
public enum PlaybackTarget {
    LOCAL, ALLPLAY
}
