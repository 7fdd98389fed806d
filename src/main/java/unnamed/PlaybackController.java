package unnamed;

/**
 * The stream a device controller reports to.
 */
public interface PlaybackController extends StreamControl, PlaybackListener {
}
