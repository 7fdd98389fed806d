/*
 * Lists artists and queues all media of one artist to the current device. Every attach overload
 * ends in onViewAttached(ArtistView), which starts loadArtists; that load fetches on the IO
 * scheduler and adds each ArtistInfo to the view on the Android main thread. queueArtist gathers
 * the artist's tracks first and queues them one at a time when the fetch completes, then reports
 * success, device loss or a stream failure. Queue and navigation actions are tracked on the event
 * bus.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import com.selrirex.allconnect.android.data.StreamToken;
import com.selrirex.allconnect.contentmanager.containers.ArtistInfo;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArtistPresenter extends LifecyclePresenter {

    private final ArtistSource artistManager;

    /**
     * Assigned only in the constructor, even though the field is not final.
     */
    private StreamService queueManager;

    @Inject
    public ArtistPresenter(ArtistSource artistManager, Device deviceInfo, StreamService queueManager,
                           EventBus eventBus) {
        super(deviceInfo, eventBus);
        this.artistManager = artistManager;
        this.queueManager = queueManager;
    }

    /**
     * Notify the view that all of the albums of an artist were queued successfully.
     *
     * @param artistInfo  the artist that was queued
     * @param trackAmount the number of tracks were queued
     */
    private void onArtistAlbumsQueued(final ArtistInfo artistInfo, final int trackAmount, final StreamToken token) {
        // Unlike the album presenter, this tracking label does not carry a media type.
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "informArtistAlbumsQueued()"));
        final ArtistView view = (ArtistView) getView();
        if (view != null) {
            view.onArtistQueued(artistInfo, trackAmount, token);
        }
    }

    /**
     * Notify the view that queuing the tracks failed.
     *
     * @param e    the error while queuing the track
     */
    private void onQueueArtistFailed(final StreamException e) {

        // The error text goes into the tracking label, so tracked failures show their cause.
        eventBus.post(new TrackingEvent("track_fragment_action", "action_queue", "informQueueArtistFailed()-" + e.toString()));

        final ArtistView view = (ArtistView) getView();
        if (view != null) {
            view.showArtistError(e);
        }
    }

    /**
     * Notify the view about a newly discovered artist.
     *
     * @param artistInfo the discovered artist
     */
    private void showArtist(final ArtistInfo artistInfo) {
        final ArtistView view = (ArtistView) getView();
        if (view != null) {
            view.addArtist(artistInfo);
        }
    }

    /**
     * Get all artists from the content manager.
     */
    private void loadArtists() {
        // The returned subscription is not stored, so detaching does not cancel this load. Late
        // items still reach showArtist, which skips a null view.
        artistManager.getArtists()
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
                        handleArtist((ArtistInfo) o);
                    }

                    public void handleArtist(ArtistInfo artistInfo) {
                        showArtist(artistInfo);
                    }
                });
    }

    @Override
    public void detachView(Object view) {
        // A view that is not an ArtistView fails here with a ClassCastException.
        onViewDetached((ArtistView) view);
    }

    @Override
    protected void attachView(Object view) {
        onViewAttached((ArtistView) view);
    }

    protected void onViewAttached(ArtistView view) {
        super.onViewAttached(view);
        // Every attach starts a new artist load; any earlier load is left running.
        loadArtists();
    }

    @Override
    public void onViewDetached(PlayerView view) {
        onViewDetached((ArtistView) view);
    }

    @Override
    public void onViewDetached(LoadableView view) {
        onViewDetached((ArtistView) view);
    }

    public void onViewDetached(ArtistView view) {
        // There is no artist-specific state to release, so detaching goes straight to the
        // superclass.
        super.onViewDetached(view);
    }

    @Override
    protected void onViewAttached(PlayerView view) {
        onViewAttached((ArtistView) view);
    }

    @Override
    protected void onViewAttached(LoadableView view) {
        onViewAttached((ArtistView) view);
    }

    /**
     * Called when an artist gets selected, start navigation to artist.
     * @param info selected artist info
     */
    public void onArtistSelected(ArtistInfo info) {
        // The navigation is tracked even when no view is attached to open the artist.
        eventBus.post(new TrackingEvent("track_fragment_action", "action_navigate", "artistSelected()"));

        final ArtistView view = (ArtistView) getView();
        if( view != null) {
            view.openArtist(info);
        }
    }

    /**
     * Fetches the tracks for a given artist and queues them to a device
     *
     * @param artist to be queued
     */
    public void queueArtist(final ArtistInfo artist) {
        // Written in onNext and read in onCompleted, both on the main thread because of observeOn.
        final List<MediaInfo> tracks = new ArrayList<>();
        artistManager.fetchArtistMedia(artist)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                        // Queues the tracks in arrival order, with token holding only the last
                        // result. Example: 30 tracks lead to onArtistAlbumsQueued(artist, 30,
                        // lastToken); an empty artist leaves token null, and nothing is reported.
                        final String deviceId = getDeviceId();
                        StreamToken token = null;
                        try {
                            for (MediaInfo item:tracks) {
                                token = queueManager.queueMedia(deviceId, item);
                            }
                            if (token != null) {
                                onArtistAlbumsQueued(artist, tracks.size(), token);
                                onStopView((LoadableView) getView());
                            }
                        } catch (DeviceDisconnectedException e) {
                            Logger.error(e, "Couldn't queue %s because device is disconnected", artist.getTitle());
                            onDeviceUnavailable();
                        } catch (StreamException e) {
                            onQueueArtistFailed(e);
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
}
