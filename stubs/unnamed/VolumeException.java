package unnamed;

/**
 * Stand-in for the old streaming SDK's failure of a device command (volume, play, share).
 */
public class VolumeException extends Exception {

    public VolumeException(String message) {
        super(message);
    }
}
