/*
 * Fills the attached photo view from one source, either an album or a timeline month, one item at
 * a time. It also turns a tap or a slideshow request into a stream on the current device.
 * attachAlbum and attachTimeline store the source before calling the base attach, so
 * onViewAttached can read it. onViewAttached then subscribes on the io scheduler and delivers each
 * photo on the main thread. onViewDetached clears both sources and cancels that subscription.
 */
package unnamed;

import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.android.data.TimelineInfo;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.List;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the photos of an album or of a month, and shows one of them or a slideshow of all on the
 * device.
 */
public class PhotoListPresenter extends LifecyclePresenter {

    private final MediaLoader mediaLoader;
    private final StreamService streamService;
    /**
     * Source set by attachAlbum. When both sources are set the album is used, and it is cleared on
     * detach.
     */
    private AlbumInfo albumInfo;
    /**
     * Source set by attachTimeline. It is used only while albumInfo is null.
     */
    private TimelineInfo timelineInfo;
    private Subscription subscription;

    @Inject
    public PhotoListPresenter(MediaLoader mediaLoader, Device device, StreamService streamService, EventBus eventBus) {
        super(device, eventBus);
        this.mediaLoader = mediaLoader;
        this.streamService = streamService;
    }

    public void attachAlbum(PhotoView view, AlbumInfo info, String tag) {
        albumInfo = info;
        super.attach(view, tag);
    }

    public void attachTimeline(PhotoView view, TimelineInfo info, String tag) {
        timelineInfo = info;
        super.attach(view, tag);
    }

    @Override
    protected void onViewAttached(LoadableView view) {
        super.onViewAttached(view);
        final Observable<MediaInfo> photos = albumInfo != null ? mediaLoader.fetchAlbumContent(albumInfo)
                : timelineInfo != null ? mediaLoader.fetchTimelineContent(timelineInfo) : null;
        // With no source set there is nothing to load, so the loading state is never started.
        if (photos == null) {
            return;
        }
        onStartView(view);
        // Kept so that detach can cancel the load while it is still running.
        subscription = photos.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MediaInfo>() {
                    @Override
                    public void onCompleted() {
                        // The view is read again at completion time, not captured at subscribe
                        // time, so whichever view is current is stopped.
                        onStopView((LoadableView) getView());
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportError((LoadableView) getView(), e);
                    }

                    @Override
                    public void onNext(MediaInfo mediaInfo) {
                        // The view can detach between emissions, so a photo that arrives with no
                        // view attached is dropped.
                        final PhotoView view = (PhotoView) getView();
                        if (view != null) {
                            view.showMediaInfo(mediaInfo);
                        }
                    }
                });
    }

    @Override
    public void onViewDetached(LoadableView view) {
        // Clearing both sources means the next attach needs attachAlbum or attachTimeline again.
        // It also stops an old album from taking priority over a new timeline.
        albumInfo = null;
        timelineInfo = null;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onViewDetached(view);
    }

    /**
     * Shows the photos on the device from the tapped one on.
     */
    public void playPhoto(List<MediaInfo> photos, int position) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_play", "photoClicked()"));
        try {
            // Builds a stream of the whole list that starts at the tapped index. For example,
            // position 4 of 10 photos starts on the fifth photo. The view only queues this stream.
            final StreamToken token = streamService.playImagesFrom(getDeviceId(), photos, position);
            final PhotoView view = (PhotoView) getView();
            if (view != null) {
                view.queueStream(token);
            }
        } catch (DeviceDisconnectedException e) {
            // A disconnected device is logged and reported through onDeviceUnavailable, and no
            // token reaches the view.
            Logger.error(e, "Couldn't show photo %d because device is disconnected", position);
            onDeviceUnavailable();
        }
    }

    /**
     * Starts a slideshow of all the photos, the interval in seconds.
     */
    public void startPhotoSlideShow(List<MediaInfo> photos, int interval) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_play", "slideshowStarted()"));
        try {
            // A slideshow always starts from the first photo. The interval is passed only to the
            // view's playStream.
            final StreamToken token = streamService.playImagesFrom(getDeviceId(), photos, 0);
            final PhotoView view = (PhotoView) getView();
            if (view != null) {
                view.playStream(token, interval);
            }
        } catch (DeviceDisconnectedException e) {
            Logger.error(e, "Couldn't start slideshow because device is disconnected");
            onDeviceUnavailable();
        }
    }
}
