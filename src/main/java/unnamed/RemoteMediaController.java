/*
 * Singleton that forwards playback commands for an AirPlay-backed device to that session's
 * MediaController and reports outcomes asynchronously to a PlaybackController or ControlListener.
 * load dispatches by media type to playAudio, playVideo or displayImage. Those resolve the media
 * URL either through the shared MediaServer for local media, which is also pointed at the
 * receiver's host, or straight from MediaInfo. The control and query methods validate their
 * arguments, unwrap the Device2 into an AirPlaySession, and throw CacheException when no
 * MediaController is attached. Volume is an int percentage on this side and a 0.0–1.0 fraction
 * toward the controller.
 */
package unnamed;

import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

public class RemoteMediaController {
	
	private final String TAG = getClass().getSimpleName();
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static RemoteMediaController instance;
	
	/**
	 * Private so the only way to obtain an instance is getInstance.
	 */
	private RemoteMediaController() {
	}

	public static RemoteMediaController getInstance()
	{
		// Built on the first call; every later call returns the same object.
		if (instance == null)
			instance = new RemoteMediaController();
		return instance;
	}

	
    /**
     * Loads audio on the receiver, starting at position with volume given as a percentage. A
     * missing controller, a failed URL lookup, a thrown CacheException and an error callback all
     * end in onPlaybackError with LOAD_MEDIA_ERROR. Only a successful receiver response triggers
     * onPlaybackStarted.
     */
    private void playAudio(final AirPlaySession airPlaySession, final  MediaInfo mediaInfo, final long position, final PlaybackController playbackController, final int volume){
        MediaController mediaController = airPlaySession.getMediaController();
        if (mediaController == null) {
        	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
        } else {
            // thumbnail starts as an empty string, so local media without artwork sends "" rather
            // than null.
            String url, thumbnail=""; 
            // Local sources are served by the in-app MediaServer; any other source is handed to
            // the receiver at its own URL.
            if (mediaInfo.getSourceType().equals(MediaSource.LOCAL)) {
                try {
                    url = MediaServer.getInstance().getMediaUrl(mediaInfo);
                } catch (CacheException e) {
                	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
                    // Returning here is required because url has no value to load once the lookup
                    // has failed.
                    return; 
                }
                // Local media is served to the receiver's host
                MediaServer.getInstance().setRemoteHost(airPlaySession.getUrl().getHost());
                // The local thumbnail is derived from the media URL (URL U becomes U +
                // "/thumbnail") and is sent only when MediaInfo reports a non-empty thumbnail URL.
                if (mediaInfo.getThumbnailUrl() != null && !mediaInfo.getThumbnailUrl().isEmpty()) {
                    thumbnail = url + "/thumbnail";
                }
            } else {
                url = mediaInfo.getUrl();
                // For non-local media the thumbnail URL is passed through unchanged, so it may be
                // null or empty.
                thumbnail = mediaInfo.getThumbnailUrl();
            }
            try {
                // Duration, album and artist come from the audio metadata; volume/100.0 is
                // floating division, so 75 becomes 0.75 rather than 0.
                mediaController.loadMusic(url, thumbnail, position, mediaInfo.getAudioMedia().getDuration(), mediaInfo.getMimeType(), volume/100.0, mediaInfo.getTitle(), mediaInfo.getAudioMedia().getAlbum(), mediaInfo.getAudioMedia().getArtist(), new ResponseCallback() {
                    @Override
                    public void onError(int errorcode, String status) {
                    	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
                    }
                    @Override
                    public void onSuccess() {
                    	// Started is signalled only after the receiver confirms the load, with no
                    	// extra data (null).
                    	playbackController.onPlaybackStarted(playbackController, null);
                    }
                });
            } catch (CacheException e) {
            	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
            }
        }
    }
    
