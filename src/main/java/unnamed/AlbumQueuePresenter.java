/*
 * Shows albums, either all of them or only those of one artist, and queues an album's tracks to
 * the current device. Every attach overload ends in onViewAttached(AlbumView), which picks the
 * artist load when artistInfo was set by attachArtistView and the full load otherwise. Loads run
 * on the IO scheduler and deliver on the Android main thread through the single albumSubscription;
 * detaching clears the artist and cancels that load. Queuing first collects every track of the
 * album, then queues them one by one on completion and reports success, device loss or failure to
 * the view. Tracking events go on the event bus.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.AlbumInfo;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumQueuePresenter extends LifecyclePresenter {

    private final MediaLoader contentManager;

    private final StreamService queueManager;

    /**
     * Non-null only between attachArtistView and the next detach, and it decides which load
     * onViewAttached starts.
     */
    private ArtistInfo artistInfo;

    /**
     * Holds the one album load that may still be running. It is replaced by each load and
     * unsubscribed on detach, but it is not set back to null afterwards.
     */
    private Subscription albumSubscription = null;

    @Inject
    public AlbumQueuePresenter(MediaLoader contentManager, Device deviceInfo, StreamService queueManager,
                               EventBus eventBus) {
        // Only the device and bus go to the superclass; the eventBus used throughout this class is
        // inherited from there.
        super(deviceInfo, eventBus);
        this.contentManager = contentManager;
        this.queueManager = queueManager;
    }

    /**
     * Notify the view that queuing the album failed.
     *
     * @param e the error while queuing the album
     */
    private void onQueueAlbumFailed(final StreamException e) {
        // The tracking label combines the loader's media type name with the exception text, so
        // failures can be told apart by source and cause.
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "informQueueAlbumFailed()-" + contentManager
                .getType().name() + "-" + e.toString()));
        // Callbacks can arrive after the view is gone; a null view means the error is only
        // tracked, not shown.
        final AlbumView view = (AlbumView) getView();
        if (view != null) {
            view.showAlbumError(e);
        }
    }

    /**
     * Notify the view that an album was successfully queued.
     *
     * @param albumInfo the album that was queued
     * @param count     the number of tracks in the album
     * @param token     the stream token returned for the queued tracks
     */
    private void onAlbumQueued(final AlbumInfo albumInfo, final int count, final StreamToken token) {
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "informAlbumQueued()-" + contentManager
                .getType().name()));
        final AlbumView view = (AlbumView) getView();
        if (view != null) {
            view.onAlbumQueued(albumInfo, count, token);
        }
    }

    /**
     * Notify the view about a newly discovered album
     *
     * @param albumInfo discovered album
     */
    private void showAlbum(final AlbumInfo albumInfo) {
        final AlbumView view = (AlbumView) getView();
        if (view != null) {
            view.addAlbum(albumInfo);
        }
    }

    /**
     * Get all albums for all artists
     */
    private void loadAlbums() {
        // The earlier load is cancelled before the new one subscribes, so albums from two loads
        // never reach the same view.
        onStartView((LoadableView) getView());
        if (albumSubscription != null) {
            albumSubscription.unsubscribe();
        }
        // Each emitted item is cast to AlbumInfo and added to the view. Completion ends the
        // loading state, and an error is handed to reportError instead.
        albumSubscription = contentManager.getAlbums()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                        onStopView((LoadableView) getView());
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportError((LoadableView) getView(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAlbum((AlbumInfo) o);
                    }

                    public void handleAlbum(AlbumInfo albumInfo) {
                        showAlbum(albumInfo);
                    }
                });
    }

    /**
     * Get all albums for some artist
     */
    private void loadArtistAlbums() {
        onStartView((LoadableView) getView());
        if (albumSubscription != null) {
            albumSubscription.unsubscribe();
        }
        // Uses the artistInfo value held at subscribe time; clearing the field later does not
        // change this request.
        albumSubscription = contentManager.fetchArtistAlbums(artistInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                        onStopView((LoadableView) getView());
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportError((LoadableView) getView(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleAlbum((AlbumInfo) o);
                    }

                    public void handleAlbum(AlbumInfo albumInfo) {
                        showAlbum(albumInfo);
                    }
                });
    }

    @Override
    public void detachView(Object view) {
        // A view that is not an AlbumView fails here with a ClassCastException.
        onViewDetached((AlbumView) view);
    }

    @Override
    protected void attachView(Object view) {
        onViewAttached((AlbumView) view);
    }

    protected void onViewAttached(AlbumView view) {
        super.onViewAttached(view);
        // Example: attachArtistView(view, artist, id) leaves artistInfo set, so the artist load
        // runs; a plain attach after a detach finds it null and loads all albums.
        if (artistInfo != null) {
            loadArtistAlbums();
        } else {
            loadAlbums();
        }
    }

    public void attachArtistView(AlbumView view, ArtistInfo artistInfo, String deviceId) {
        // Stored before attaching, so that any onViewAttached that follows already sees the artist
        // and picks loadArtistAlbums.
        this.artistInfo = artistInfo;
        super.attach(view, deviceId);
    }

    @Override
    public void onViewDetached(PlayerView view) {
        onViewDetached((AlbumView) view);
    }

    @Override
    public void onViewDetached(LoadableView view) {
        onViewDetached((AlbumView) view);
    }

    public void onViewDetached(AlbumView view) {
        // Cleared first so the next attach starts from the full album list unless attachArtistView
        // supplies an artist again.
        artistInfo = null;
        if (albumSubscription != null) {
            albumSubscription.unsubscribe();
        }
        super.onViewDetached(view);
    }

    @Override
    protected void onViewAttached(PlayerView view) {
        onViewAttached((AlbumView) view);
    }

    @Override
    protected void onViewAttached(LoadableView view) {
        onViewAttached((AlbumView) view);
    }

    public void onAlbumClicked(AlbumInfo info) {
        // The navigation is tracked even when no view is attached to open the album.
        eventBus.post(new TrackingEvent("track_fragment_action", "action_navigate", "albumClicked()-" + contentManager
                .getType().name()));

        final AlbumView view = (AlbumView) getView();
        if (view != null) {
            view.openAlbum(info);
        }
    }

    /**
     * Fetches all the tracks for an album and queues them to the device
     *
     * @param album to be queued
     */
    public void queueAlbum(final AlbumInfo album) {
        // Filled in onNext and read in onCompleted; both run on the main thread because of
        // observeOn, so the list is not shared across threads.
        final List<MediaInfo> tracks = new ArrayList<MediaInfo>();
        contentManager.fetchAlbumContent(album)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                        // Tracks are queued in arrival order, and token keeps only the last
                        // result. Example: 12 tracks give 12 queueMedia calls and
                        // onAlbumQueued(album, 12, lastToken). With no tracks, token stays null
                        // and nothing is reported.
                        final String deviceId = getDeviceId();
                        StreamToken token = null;
                        try {
                            for (MediaInfo item:tracks) {
                                token = queueManager.queueMedia(deviceId, item);
                            }
                            if (token != null) {
                                onAlbumQueued(album, tracks.size(), token);
                                onStopView((LoadableView) getView());
                            }
                        } catch (DeviceDisconnectedException e) {
                            Logger.error(e, "Couldn't queue %s because device is disconnected", album.getTitle());
                            onDeviceUnavailable();
                        } catch (StreamException e) {
                            onQueueAlbumFailed(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportError((LoadableView) getView(), e);
                    }

                    @Override
                    public void onNext(Object o) {
                        collectMedia((MediaInfo) o);
                    }

                    public void collectMedia(MediaInfo item) {
                        tracks.add(item);
                    }
                });
    }

    /**
     * Returns the loader's media type, the same value that labels the tracking events above.
     */
    public MediaType2 getDeviceState() {
        return contentManager.getType();
    }
}
