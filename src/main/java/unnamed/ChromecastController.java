/*
 * Turns playback commands for a Chromecast device into calls on the Cast SDK's RemoteMediaPlayer,
 * reached through the CastConnection inside a RemoteDevice. Command methods receive the
 * MultiDeviceStreamController that issued them and answer it later from result callbacks:
 * onPlaybackStarted, onPlaybackPaused or onPlaybackStopped after some successful replies, and
 * onPlaybackError for status codes 2100 or 2102 or for load failures. The report methods read the
 * player's cached MediaStatus synchronously and push values into a PlaybackListener. loadMedia
 * dispatches by media type to private loaders that build a Cast MediaInfo from the app's own
 * MediaInfo. One shared instance is created lazily by getInstance.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to support casting with Chromecast devices. This deals with the
 * specifics of playing media on a Chromecast device.
 */
public class ChromecastController {

    private final String TAG = getClass().getSimpleName();

    /**
     * Single shared instance, created on the first getInstance call; the private constructor
     * leaves getInstance as the only way to obtain one.
     */
    private static ChromecastController instance;

    private ChromecastController() {
    }

    public static ChromecastController getInstance() {
        if (instance == null) {
            instance = new ChromecastController();
        }
        return instance;
    }

    /**
     * Loads a photo with autoplay and empty photo metadata. It takes no start time or volume, and
     * its result callback only logs the result, so the stream controller hears back only through
     * onPlaybackError when the URL cannot be built or the load request throws.
     */
    private void loadImage(final MultiDeviceStreamController streamController, final CastConnection conn, MediaInfo mi) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
        String url = "";
        // Local items are served by MediaServer, so their URL comes from it; a ControlException
        // there reports LOAD_MEDIA_ERROR and returns before anything is sent. Other sources use
        // the item's own URL unchanged.
        if (mi.getSourceType().equals(MediaSource.LOCAL)) {
            try {
                url = MediaServer.getInstance().getMediaUrl(mi);
            } catch (ControlException e) {
                streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
                return;
            }
            // Records the cast device's IP address on the media server after the URL has been
            // obtained and before the load is sent.
            MediaServer.getInstance().setClientAddress(conn.getCastDevice().getIpAddress().getHostAddress());
        } else {
            url = mi.getUrl();
        }
        com.google.android.gms.cast.MediaInfo media = new com.google.android.gms.cast.MediaInfo.Builder(url)
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(mi.getMimeType())
                .setMetadata(metadata).build();
        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            // A missing player becomes a ControlException inside the try, so it reaches the
            // catch-all handler below and reports LOAD_MEDIA_ERROR rather than leaving the method.
            if (player == null) {
                throw new ControlException(PlaybackError.LOAD_MEDIA_ERROR);
            }
            player.load(conn.getApiClient(), media, true).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    Logger.debug("" + result);
                }
            });
        } catch (IllegalStateException e) {
            // An IllegalStateException and any other exception from the load request both end as
            // LOAD_MEDIA_ERROR; only the log message differs.
            Logger.error("Problem occurred with media during loading", e);
            streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
        } catch (Exception e) {
            Logger.error("Problem opening media during loading", e);
            streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Loads a music track from startTimeMS with autoplay, adding title, artist, album and a cover
     * image where present. setVolume is a 0-100 percentage that is applied only after the receiver
     * reports a successful load, followed by onPlaybackStarted.
     */
    private void loadAudio(final MultiDeviceStreamController streamController, final CastConnection conn, MediaInfo mi, long startTimeMS, final int setVolume) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        com.google.android.gms.cast.MediaInfo media = null;
        String url = "";
        String imageUrl = "";
        if (mi.getSourceType().equals(MediaSource.LOCAL)) {
            try {
                url = MediaServer.getInstance().getMediaUrl(mi);
            } catch (ControlException e) {
                streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
                return;
            }
            MediaServer.getInstance().setClientAddress(conn.getCastDevice().getIpAddress().getHostAddress());
            // For a local item the cover image also comes through the media server: the served URL
            // U becomes U + "/thumbnail". A null or empty thumbnail leaves imageUrl empty, which
            // means no image is attached.
            if (mi.getThumbnailUrl()==null || mi.getThumbnailUrl().isEmpty()) {
                imageUrl = "";
            }
            else{
                imageUrl = url + "/thumbnail";
            }
        } else {
            url = mi.getUrl();
            // Remote items use their thumbnail URL as given; only null is checked here, but an
            // empty string is still skipped by the equals("") test below.
            if (mi.getThumbnailUrl()==null) {
                imageUrl = "";
            }
            else{
                imageUrl = mi.getThumbnailUrl();
            }

        }
        com.google.android.gms.cast.MediaInfo.Builder mediaBuilder = new com.google.android.gms.cast.MediaInfo.Builder(url).setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mi.getMimeType());
        if (!imageUrl.equals("")) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        if (mi.getTitle() != null){
            metadata.putString(MediaMetadata.KEY_TITLE, mi.getTitle());
        }
        // Precondition: getAudioMedia() must be non-null for audio items, because only its artist
        // and album fields are null-checked.
        if(mi.getAudioMedia().getArtist()!=null){
            metadata.putString(MediaMetadata.KEY_ARTIST, mi.getAudioMedia().getArtist());
        }
        if(mi.getAudioMedia().getAlbum()!=null){
            metadata.putString(MediaMetadata.KEY_ALBUM_TITLE, mi.getAudioMedia().getAlbum());
        }
        media = mediaBuilder.setMetadata(metadata).build();
        // Converts the percentage to the 0.0-1.0 scale taken by setStreamVolume, e.g. 40 becomes
        // 0.4. It is computed before the load so the callback can capture it as a final value.
        final double volumeLevel = (double) setVolume / (double) 100;



        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new ControlException(PlaybackError.LOAD_MEDIA_ERROR);
            }
            // The overload with a play position starts playback at startTimeMS instead of the
            // beginning.
            player.load(conn.getApiClient(), media, true, startTimeMS).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    // Volume and onPlaybackStarted follow only a zero status code; any other code
                    // ends here with no callback to the stream controller. The player is fetched
                    // again from the connection inside the callback.
                    if (result.getStatus().getStatusCode() == 0) {
                        RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
                        player.setStreamVolume(conn.getApiClient(), volumeLevel);
                        streamController.onPlaybackStarted(streamController, null);
                    }
                }
            });
        } catch (IllegalStateException e) {
            Logger.error("Problem occurred with media during loading", e);
            streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
        } catch (Exception e) {
            Logger.error("Problem opening media during loading", e);
            streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Loads a movie from startTimeMS, optionally with one subtitle text track. The subtitle is
     * prepared first by the media server for this device type; if that fails, only a log entry is
     * written and the video loads without subtitles. Volume and onPlaybackStarted follow a
     * successful load, as in loadAudio.
     */
    private void loadVideo(final MultiDeviceStreamController streamController, final CastConnection conn, final MediaInfo mi, long startTimeMS, final int setVolume) {
        String subUrl = "";
        if (!TextUtils.isEmpty(mi.getSelectedSubtitleUri())) {
            try {
                subUrl = MediaServer.getInstance().prepareSubtitle(mi, conn.getDeviceType());
            } catch (ControlException e) {
                Logger.error("prepare subtitle failed, errorCode=%d, errorMessage=%s", e.getError().getErrorCode(), e.getError().getErrorMessage());
            }
        }

        // Track language defaults to English and is replaced by the selected subtitle's ISO code
        // when one is set, e.g. code "fr" gives new Locale("fr").
        Locale locale = new Locale("en");
        if (mi != null && mi.getSelectedSubtitle() != null && !TextUtils.isEmpty(mi.getSelectedSubtitle().getIsoCode())) {
            locale = new Locale(mi.getSelectedSubtitle().getIsoCode());
        }
        // The list holds one text track with id 1 only when a subtitle URL was prepared;
        // otherwise it stays empty.
        List<MediaTrack> tracks = new ArrayList<MediaTrack>();
        if (!TextUtils.isEmpty(subUrl)) {
            // Track id 1 must match the active track id passed to load below. The track is named
            // by the subtitle's language, or "Subtitle" when no subtitle object is selected.
            tracks.add(new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                    .setName(mi.getSelectedSubtitle() != null ? mi.getSelectedSubtitle().getLanguage() : "Subtitle")
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES).setContentId(subUrl)
                    .setLanguage(locale)
                    .build());
        }
        // Movie metadata stays empty: no title or image is added for video.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        com.google.android.gms.cast.MediaInfo media = null;
        String url = "";
        // Same URL rules as the other loaders: the media server URL for local items, with
        // LOAD_MEDIA_ERROR and an early return if it cannot be built.
        if (mi.getSourceType().equals(MediaSource.LOCAL)) {
            try {
                url = MediaServer.getInstance().getMediaUrl(mi);
            } catch (ControlException e) {
                streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
                return;
            }
            MediaServer.getInstance().setClientAddress(conn.getCastDevice().getIpAddress().getHostAddress());
        } else {
            url = mi.getUrl();
        }
        com.google.android.gms.cast.MediaInfo.Builder mediaBuilder =
                new com.google.android.gms.cast.MediaInfo.Builder(url).setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED).setContentType(mi.getMimeType());
        mediaBuilder.setMetadata(metadata);
        if (tracks.size() > 0) {
            mediaBuilder.setMediaTracks(tracks);
        } else {
            Logger.debug("not subtitle found, skip subtitle support");
        }
        media = mediaBuilder.build();
        final double volumeLevel = (double) setVolume / (double) 100;

        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new ControlException(PlaybackError.LOAD_MEDIA_ERROR);
            }
            // Passing active track ids {1} when a subtitle track exists turns the subtitle on from
            // the start; null leaves no track active. The final null is the custom data argument.
            player.load(conn.getApiClient(), media, true, startTimeMS, tracks.size() > 0 ? new long[] {1} : null, null).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    if (result.getStatus().getStatusCode() == 0) {
                        RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
                        // Apply the volume once the media has been loaded
                        player.setStreamVolume(conn.getApiClient(), volumeLevel);
                        streamController.onPlaybackStarted(streamController, null);
                    }
                }
            });
        } catch (IllegalStateException e) {
            Logger.error("Problem occurred with media during loading", e);
            streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
        } catch (Exception e) {
            Logger.error("Problem opening media during loading", e);
            streamController.onPlaybackError(streamController, PlaybackError.LOAD_MEDIA_ERROR);
        }
    }

    /**
     * Returns true only when the cached status shows the player idle because the media finished. A
     * missing player or status counts as not finished, and so does idle for any other reason, such
     * as cancel, error or interruption.
     */
    public boolean isMediaFinished(Device2 device) {
        boolean finished = false;
        if (device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        // Each method that takes a Device2 casts it to RemoteDevice and its getDevice() result to
        // CastConnection; the Chromecast type check above is what guards these casts.
        CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        if (conn.getRemoteMediaPlayer() == null || conn.getRemoteMediaPlayer().getMediaStatus() == null) {
            finished = false;
        } else {
            MediaStatus mediaStatus = conn.getRemoteMediaPlayer().getMediaStatus();
            finished = mediaStatus.getPlayerState() == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE
                    && mediaStatus.getIdleReason() == com.google.android.gms.cast.MediaStatus.IDLE_REASON_FINISHED;
        }
        return finished;
    }

    /**
     * Reports the receiver's stream volume as a 0-100 integer. The int cast truncates, e.g. 0.755
     * * 100 gives 75. Nothing is reported while there is no player or status.
     */
    public void reportVolume(Device2 device, PlaybackListener listener) {
        if (listener == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        if (!(conn.getRemoteMediaPlayer() == null || conn.getRemoteMediaPlayer().getMediaStatus() == null)) {
            int volume = (int) (conn.getRemoteMediaPlayer().getMediaStatus().getStreamVolume() * 100);
            listener.onVolumeChanged(volume);
        }
    }

    /**
     * Checks the 0-100 range before any device call, converts the value to 0.0-1.0 and sends it,
     * returning once the request is sent. A reply with status 2100 or 2102 reports
     * SET_VOLUME_ERROR to the stream controller; other replies are only logged. A null player
     * throws CacheException, and an IllegalStateException from sending is rethrown wrapped as
     * SET_VOLUME_ERROR.
     */
    public void setVolume(final MultiDeviceStreamController streamController, Device2 device, int volume) throws CacheException {
        //Argument validation
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final int setVolume = volume;
        if (setVolume < 0 || setVolume > 100) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS, "Volume not in range 0-100");
        }
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        try {
            Logger.debug("Setting volume to " + setVolume);
            double actualVolume = (double) setVolume / (double) 100.0;
            Logger.debug("Actual volume parameter as double: " + actualVolume);
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                Logger.error("remote media player is null");
                throw new CacheException(PlaybackError.SET_VOLUME_ERROR);
            }
            player.setStreamVolume(conn.getApiClient(), actualVolume).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    Logger.debug("Result received for set volume");
                    int status = result.getStatus().getStatusCode();
                    Logger.debug("Status code " + status + " desc: " + result.getStatus().toString());
                    if (status == 2100 || status == 2102) {
                        Logger.debug("Error when setting volume");
                        streamController.onPlaybackError(streamController, PlaybackError.SET_VOLUME_ERROR);
                    }
                }
            });
        } catch (IllegalStateException e) {
            Logger.error("Problem occured during sending command", e);
            throw ControlException.wrap(e, PlaybackError.SET_VOLUME_ERROR);
        }
    }

    /**
     * Takes the media from the stream controller and the volume from the RemoteDevice, then hands
     * off by media type. When the API client is missing or not connected, nothing is loaded and no
     * callback is made. A media type other than audio, video or image throws ArgumentException.
     */
    public void loadMedia(final MultiDeviceStreamController streamController, Device2 device, long startTimeMS) {
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final MediaInfo mi = streamController.getMediaInfo();
        int setVolume = ((RemoteDevice) device).getVolume();
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        if (conn.getApiClient() != null && conn.getApiClient().isConnected()) { //device is connected
            switch (mi.getMediaType()) {
                case AUDIO:
                    loadAudio(streamController, conn, mi, startTimeMS, setVolume);
                    break;
                case VIDEO:
                    loadVideo(streamController, conn, mi, startTimeMS, setVolume);
                    break;
                case IMAGE:
                    loadImage(streamController, conn, mi);
                    break;
                default:
                    throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
            }
        }
    }

    /**
     * Position and duration are reported together, and only when the player, its status and getMediaInfo()
     * are all non-null. Otherwise the listener is left untouched.
     */
    public void reportPosition(Device2 device, PlaybackListener listener) {
        if (listener == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        if (!(conn.getRemoteMediaPlayer() == null || conn.getRemoteMediaPlayer().getMediaStatus() == null || conn.getRemoteMediaPlayer().getMediaInfo() == null)) {
            // Position and duration are both in milliseconds, as the Cast SDK reports them.
            listener.onProgress(conn.getRemoteMediaPlayer().getApproximateStreamPosition());
            listener.setDuration(conn.getRemoteMediaPlayer().getMediaInfo().getStreamDuration());
        }
    }

    /**
     * Seeks the receiver to positionMS. Success produces no callback, while status 2100 or 2102
     * reports SEEK_ERROR. A null player throws CacheException, and a send failure is rethrown
     * wrapped as SEEK_ERROR.
     */
    public void seek(final MultiDeviceStreamController streamController, Device2 device, long positionMS) throws CacheException {
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new CacheException(PlaybackError.SEEK_ERROR);
            }
            player.seek(conn.getApiClient(), positionMS).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                    int status = result.getStatus().getStatusCode();
                    if (status == 2100 || status == 2102) {
                        streamController.onPlaybackError(streamController, PlaybackError.SEEK_ERROR);
                    }
                }
            });
        } catch (IllegalStateException e) {
            Logger.error("Problem occured during sending command", e);
            throw ControlException.wrap(e, PlaybackError.SEEK_ERROR);
        }
    }

    /**
     * Maps the cached Cast player state to a PlaybackState. No player or status gives STOPPED, and
     * playing, paused and buffering map directly. Idle gives STOPPED for a cancelled, finished or
     * absent reason and ERROR for an error or interruption. Any other player state gives ERROR.
     */
    public void reportState(Device2 device, PlaybackListener listener) {
        if (listener == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        if (conn.getRemoteMediaPlayer() == null || conn.getRemoteMediaPlayer().getMediaStatus() == null) {
            listener.onStateReceived(PlaybackState.STOPPED);
            return;
        }
        com.google.android.gms.cast.MediaStatus mediaStatus = conn.getRemoteMediaPlayer().getMediaStatus();
        switch (mediaStatus.getPlayerState()) {
            case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PLAYING:
                listener.onStateReceived(PlaybackState.PLAYING);
                return;
            case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_PAUSED:
                listener.onStateReceived(PlaybackState.PAUSED);
                return;
            case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_BUFFERING:
                listener.onStateReceived(PlaybackState.BUFFERING);
                return;
            case com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE:
                switch (mediaStatus.getIdleReason()) {
                    case com.google.android.gms.cast.MediaStatus.IDLE_REASON_CANCELED:
                        listener.onStateReceived(PlaybackState.STOPPED);
                        return;
                    case com.google.android.gms.cast.MediaStatus.IDLE_REASON_ERROR:
                        listener.onStateReceived(PlaybackState.ERROR);
                        return;
                    case com.google.android.gms.cast.MediaStatus.IDLE_REASON_FINISHED:
                        listener.onStateReceived(PlaybackState.STOPPED);
                        return;
                    case com.google.android.gms.cast.MediaStatus.IDLE_REASON_INTERRUPTED:
                        listener.onStateReceived(PlaybackState.ERROR);
                        return;
                    case com.google.android.gms.cast.MediaStatus.IDLE_REASON_NONE:
                        listener.onStateReceived(PlaybackState.STOPPED);
                        return;
                    default:
                        break;
                }
                break;
            default:
                listener.onStateReceived(PlaybackState.ERROR);
                return;
        }
        // Reached only from the idle branch with an unrecognised idle reason, because every other
        // case returns, so that case is reported as STOPPED.
        listener.onStateReceived(PlaybackState.STOPPED);
    }

    /**
     * Returns silently when there is no status, when getPlayerState() is 1, or when the API client is null. A
     * status-0 result calls onPlaybackStopped.
     */
    public void stop(final MultiDeviceStreamController streamController, Device2 device) throws CacheException {
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        // Unlike the other methods, conn is null-checked here, so a device without a connection
        // falls into the silent return below.
        MediaStatus mediaStatus = conn == null || conn.getRemoteMediaPlayer() == null ? null : conn.getRemoteMediaPlayer().getMediaStatus();
        if (mediaStatus == null || mediaStatus.getPlayerState() == 1 || conn.getApiClient() == null) {
            return;
        }
        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new CacheException(PlaybackError.STOP_ERROR);
            } else {
                // Status 2100 or 2102 reports STOP_ERROR; any other non-zero code is ignored.
                player.stop(conn.getApiClient()).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult remoteMediaResult) {
                        int status = remoteMediaResult.getStatus().getStatusCode();
                        if (status == 0) {
                            streamController.onPlaybackStopped(streamController, null);
                            return;
                        } else if (status == 2100 || status == 2102) {
                            streamController.onPlaybackError(streamController, PlaybackError.STOP_ERROR);
                        }
                    }
                });
            }
        } catch (IllegalStateException e) {
            Logger.error("Problem occured during sending command", e);
            throw ControlException.wrap(e, PlaybackError.STOP_ERROR);
        }
    }

    /**
     * Copies the receiver's mute flag from the cached status into the listener; with no player or
     * status the listener is left unchanged.
     */
    public void reportMuted(Device2 device, PlaybackListener listener) {
        if (listener == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        if (!(conn.getRemoteMediaPlayer() == null || conn.getRemoteMediaPlayer().getMediaStatus() == null)) {
            if (conn.getRemoteMediaPlayer().getMediaStatus().isMute()) {
                listener.setMuted(true);
            } else {
                listener.setMuted(false);
            }
        }
    }

    /**
     * Sends a load of a media item with content id "unshow", stream type none and text/plain
     * content, with autoplay off, position 0 and custom data {"unload":"true"}. No result callback
     * is registered, so the stream controller gets neither confirmation nor error for the request.
     * Only a null player, a send failure or a JSON failure surface, each as STOP_ERROR.
     */
    public void unloadMedia(final MultiDeviceStreamController streamController, Device2 device) throws CacheException {
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new CacheException(PlaybackError.STOP_ERROR);
            }
            com.google.android.gms.cast.MediaInfo media = new com.google.android.gms.cast.MediaInfo.Builder("unshow").setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_NONE).setContentType("text/plain").build();
            JSONObject customData = new JSONObject().put("unload","true");
            player.load(conn.getApiClient(), media, false, 0,customData);
        } catch (IllegalStateException e) {
            Logger.error("Problem occured during sending command", e);
            throw ControlException.wrap(e, PlaybackError.STOP_ERROR);
        } catch(JSONException e){
            Logger.error("Problem when creating JSONObject", e);
            throw ControlException.wrap(e, PlaybackError.STOP_ERROR);
        }

    }

    /**
     * Asks the receiver to play its current media. Status 0 calls onPlaybackStarted, 2100 or 2102
     * reports PLAY_ERROR, and other codes are ignored. A null player throws CacheException, and an
     * IllegalStateException while sending is rethrown wrapped as PLAY_ERROR.
     */
    public void play(final MultiDeviceStreamController streamController, Device2 device) throws CacheException {
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new CacheException(PlaybackError.PLAY_ERROR);
            } else {
                player.play(conn.getApiClient()).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        int status = result.getStatus().getStatusCode();
                        if (status == 0) {
                            streamController.onPlaybackStarted(streamController, null);
                        } else if (status == 2100 || status == 2102) {
                            streamController.onPlaybackError(streamController, PlaybackError.PLAY_ERROR);
                        }
                    }
                });
            }
        } catch (IllegalStateException e) {
            Logger.error("Problem occured during sending command", e);
            throw ControlException.wrap(e, PlaybackError.PLAY_ERROR);
        }
    }

    /**
     * Same pattern as play: status 0 calls onPlaybackPaused, 2100 or 2102 reports PAUSE_ERROR, and
     * send failures are rethrown wrapped as PAUSE_ERROR.
     */
    public void pause(final MultiDeviceStreamController streamController, Device2 device) throws CacheException {
        if (streamController == null || device == null) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        if (!device.getDeviceType().equals(DeviceType.CHROMECAST)) {
            throw new ArgumentException(CastArgumentError.INVALID_ARGUMENTS);
        }
        final CastConnection conn = (CastConnection) ((RemoteDevice) device).getDevice();
        try {
            RemoteMediaPlayer player = conn.getRemoteMediaPlayer();
            if (player == null) {
                throw new CacheException(PlaybackError.PAUSE_ERROR);
            } else {
                player.pause(conn.getApiClient()).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @Override
                    public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                        int status = result.getStatus().getStatusCode();
                        if (status == 0) {
                            streamController.onPlaybackPaused(streamController, null);
                        } else if (status == 2100 || status == 2102) {
                            streamController.onPlaybackError(streamController, PlaybackError.PAUSE_ERROR);
                        }
                    }
                });
            }
        } catch (IllegalStateException e) {
            Logger.error("Problem occured during sending command", e);
            throw ControlException.wrap(e, PlaybackError.PAUSE_ERROR);
        }
    }
}
