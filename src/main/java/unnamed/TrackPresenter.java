/*
 * Shows the tracks of an album or a timeline and handles plays and queueing for them. attachAlbum
 * or attachTimeline stores the source before attaching, and the attach hooks lead to
 * attachAndLoad. attachAndLoad fetches items from MediaLoader on the io scheduler and adds each
 * one to the view on the main thread. The detach hooks lead to attachView(TrackView), which clears
 * the source and calls super.onViewDetached. Clicks and queue actions post TrackingEvents on the
 * event bus.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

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
     * Posts the tracking event even when no view is attached.
     */
    private void informVideoFailed(StreamException e) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "informQueueVideoFailed()-" + e.toString()));
        TrackView trackView = (TrackView) getView();
        if (trackView != null) {
            trackView.onItemAction(e);
        }
    }

    private void showMedia(MediaInfo mediaInfo) {
        TrackView trackView = (TrackView) getView();
        if (trackView != null) {
            trackView.addMedia(mediaInfo);
        }
    }

    private void informVideoQueued2(MediaInfo mediaInfo) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "informVideoQueued()"));
        TrackView trackView = (TrackView) getView();
        if (trackView != null) {
            trackView.onAddToQueue(mediaInfo);
        }
    }

    /**
     * The album is checked before the timeline, so if both are set, only the album is loaded. Each
     * item reaches the view through showMedia, errors go to reportError, and completion ends the
     * loading state.
     */
    private void loadMedia() {
        onStartView((LoadableView) getView());
        final Observer<MediaInfo> observer = new Observer<MediaInfo>() {
            @Override
            public void onNext(MediaInfo mediaInfos) {
                onMediaLoaded(mediaInfos);
            }

            public void onMediaLoaded(MediaInfo mediaInfo) {
                showMedia(mediaInfo);
            }

            @Override
            public void onError(Throwable tr) {
                reportError((LoadableView) getView(), tr);
            }

            @Override
            public void onCompleted() {
                onStopView((LoadableView) getView());
            }
        };
        if(albumInfo != null) {
            mediaLoader.fetchAlbumContent(albumInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } else if (timelineInfo != null) {
            mediaLoader.fetchTimelineContent(timelineInfo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        }
    }

    // Detach

    @Override
    public void onDetach(Object o) {
        // Detach goes through attachView(TrackView), which clears the album and timeline and then
        // detaches the view from the base presenter.
        attachView((TrackView) o);
    }

    // Attach

    @Override
    protected void onAttach(Object o) {
        // Attaching always loads, so the album or timeline must be set before attach is called.
        attachAndLoad((TrackView) o);
    }

    @Override
    public void detachView(PlayerView playerView) {
        attachView((TrackView) playerView);
    }

    @Override
    public void onViewDetached(LoadableView loadableView) {
        attachView((TrackView) loadableView);
    }

    /**
     * The view is registered with the base class before loading so that onStartView and the item
     * callbacks find it through getView.
     */
    protected void attachAndLoad(TrackView view) {
        super.onViewAttached(view);
        loadMedia();
    }

    /**
     * The info is stored before super.attach because the attach chain starts the load at once. The
     * album field is not cleared here.
     */
    public void attachTimeline(TrackView view, TimelineInfo info, String deviceId) {
        timelineInfo = info;
        super.attach(view, deviceId);
    }

    public void attachAlbum(TrackView view, AlbumInfo info, String deviceId) {
        albumInfo = info;
        super.attach(view, deviceId);
    }

    @Override
    protected void attachViewBase(PlayerView playerView) {
        attachAndLoad((TrackView) playerView);
    }

    @Override
    protected void onViewAttached(LoadableView loadableView) {
        attachAndLoad((TrackView) loadableView);
    }

    /**
     * Despite its name, this clears both sources and detaches the view.
     */
    public void attachView(TrackView view) {
        timelineInfo = null;
        albumInfo = null;
        super.onViewDetached(view);
    }

    public void onVideoClicked(MediaInfo mediaInfo) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_play", "videoClicked()"));
        // Three cases: no device id means unavailable; the local id hands the item to the view;
        // any other id asks StreamService for a token and gives it to the view.
        if (getDeviceId() == null) {
            onDeviceUnavailable();
        } else if ("LOCAL_DEVICE_ID".equals(getDeviceId())) {
            TrackView trackView = (TrackView) getView();
            if (trackView != null) {
                trackView.onMediaSelected(mediaInfo);
            }
        } else {
            // First obtain a token
            try {
                StreamToken token = deviceStreamer.playStream(getDeviceId(), mediaInfo);
                TrackView trackView = (TrackView) getView();
                if (trackView != null) {
                    trackView.onStreamToken(token);
                }
            } catch (DeviceDisconnectedException e) {
                Logger.error(e, "Stream %s failed: %s", mediaInfo.getTitle(), e.getMessage());
                onDeviceUnavailable();
            }
        }
    }

    /**
     * Queues the item on the current device. A disconnected device is reported as unavailable, and
     * other stream failures go to the view through informVideoFailed.
     */
    public void playVideo(MediaInfo mediaInfo) {
        try {
            deviceStreamer.queueMedia(getDeviceId(), mediaInfo);
            informVideoQueued2(mediaInfo);
        } catch (DeviceDisconnectedException e) {
            Logger.error(e, "Stream %s failed: %s", mediaInfo.getTitle(), e.getMessage());
            onDeviceUnavailable();
        } catch (StreamException e) {
            informVideoFailed(e);
        }
    }
}
