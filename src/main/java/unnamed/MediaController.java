package unnamed;

/**
 * Playback commands and state of a TV receiver (FireTV, Roku, the app's own receiver). Volumes are
 * 0 to 1; positions and durations are in ms.
 */
public interface MediaController {

    void loadVideo(String videoUrl, String subtitleUrl, long resumeAt, long videoDuration, String mimeType,
                   double startVolume, ResponseCallback responseCallback) throws CacheException;

    void loadMusic(String audioUrl, String posterUrl, long resumeAt, long musicDuration, String mimeType,
                   double startVolume, String title, String album, String artist, ResponseCallback responseCallback)
            throws CacheException;

    void loadPhoto(String photoUrl, String mimeType, ResponseCallback responseCallback) throws CacheException;

    void play(ResponseCallback responseCallback);

    void pause(ResponseCallback responseCallback);

    void stop(ResponseCallback responseCallback);

    void seek(long position, ResponseCallback responseCallback);

    void setVolume(double volume, ResponseCallback responseCallback);

    void getVolume(VolumeCallback volumeCallback, ResponseCallback responseCallback);

    void getPosition(PositionCallback positionCallback, ResponseCallback responseCallback);

    void getPlayState(PlayStateCallback playStateCallback, ResponseCallback responseCallback);

    void setMute(MuteRequest muteRequest, ResponseCallback responseCallback);

    void setListener(DeviceEventListener eventListener);

    /**
     * Handles one message from the receiver.
     */
    void handleMessage(String message);
}
