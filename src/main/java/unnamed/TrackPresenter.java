package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

/**
 * Loads the tracks of either an album or a timeline, and plays or queues them on the device named
 * by the device id.
 */
public class TrackPresenter extends LifecyclePresenter {

    private final MediaLoader mediaLoader;
    private TimelineInfo timelineInfo;
    private AlbumInfo albumInfo;
    private final StreamService deviceStreamer;

    @Inject
    public TrackPresenter(MediaLoader mediaLoader, Device device, StreamService streamService, EventBus batterySaver) {
        super(device, batterySaver);
        this.mediaLoader = mediaLoader;
        this.deviceStreamer = streamService;
    }

    /**
     * The analytics label carries the exception text. The view is told only if it is still
     * attached.
     */
    private void informVideoFailed(StreamException e) {
        analytics.aa(new TrackingEvent("track_fragment_action", "action_queue", "informQueueVideoFailed()-" + e.toString()));
        TrackView trackView = (TrackView) getView();
        if (trackView != null) {
            trackView.showQueueFailed(e);
        }
    }

    private void showMedia(MediaInfo mediaInfo) {
        TrackView trackView = (TrackView) getView();
        if (trackView != null) {
            trackView.addMedia(mediaInfo);
        }
    }

    private void informVideoQueued2(MediaInfo mediaInfo) {
        analytics.aa(new TrackingEvent("track_fragment_action", "action_queue", "informVideoQueued()"));
        TrackView trackView = (TrackView) getView();
        if (trackView != null) {
            trackView.showMediaQueued(mediaInfo);
        }
    }

    private void loadMedia() {
        onStartView((LoadableView) getView());
        final cbw<MediaInfo> observer = new cbw<MediaInfo>() {
            @Override
            public void M(MediaInfo mediaInfos) {
                onMediaLoaded(mediaInfos);
            }

            public void onMediaLoaded(MediaInfo mediaInfo) {
                showMedia(mediaInfo);
            }

            @Override
            public void h(Throwable tr) {
                reportError((LoadableView) getView(), tr);
            }

            @Override
            public void uB() {
                onStopView((LoadableView) getView());
            }
        };
        // The album wins when both are set. When neither is set, no load is issued.
        if(albumInfo != null) {
            mediaLoader.load(albumInfo).b(cfh.aci()).a(ccd.abh()).a(observer);
        } else if (timelineInfo != null) {
            mediaLoader.load(timelineInfo).b(cfh.aci()).a(ccd.abh()).a(observer);
        }
    }

    // Detach

    @Override
    public void onDetach(Object o) {
        // attachView clears the album and the timeline, so a later attach cannot load stale media.
        attachView((TrackView) o);
    }

    // Attach

    @Override
    protected void onAttach(Object o) {
        attachAndLoad((TrackView) o);
    }

    @Override
    public void bindView(PlayerView playerView) {
        attachView((TrackView) playerView);
    }

    @Override
    public void attachPlaylist(LoadableView loadableView) {
        attachView((TrackView) loadableView);
    }

    /**
     * The view must be attached in the base class first, because loadMedia reads getView for its
     * start, error and stop calls.
     */
    protected void attachAndLoad(TrackView view) {
        super.onViewAttached(view);
        loadMedia();
    }

    public void attachTimeline(TrackView view, TimelineInfo info, String deviceId) {
        // Stored before super.attach, so a load started during the attach uses this timeline.
        timelineInfo = info;
        super.attach(view, deviceId);
    }

    public void attachAlbum(TrackView view, AlbumInfo info, String deviceId) {
        // An album left set from before would still win in loadMedia. Only attachView clears both.
        albumInfo = info;
        super.attach(view, deviceId);
    }

    @Override
    protected void unbindViewBase(PlayerView playerView) {
        attachAndLoad((TrackView) playerView);
    }

    @Override
    protected void bindPlaylist(LoadableView loadableView) {
        attachAndLoad((TrackView) loadableView);
    }

    /**
     * Both sources are cleared before the view is detached, so the next attachTimeline or
     * attachAlbum leaves only one source set.
     */
    public void attachView(TrackView view) {
        timelineInfo = null;
        albumInfo = null;
        super.onViewDetached(view);
    }

    public void onVideoClicked(MediaInfo mediaInfo) {
        analytics.aa(new TrackingEvent("track_fragment_action", "action_play", "videoClicked()"));
        // A null device id means no target was chosen.
        if (getDeviceId() == null) {
            showDeviceError();
        } else if ("LOCAL_DEVICE_ID".equals(getDeviceId())) {
            TrackView trackView = (TrackView) getView();
            if (trackView != null) {
                trackView.playLocally(mediaInfo);
            }
        } else {
            // First obtain a token
            try {
                // The token must exist before the view can stream. Only a disconnect is caught
                // here, and other exceptions propagate.
                StreamToken token = deviceStreamer.requestStream(getDeviceId(), mediaInfo);
                TrackView trackView = (TrackView) getView();
                if (trackView != null) {
                    trackView.startStream(token);
                }
            } catch (DeviceDisconnectedException e) {
                cfr.d(e, "Stream %s failed: %s", mediaInfo.getTitle(), e.getMessage());
                showDeviceError();
            }
        }
    }

    /**
     * If DeviceDisconnectedException is a StreamException, its catch must stay first for this to
     * compile.
     */
    public void playVideo(MediaInfo mediaInfo) {
        try {
            deviceStreamer.queueMedia(getDeviceId(), mediaInfo);
            informVideoQueued2(mediaInfo);
        } catch (DeviceDisconnectedException e) {
            cfr.d(e, "Stream %s failed: %s", mediaInfo.getTitle(), e.getMessage());
            showDeviceError();
        } catch (StreamException e) {
            informVideoFailed(e);
        }
    }
}