    /**
     * Shows an image on the receiver using the same URL resolution as playAudio, but without
     * position or volume. Failures report LOAD_MEDIA_ERROR; a successful load produces no callback
     * to the controller.
     */
    private void displayImage(AirPlaySession airPlaySession, MediaInfo mediaInfo, final PlaybackController playbackController) {
        MediaController mediaController = airPlaySession.getMediaController();
        if (mediaController == null) {
        	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
        }
        String url;
        if (mediaInfo.getSourceType().equals(MediaSource.LOCAL)) {
            try {
                url = MediaServer.getInstance().getMediaUrl(mediaInfo);
            } catch (CacheException e) {
            	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
                return;
            }
            // Sets the receiver's host on the MediaServer for local images, as in playAudio.
            MediaServer.getInstance().setRemoteHost(airPlaySession.getUrl().getHost());
        } else {
            url = mediaInfo.getUrl();
        }
        try {
            // Only the URL and MIME type are sent; the image has no other metadata.
            mediaController.loadPhoto(url, mediaInfo.getMimeType(), new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
                }
                @Override
                public void onSuccess() {
                }
            });

        } catch (CacheException e) {
        	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
        }
    }
    
    /**
     * Loads video on the receiver like playAudio does, but sends a subtitles URL in place of a
     * thumbnail and takes the duration from the video metadata.
     */
    private void playVideo(final AirPlaySession airPlaySession, final  MediaInfo mediaInfo, final long position, final PlaybackController playbackController, final int volume){
        MediaController mediaController = airPlaySession.getMediaController();
        if (mediaController == null) {
        	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
        } else {
            // subtitles stays "" for non-local media and whenever preparing them fails.
            String url, subtitles = "";
            if (mediaInfo.getSourceType().equals(MediaSource.LOCAL)) {
                try {
                    url = MediaServer.getInstance().getMediaUrl(mediaInfo);
                } catch (CacheException e) {
                	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
                    return; 
                }
                // A subtitle failure is only logged, so the video still loads without subtitles
                // instead of aborting.
                try {
                    // Subtitles are prepared for the session's device type, so the result depends
                    // on which receiver is targeted.
                    subtitles = MediaServer.getInstance().prepareSubtitles(mediaInfo, airPlaySession.getDeviceType());
                } catch (CacheException e) {
                	Logger.log("AllConnectReceiver faild to prepare subtitle file");
                }
                MediaServer.getInstance().setRemoteHost(airPlaySession.getUrl().getHost());
            } else {
                url = mediaInfo.getUrl();
            }
            try {
                // volume/100.0 converts the percentage to a fraction, for example 40 becomes 0.4.
                mediaController.loadVideo(url, subtitles, position, mediaInfo.getVideoMedia().getDuration(), mediaInfo.getMimeType(), volume/100.0, new ResponseCallback() {
                    @Override
                    public void onError(int errorcode, String status) {
                    	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
                    }
                    @Override
                    public void onSuccess() {
                    	playbackController.onPlaybackStarted(playbackController, null);
                    }
                });
            } catch (CacheException e) {
            	playbackController.onPlaybackError(playbackController, PlaybackError.LOAD_MEDIA_ERROR);
            }
        }
    }
    
    /**
     * Shared precondition for the commands that report to a PlaybackController. Both arguments
     * must be non-null and the device must pass AirPlaySession.isTvDevice; otherwise it throws
     * IllegalArgumentException before any cast is tried.
     */
    private static void checkDevice(PlaybackController controller, Device2 device) {
        if (controller == null || device == null) {
            throw new IllegalArgumentException("Controller or device null");
        }
        if (!AirPlaySession.isTvDevice(device)) {
                    throw new IllegalArgumentException("Wrong device type");

        }
    }
    
    /**
     * Asks the receiver for its volume and passes it to listener.onVolumeChanged as a truncated
     * percentage, for example 0.756 becomes 75. The checks are written inline because a listener
     * takes the place of a controller. Error responses are ignored.
     */
    public void getVolume(Device2 device, final ControlListener listener) throws CacheException
    {
        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
          if (!AirPlaySession.isTvDevice(device)) {
                throw new IllegalArgumentException("Wrong device type");

        }
        // The cast chain requires the device to be a RemoteDevice wrapping an AirPlaySession; any
        // other type throws ClassCastException.
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            // A missing controller is reported synchronously by throwing, not through a callback.
            throw new CacheException(PlaybackError.GET_VOLUME_ERROR);
        }else{
            mediaController.getVolume(new VolumeCallback() {
                @Override
                public void onVolume(double volume) {
                    // Negative readings are dropped, so the listener only ever receives values of
                    // 0 or more.
                    if (volume >= 0.0) {
                        listener.onVolumeChanged((int) (volume*100));
                    }
                }
            }, new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                }
                @Override
                public void onSuccess() {
                }
            });
        }
    }
    
    /**
     * Sends a new volume as a fraction (volume 40 is sent as 0.4). Failure reaches the controller
     * as SET_VOLUME_ERROR; success is silent.
     */
    public void setVolume(final PlaybackController controller, Device2 device, int volume) throws CacheException
    {
        checkDevice(controller, device);
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.SET_VOLUME_ERROR);
        }else{
            mediaController.setVolume((double)volume/100.0, new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                    controller.onPlaybackError(controller, PlaybackError.SET_VOLUME_ERROR);
                }
                @Override
                public void onSuccess() {
                }
            });
        }
    }
    
    /**
     * Starts playback of the controller's current MediaInfo on the device, using the volume the
     * RemoteDevice already holds. The media type selects the loader, and an unsupported type
     * throws CastRuntimeException with INVALID_ARGUMENTS.
     */
    public void load(PlaybackController controller, Device2 device, long position)
    {
        checkDevice(controller, device);
        final PlaybackController playbackController = controller;
        MediaInfo mediaInfo = playbackController.getMediaInfo();
        RemoteDevice remoteDevice = ((RemoteDevice)device);
        int volume = remoteDevice.getVolume();
        AirPlaySession airPlaySession= (AirPlaySession) remoteDevice.getDevice();
        // With no controller or a disconnected socket, load returns silently and no callback is
        // fired.
        if (airPlaySession.getMediaController() == null || !airPlaySession.getSocket().isConnected()) return;
        // The listener is installed before the load request, so events from the receiver for this
        // media reach this PlaybackController.
        airPlaySession.getMediaController().setListener(playbackController);
        switch (mediaInfo.getMediaType()){
            case AUDIO:{
                playAudio(airPlaySession, mediaInfo, position, playbackController, volume); 
            }break;
            case VIDEO:{
                playVideo(airPlaySession, mediaInfo, position, playbackController, volume);
            }break;
            case IMAGE:{
                // Images ignore position and volume.
                displayImage(airPlaySession, mediaInfo, playbackController);
            }break;
            default:{
            throw new CastRuntimeException(CastArgumentError.INVALID_ARGUMENTS);
            }
        }
    }
    
    /**
     * Queries the receiver for playback position and duration and reports them to the listener.
     * Error responses are ignored.
     */
    public void getPosition(Device2 device, final ControlListener listener) throws CacheException
    {
        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
          if (!AirPlaySession.isTvDevice(device)) {
                throw new IllegalArgumentException("Wrong device type");

        }
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.GET_POSITION_ERROR);
        }else{
            mediaController.getPosition(new PositionCallback() {
                @Override
                public void onPosition(long position, long duration) {
                    // Duration is set before progress, so the listener already has the current
                    // duration when it handles the progress update.
                    listener.setDuration(duration);
                    listener.onProgress(position);
                }
            }, new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                }
                @Override
                public void onSuccess() {
                }
            });
        }
    }
    
 
 
    /**
     * Asks the receiver to seek to position. A missing controller throws SEEK_ERROR immediately; a
     * failed response reaches the controller as SEEK_ERROR; success is silent.
     */
    public void seek(final PlaybackController controller, Device2 device, long position) throws CacheException
    {
        checkDevice(controller, device);
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.SEEK_ERROR);
        }else{
            mediaController.seek(position, new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                    controller.onPlaybackError(controller, PlaybackError.SEEK_ERROR);

                } 
                @Override
                public void onSuccess() {
                }
                
            });
        }
    }
    
    /**
     * Fetches the receiver's play state, logs it and forwards it to listener.onStateReceived.
     * Error responses are ignored.
     */
    public void getStatus(Device2 device, final ControlListener listener) throws CacheException
    {
        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
          if (!AirPlaySession.isTvDevice(device)) {
                throw new IllegalArgumentException("Wrong device type");

        }
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.GET_STATUS_ERROR);
        }else{
            mediaController.getPlayState(new PlayStateCallback() {
                @Override
                public void onStatus(PlaybackState playbackState) {
                    Logger.log(playbackState.toString());
                    listener.onStateReceived(playbackState);
                } 
            }, new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                }
                @Override
                public void onSuccess() {
                }
            });
        }

    }
    
    /**
     * Calls the controller's setMute with a MuteRequest whose onMute result is stored on the
     * listener through setMuted. A missing controller throws MUTE_ERROR; error responses are
     * ignored.
     */
    public void getMute(Device2 device, final ControlListener listener) throws CacheException
    {
        if (listener == null || device == null) {
            throw new IllegalArgumentException("Listener or device null");
        }
          if (!AirPlaySession.isTvDevice(device)) {
                throw new IllegalArgumentException("Wrong device type");

        }
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.MUTE_ERROR);
        }else{
            mediaController.setMute(new MuteRequest() {
                @Override
                public void onMute(boolean mute) {
                    listener.setMuted(mute);
                }
            }, new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                }
                @Override
                public void onSuccess() {
                }
            });
        }

    }
    
    /**
     * Stops playback on the receiver. Success calls onPlaybackStopped and failure reports
     * STOP_ERROR, both through the controller.
     */
    public void stop(final PlaybackController controller, Device2 device) throws CacheException
    {
        checkDevice(controller, device);
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.STOP_ERROR);
        }else{
            mediaController.stop(new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                    controller.onPlaybackError(controller, PlaybackError.STOP_ERROR);
                }
                @Override
                public void onSuccess() {
                    controller.onPlaybackStopped(controller, null);
                }
            });
        }

    }

    /**
     * Resumes playback on the receiver. Success calls onPlaybackStarted, the same signal a
     * successful load gives; failure reports PLAY_ERROR.
     */
    public void play(final PlaybackController controller, Device2 device) throws CacheException
    {
        checkDevice(controller, device);
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.PLAY_ERROR);
        }else{
            mediaController.play(new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                    controller.onPlaybackError(controller, PlaybackError.PLAY_ERROR);
                }
                @Override
                public void onSuccess() {
                    controller.onPlaybackStarted(controller, null);
                }
            });
        }
    }
    
    /**
     * Pauses the receiver. Success calls onPlaybackPaused and failure reports PAUSE_ERROR; a
     * missing controller throws instead of calling back.
     */
    public void pause(final PlaybackController controller, Device2 device) throws CacheException
    {
        checkDevice(controller, device);
        MediaController mediaController = ((AirPlaySession) ((RemoteDevice)device).getDevice()).getMediaController();
        if (mediaController == null) {
            throw new CacheException(PlaybackError.PAUSE_ERROR);
        }else{
            mediaController.pause(new ResponseCallback() {
                @Override
                public void onError(int errorcode, String status) {
                    controller.onPlaybackError(controller, PlaybackError.PAUSE_ERROR);
                }
                @Override
                public void onSuccess() {
                    controller.onPlaybackPaused(controller, null);
                }
            });
        }
    }   
}
